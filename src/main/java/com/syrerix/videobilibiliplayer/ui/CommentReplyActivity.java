/*
 * Shows the replies to one comment. onCreate fills the header from Intent extras, wires a local
 * like toggle, sets up the refresh layout and a CommentAdapter, then loads page 1. loadComments
 * fetches a page with OkHttp and parses it with Gson into commentItemDataBean on the network
 * thread. It then sends message 291 to the main-thread handler, which appends that page to the
 * adapter and decides whether more pages exist. currentPage is raised before each load-more and
 * lowered when a load fails, so the failed page is asked for again.
 */
package com.syrerix.videobilibiliplayer.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.CommentAdapter;

import com.google.gson.Gson;
import com.syrerix.videobilibiliplayer.R.id;
import com.syrerix.videobilibiliplayer.model.CommentDataBean;
import com.syrerix.videobilibiliplayer.model.CommentItem;
import com.syrerix.videobilibiliplayer.model.CommentUserInfo;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sp.video.R;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.util.AppUtils;

public final class CommentReplyActivity extends AppCompatActivity{
    private HashMap viewCache;
    /**
     * Holds only the latest fetched page. onResponse writes it on the OkHttp thread and the
     * handler reads it on the main thread; it stays null until a page parses.
     */
    private List<CommentDataBean> commentItemDataBean;
    private CommentAdapter adapter;
    /**
     * Like state and count of the header comment, changed only by its like button; each becomes
     * null when there is no Intent.
     */
    private Boolean isLike=false;
    private Integer likeNum=0;
    /**
     * Page number sent with each request, starting at 1. onLoadMore raises it first and onFailure
     * rolls it back.
     */
    private int currentPage=1;
    /**
     * Parent comment id taken from the Intent and sent as comment_id in every request.
     */
    private String commentId="";
    /** The reply request under way, cancelled when the screen is destroyed. */
    private Call call;

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it runs
     * on the main thread's looper; the network callbacks post here to touch views.
     */
    private Handler handle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            super.handleMessage(msg);
            // 回复数据加载完成后刷新列表
            if (msg.what==291){
                // Only the first page hides the full-screen loading view; every page ends the
                // footer's load-more.
                if (currentPage==1){
                    LinearLayout loadingLayout=(LinearLayout) findViewCached(id.loadingLayout);
                    Intrinsics.checkNotNullExpressionValue(loadingLayout, "loadingLayout");
                    loadingLayout.setVisibility(View.GONE);
                }

                ((SmartRefreshLayout)findViewCached(id.refreshLayout)).finishLoadMore(true);
                // Builds a new list, the existing items followed by the fetched page, for
                // submitList to diff against the current one; for example 10 shown plus 7 fetched
                // gives 17.
                List result=new ArrayList<>();
                CommentAdapter it = adapter;
                if (it!=null){
                    List list = it.getCurrentList();
                    Intrinsics.checkNotNullExpressionValue(list, "it?.currentList");
                    result.addAll(list);
                }
                // Reads the page through the static getter; a null page adds nothing.
                List<CommentDataBean> commentItemDataBean = getCommentItemDataBean(CommentReplyActivity.this);
                if (commentItemDataBean!=null){
                    result.addAll(commentItemDataBean);
                }
                CommentAdapter currentAdapter=adapter;
                if (currentAdapter!=null){
                    currentAdapter.submitList(result);
                }
                // Fewer than 10 items marks the end, so with 7 fetched the footer shows no more
                // data. A null page makes checkNotNull throw, and the catch also ends paging.
                try {
                    List<CommentDataBean> fetchedPage = getCommentItemDataBean(CommentReplyActivity.this);
                    Intrinsics.checkNotNull(fetchedPage);
                    if (fetchedPage.size()<10){
                        ((SmartRefreshLayout)findViewCached(id.refreshLayout)).setNoMoreData(true);
                    }
                }catch (Exception e){
                    ((SmartRefreshLayout)findViewCached(id.refreshLayout)).setNoMoreData(true);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_comment_reply);
        Window window=getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Intrinsics.checkNotNullExpressionValue(window, "window");
        View decorView=window.getDecorView();
        Intrinsics.checkNotNullExpressionValue(decorView,"window.decorView");
        // Lets content draw under a transparent status bar. setLightStatusBar(true) then sets the
        // light status bar flag, which onDestroy clears.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        setLightStatusBar(true);

        ((ImageView)findViewCached(id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Closing goes through the overridden finish, so it gets the custom exit
                // animation.
                CommentReplyActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        Intent intent=getIntent();
        // All header fields come from the launching Intent's extras; a missing string extra leaves
        // null text.
        String currentAvatar=intent!=null?intent.getStringExtra("currentAvatar"):null;

        AppUtils.circleCrop(Glide.with(this).load(Uri.parse(currentAvatar)).centerCrop()).into((ImageView) findViewCached(id.avatar));


        commentId=intent!=null?intent.getStringExtra("commentId"):null;
        TextView commentReply=(TextView) findViewCached(id.commentReply);
        Intrinsics.checkNotNullExpressionValue(commentReply, "commentReply");
        // Shows the count followed by the suffix; for example replyNum 12 gives "12 条回复", and a
        // missing extra gives 0.
        commentReply.setText(new StringBuilder().append(intent != null ? Integer.valueOf(intent.getIntExtra("replyNum", 0))
                : null).append(" 条回复").toString());

        TextView tvNickName=(TextView) findViewCached(id.tvNickName);
        Intrinsics.checkNotNullExpressionValue(tvNickName,"tvNickName");
        tvNickName.setText(intent!=null?intent.getStringExtra("nickName"):null);

        TextView commentContent=(TextView) findViewCached(id.commentContent);
        Intrinsics.checkNotNullExpressionValue(commentContent, "commentContent");
        commentContent.setText(intent!=null?intent.getStringExtra("commentContent"):null);

        isLike=intent!=null?Boolean.valueOf(intent.getBooleanExtra("isLike",false)):null;
        // areEqual treats a null isLike as not liked, so the unliked icon is shown.
        int likeIcon = Intrinsics.areEqual(isLike, true) ? R.mipmap.icon_feed_dz1 : R.mipmap.icon_dz_feed;


        ((ImageView)findViewCached(id.like)).setImageResource(likeIcon);

        likeNum=intent!=null?Integer.valueOf(intent.getIntExtra("likeNum",0)):null;
        TextView tvLike=(TextView) findViewCached(id.tvLike);
        Intrinsics.checkNotNullExpressionValue(tvLike,"tvLike");
        tvLike.setText(String.valueOf(likeNum));

        ((ImageView)findViewCached(id.like)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View v) {
                // Toggles only the header's local state. From liked with 5 likes, a click shows
                // the unliked icon and 4; a second click goes back to the liked icon and 5.
                if (Intrinsics.areEqual(getIsLike(CommentReplyActivity.this),true)){
                    ((ImageView)findViewCached(id.like)).setImageResource(R.mipmap.icon_dz_feed);
                    Integer num = getLikeNum(CommentReplyActivity.this);
                    setLikeNum(CommentReplyActivity.this, num != null ? num.intValue() - 1 : null);
                    isLike = false;
                }else {
                    ((ImageView)findViewCached(id.like)).setImageResource(R.mipmap.icon_feed_dz1);
                    Integer num = getLikeNum(CommentReplyActivity.this);
                    setLikeNum(CommentReplyActivity.this, num != null ? num.intValue() + 1 : null);
                    isLike = true;
                }
                TextView tvLike = (TextView) findViewCached(id.tvLike);
                Intrinsics.checkNotNullExpressionValue(tvLike, "tvLike");
                tvLike.setText(String.valueOf(getLikeNum(CommentReplyActivity.this)));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ((SmartRefreshLayout)findViewCached(id.refreshLayout)).setRefreshHeader(new ClassicsHeader(this,null));
        ((SmartRefreshLayout)findViewCached(id.refreshLayout)).setRefreshFooter(new ClassicsFooter(this,null));
        ((SmartRefreshLayout)findViewCached(id.refreshLayout)).setEnableRefresh(false);
        ((SmartRefreshLayout)findViewCached(id.refreshLayout)).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout it) {
                Intrinsics.checkNotNullParameter(it, "it");
                CommentReplyActivity commentReplyActivity = CommentReplyActivity.this;
                // Pull-to-refresh is turned off, so only load-more fetches further pages. The page
                // number is raised before the request so loadComments asks for the next page.
                setCurrentPage(commentReplyActivity, getCurrentPage(commentReplyActivity) + 1);
                loadComments();
            }
        });


        LinearLayout loadingLayout = (LinearLayout) findViewCached(id.loadingLayout);
        Intrinsics.checkNotNullExpressionValue(loadingLayout, "loadingLayout");
        loadingLayout.setVisibility(View.VISIBLE);


        // Each adapter callback reads the item at the clicked position from the adapter's current
        // list.
        this.adapter = new CommentAdapter(this, new CommentAdapter.CommentActionListener() {
            @Override
            public void onAvatarClick(int pos) {
                CommentDataBean commentDataBean;
                CommentAdapter adapter = getAdapter(CommentReplyActivity.this);
                CommentUserInfo commentUserInfo = null;
                List currentList = adapter != null ? adapter.getCurrentList() : null;
                // If the list or the item is missing, the user info stays null and
                // PersonalActivity receives null extras.
                if (!(currentList == null || (commentDataBean = (CommentDataBean) currentList.get(pos)) == null)) {
                    commentUserInfo = commentDataBean.getUserinfo();
                }
                Intent intent = new Intent(CommentReplyActivity.this, PersonalActivity.class);
                intent.putExtra("avatar", commentUserInfo != null ? commentUserInfo.getHeadpic() : null);
                intent.putExtra("gender", commentUserInfo != null ? Integer.valueOf(commentUserInfo.getSex()) : null);
                intent.putExtra("nickName", commentUserInfo != null ? commentUserInfo.getNickname() : null);
                intent.putExtra("authorId", commentUserInfo != null ? commentUserInfo.getAuthorId() : null);
                intent.putExtra("masterId", commentUserInfo != null ? commentUserInfo.getMasterId() : null);
                CommentReplyActivity.this.startActivity(intent);
            }

            @Override
            public void onReplyClick(int pos) {

            }

            @Override
            public void onLikeClick(int pos, ImageView imageView, TextView textView) {
                Intrinsics.checkNotNullParameter(imageView, "imageView");
                Intrinsics.checkNotNullParameter(textView, "textView");
                CommentDataBean commentDataBean;
                CommentAdapter adapter = getAdapter(CommentReplyActivity.this);
                Integer num = null;
                Object obj = null;
                List currentList = adapter != null ? adapter.getCurrentList() : null;
                // Works from the bean's stored isLike and likes and changes only the row's views.
                // An item with isLike 0 and 3 likes shows the liked icon and 4. Any other isLike,
                // or a missing item, shows the unliked icon and likes minus 1.
                if (currentList == null || (commentDataBean = (CommentDataBean) currentList.get(pos)) == null || commentDataBean.getIsLike() != 0) {
                    imageView.setImageResource(R.mipmap.icon_dz_feed);
                    CommentAdapter adapter2 = getAdapter(CommentReplyActivity.this);
                    List currentList2 = adapter2 != null ? adapter2.getCurrentList() : null;
                    if (currentList2 != null) {
                        obj = (CommentDataBean) currentList2.get(pos);
                    }
                    CommentDataBean commentDataBean2 = (CommentDataBean) obj;
                    Integer likes = commentDataBean2 != null ? commentDataBean2.getLikes() : null;
                    if (likes != null) {
                        num = Integer.valueOf(likes.intValue() - 1);
                    }
                } else {
                    imageView.setImageResource(R.mipmap.icon_feed_dz1);
                    CommentAdapter adapter3 = getAdapter(CommentReplyActivity.this);
                    List currentList3 = adapter3 != null ? adapter3.getCurrentList() : null;
                    if (currentList3 != null) {
                        obj = (CommentDataBean) currentList3.get(pos);
                    }
                    CommentDataBean commentDataBean3 = (CommentDataBean) obj;
                    Integer likes2 = commentDataBean3 != null ? commentDataBean3.getLikes() : null;
                    if (likes2 != null) {
                        num = Integer.valueOf(likes2.intValue() + 1);
                    }
                }
                // num stays null when likes is missing, and String.valueOf then shows the text
                // null.
                textView.setText(String.valueOf(num));
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewCached(id.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerView recyclerView2 = (RecyclerView) findViewCached(id.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "recyclerView");
        recyclerView2.setAdapter(this.adapter);
        // First request, for page 1, made with the loading view already shown.
        loadComments();

    }

    /**
     * These static accessors let the anonymous callbacks and the handler reach private fields
     * through an explicit activity reference.
     */
    public static final CommentAdapter getAdapter(CommentReplyActivity activity) {
        return activity.adapter;
    }

    public static final List<CommentDataBean> getCommentItemDataBean(CommentReplyActivity activity) {
        return activity.commentItemDataBean;
    }

    public static final int getCurrentPage(CommentReplyActivity activity) {
        return activity.currentPage;
    }

    public static final Handler getHandle(CommentReplyActivity activity) {
        return activity.handle;
    }

    public static final Integer getLikeNum(CommentReplyActivity activity) {
        return activity.likeNum;
    }

    public static final Boolean getIsLike(CommentReplyActivity activity) {
        return activity.isLike;
    }

    public static final void setCommentItemDataBean(CommentReplyActivity activity, List<CommentDataBean> list) {
        activity.commentItemDataBean = list;
    }

    public static final void setCurrentPage(CommentReplyActivity activity, int pageNumber) {
        activity.currentPage = pageNumber;
    }

    public static final void setLikeNum(CommentReplyActivity activity, Integer num) {
        activity.likeNum = num;
    }

    /**
     * With dark true it sets View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (8192), so the status bar icons
     * draw dark. With false it clears that flag using the mask -8193. It does nothing below API
     * 23.
     */
    public final void setLightStatusBar(boolean dark) {
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = getWindow();
            Intrinsics.checkNotNullExpressionValue(window, "window");
            View decorView = window.getDecorView();
            Intrinsics.checkNotNullExpressionValue(decorView, "window.decorView");
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (dark) {
                systemUiVisibility |= 8192;
            } else if ((systemUiVisibility | 8192) == systemUiVisibility) {
                systemUiVisibility &= -8193;
            }
            // Writes the flags back only if they changed.
            if (decorView.getSystemUiVisibility() != systemUiVisibility) {
                decorView.setSystemUiVisibility(systemUiVisibility);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Both transitions use translate_dialog_out; the call comes after super.finish, where the
        // override applies to this exit.
        overridePendingTransition(R.anim.translate_dialog_out, R.anim.translate_dialog_out);
    }

    @Override
    public void onDestroy() {
        // Clears the light status bar flag that onCreate set.
        setLightStatusBar(false);
        // A request still under way is dropped with the screen.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    /**
     * Looks up each id once and reuses the result. A null result is stored too, but because get
     * then returns null, that id is looked up again next time.
     */
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        View view = (View) hashMap.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(viewId);
        HashMap hashMap2 = this.viewCache;
        hashMap2.put(Integer.valueOf(viewId), findViewById);
        return findViewById;
    }

    public final void loadComments() {
        // The URL carries commentId and currentPage; for example page 2 of comment abc ends in
        // comment/reply?comment_id=abc&page=2.
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.mediaserver.example/v2/");
        sb.append("comment/reply?comment_id=");
        sb.append(this.commentId);
        sb.append("&page=");
        sb.append(this.currentPage);
        String requestUrl = sb.toString();
        // Each call builds a new OkHttpClient. The Call is kept in call so onDestroy can cancel
        // the most recent request.
        final OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        requestBuilder.get();
        final Call newCall = client.newCall(requestBuilder.build());
        this.call = newCall;
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(e, "e");
                // A failed page is asked again on the next load-more, and the loading views stop.
                Log.d("CommentDialog", "onFailure: ");
                // OkHttp callbacks run off the main thread, so the page rollback and the view
                // changes are posted to the handler.
                getHandle(CommentReplyActivity.this).post(() -> {
                    setCurrentPage(CommentReplyActivity.this, getCurrentPage(CommentReplyActivity.this) - 1);
                    // Also hides the first-page loading view, and finishLoadMore(false) marks the
                    // footer load as failed.
                    findViewCached(id.loadingLayout).setVisibility(View.GONE);
                    ((SmartRefreshLayout) findViewCached(id.refreshLayout)).finishLoadMore(false);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                Gson gson = new Gson();
                ResponseBody body = response.body();
                // A body that does not parse takes the failure path.
                try {
                // Gson returns null for a null body string, so getData then throws. That, or
                // malformed JSON, arrives in the catch as a RuntimeException.
                CommentItem commentItem = (CommentItem) gson.fromJson(body != null ? body.string() : null, CommentItem.class);

                setCommentItemDataBean(CommentReplyActivity.this, commentItem.getData());
                } catch (RuntimeException e) {
                    // Wraps the parse error and reuses onFailure, so the page is rolled back and
                    // the loading views stop.
                    onFailure(call, new IOException(e));
                    return;
                }
                // The handler gets message 291 only after a successful parse, and it reads the
                // page stored just above.
                getHandle(CommentReplyActivity.this).sendEmptyMessage(291);
            }
        };
        // enqueue runs the request asynchronously, so loadComments returns at once.
        newCall.enqueue(callback);
    }
}
