/*
 * Handles a tap on a feed ad. It reports the click, then either shows an in-app landing fragment
 * or opens the ad link, and finally records more tracking. Ad details such as the URL, icon, id
 * and description come from fields of the shared VideoListAdapter. The cover image and media size
 * come from the bound video item, and the app name is passed in.
 */
package app.feed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrerix.videobilibiliplayer.model.VideoModel;
import com.syrerix.videobilibiliplayer.ui.fragment.LandingFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

import app.util.AppUtils;
import app.tracking.AdReporter;

import java.util.Objects;
import com.syrerix.videobilibiliplayer.utils.MD5Util;

public class AdClickListener
        implements View.OnClickListener {
    public final VideoListAdapter adapter;
    public final VideoModel.DataBean data;
    public final String appName;

    public AdClickListener(VideoListAdapter adapter, VideoModel.DataBean data, String appName) {
        this.adapter = adapter;
        this.data = data;
        this.appName = appName;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Only the exact string "1" opens the in-app landing page. Any other value opens adUrl
        // with an ACTION_VIEW intent.
        String adType = adapter.adTargetType;
        Log.e("ll", AppUtils.newStringBuilder("onClick adLink= ").append(adapter.adUrl).toString());
        String nw_type = MD5Util.MD5LowerCase(AppUtils.getNetworkType(adapter.context));
        AdReporter adReporter = new AdReporter();
        // The click is reported before either branch runs, so it is counted whether or not a
        // landing page or outside activity opens.
        adReporter.reportAdEvent("click", nw_type, adapter.adId);
        MobclickAgent.onEvent(adapter.context, "guanggao");
        if (adType.equals("1")) {
            Fragment landingFragment = new LandingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("appLogoUrl", adapter.adIcon);
            bundle.putString("coverImage", data.getVideoImg());
            bundle.putString("appName", appName);
            bundle.putString("appDescribe", adapter.adDescription);
            bundle.putString("appDownloadUrl", adapter.adUrl);
            bundle.putString("appId", adapter.appId);
            bundle.putInt("localIcon", adapter.localIcon);
            bundle.putInt("width",data.getMediaWidth());
            bundle.putInt("height",data.getMediaHeight());
            landingFragment.setArguments(bundle);
            // The cast requires the adapter's context to be an AppCompatActivity. add with only a
            // tag attaches the fragment without a container view, and commit schedules the
            // transaction instead of running it at once.
            FragmentManager fragmentManager = ((AppCompatActivity) adapter.context).getSupportFragmentManager();
            Objects.requireNonNull(fragmentManager);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(landingFragment, "LandingFragment");
            fragmentTransaction.commit();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(adapter.adUrl));
            // A url that no activity handles is caught, so the stats and tracking still run
            // below.
            try {
            adapter.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        AppUtils.getDeviceId(adapter.context);
        AppUtils.trackAdEvent("adclick", adapter.adId, "1");
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
