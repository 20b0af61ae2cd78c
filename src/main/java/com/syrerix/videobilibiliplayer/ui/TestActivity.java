/*
 * Test screen that binds its layout through data binding and starts two shimmer placeholders found
 * inside layoutShimmer. Views are looked up through findCachedViewById, which keeps a per-id
 * cache. MyCallBack is a SurfaceHolder callback that plays the fixed url in a loop on the surface.
 * It reads player and url through the getters and needs player to be non-null when the surface is
 * created, since each access is null-checked and throws otherwise.
 */
package com.syrerix.videobilibiliplayer.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sp.video.R;

import androidx.databinding.DataBindingUtil;

import app.binding.PlayerBaseBinding;

import java.util.HashMap;

public final class TestActivity extends AppCompatActivity {

	/**
	 * Created on first use and maps view ids to views. A missing view is looked up again on every
	 * call, because a stored null reads the same as no entry.
	 */
	private HashMap viewCache;

	private final boolean isFullScreen = true;

	private PlayerBaseBinding binding;

	private final String url = "https://cdn.media.example/v/lglp6iYZfLKOodb0wpHWzeRf5-xl.mp4";

	private SurfaceHolder holder;

	private MediaPlayer player;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.test_activity);
		// Both shimmer views are looked up inside the cached layoutShimmer. Each check throws with
		// the given message if findViewById returned null, before the cast.
		View view1 = findCachedViewById(com.syrerix.videobilibiliplayer.R.id.layoutShimmer).findViewById(R.id.shimmer1);
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view1, "layoutShimmer.findViewById(R.id.shimmer1)");
		ShimmerFrameLayout mShimmerViewContainer = (ShimmerFrameLayout) view1;
		View view2 = findCachedViewById(com.syrerix.videobilibiliplayer.R.id.layoutShimmer).findViewById(R.id.shimmer2);
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view2, "layoutShimmer.findViewById(R.id.shimmer2)");
		ShimmerFrameLayout mShimmerViewContainer2 = (ShimmerFrameLayout) view2;
		mShimmerViewContainer.startShimmer();
		mShimmerViewContainer2.startShimmer();
	}

	public View findCachedViewById(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap<>();
		}
		View view = (View) this.viewCache.get(id);
		if (view == null) {
			view = findViewById(id);
			this.viewCache.put(id, view);
		}
		return view;
	}

	public final MediaPlayer getPlayer() {
		return this.player;
	}

	public final String getUrl() {
		return this.url;
	}

	/**
	 * On surface creation it sets the data source before setDisplay and the blocking prepare, then
	 * turns on looping. Play is started from the prepared listener.
	 */
	public final class MyCallBack implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			// surfaceChanged and surfaceDestroyed only check their argument for null.
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			try {
				kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
				MediaPlayer player2 = TestActivity.this.getPlayer();
				kotlin.jvm.internal.Intrinsics.checkNotNull(player2);
				player2.setDataSource(TestActivity.this.getUrl());
				MediaPlayer player3 = TestActivity.this.getPlayer();
				kotlin.jvm.internal.Intrinsics.checkNotNull(player3);
				player3.setDisplay(surfaceHolder);
				MediaPlayer player4 = TestActivity.this.getPlayer();
				kotlin.jvm.internal.Intrinsics.checkNotNull(player4);
				player4.prepare();
				MediaPlayer player5 = TestActivity.this.getPlayer();
				kotlin.jvm.internal.Intrinsics.checkNotNull(player5);
				player5.setLooping(true);
				MediaPlayer player6 = TestActivity.this.getPlayer();
				kotlin.jvm.internal.Intrinsics.checkNotNull(player6);
				player6.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public final void onPrepared(MediaPlayer mediaPlayer) {
						MediaPlayer player = TestActivity.this.getPlayer();
						kotlin.jvm.internal.Intrinsics.checkNotNull(player);
						player.start();
					}
				});
			} catch (Throwable thrown) {
				// Checked exceptions, such as an IOException from setDataSource or prepare, are
				// rethrown unchanged through sneakyThrow.
				throw sneakyThrow(thrown);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
		}

		// 不经声明地原样抛出受检异常
		private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

}
