/*
 * Shows a popup sheet listing the replies to one comment, fetched page by page from a remote
 * endpoint. The constructor builds the views, wires load-more to increment currentPage and call
 * loadComments, and requests the first page only when the given reply count is positive.
 * loadComments sends a token-headed request whose callback runs on an OkHttp background thread,
 * decrypts and parses the body into commentItemDataBean, then sends message 291 to the handler.
 * The handler, on the thread that built the dialog, appends that page to the adapter's list. A
 * failed request rolls currentPage back through the same handler.
 */
package com.syrerix.videobilibiliplayer.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syrerix.videobilibiliplayer.model.CommentDataBean;
import com.syrerix.videobilibiliplayer.model.CommentItem;
import com.syrerix.videobilibiliplayer.model.CommentUserInfo;
import com.syrerix.videobilibiliplayer.model.UnEncodeModel;
import com.syrerix.videobilibiliplayer.ui.PersonalActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sp.video.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import app.feed.CommentAdapter;
import app.tracking.AdReporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.syrerix.videobilibiliplayer.utils.RSAUtils;
import com.syrerix.videobilibiliplayer.utils.GenerateToken;
import com.syrerix.videobilibiliplayer.utils.MD5Util;
import com.syrerix.videobilibiliplayer.utils.OAIDUtil;
import app.util.AppUtils;

public final class CommentReplyDialog extends PopupWindow {
    /**
     * Created on the constructing thread, so the network callback reaches the views only through
     * messages or posts to it.
     */
    private Handler handle;
    private Context context;
    private String commentId;
    /**
     * One-based page number sent with each request; raised before a load-more request and lowered
     * again if that request fails.
     */
    private int currentPage;
    private String deviceId;
    /**
     * Stays null when the dialog opens with zero replies, and every later use checks for that.
     */
    private CommentAdapter adapter;
    /**
     * 解析结果
     */
    private List<CommentDataBean> commentItemDataBean;

    /**
     * commentsNum comes from the caller and drives both the header text and whether a list and
     * request are set up at all.
     */
    public CommentReplyDialog(Context context, String id, final int commentsNum) {
        super();
        this.context = context;
        this.commentId = id;
        this.currentPage = 1;
        this.deviceId = "";
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_comments, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is two thirds of the value from getScreenHeight, multiplied before dividing; 1920 gives 1280.
        setHeight(AppUtils.getScreenHeight(context) * 2 / 3);
        // deviceId becomes the lower-case MD5 of the OAID and is sent in both the URL and the
        // token input.
        String oaid = OAIDUtil.getOaid(context);
        String md5Oaid = MD5Util.MD5LowerCase(oaid);

        deviceId = md5Oaid;
        setAnimationStyle(R.style.dialogAnimation);
        setOutsideTouchable(true);
        setClippingEnabled(true);
        // Fully transparent, so only the inflated layout's own backgrounds show around the sheet.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        setBackgroundDrawable(dw);
        LinearLayout loadingLayout = (LinearLayout)getContentView().findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.VISIBLE);
        ConstraintLayout
        adLayout = (ConstraintLayout)getContentView().findViewById(R.id.adLayout);
        adLayout.setVisibility(View.GONE);
        ((SmartRefreshLayout) getContentView().findViewById(R.id.refreshLayout)).setRefreshHeader(new ClassicsHeader(context, null));
        ((SmartRefreshLayout) getContentView().findViewById(R.id.refreshLayout)).setRefreshFooter(new ClassicsFooter(context, null));
        ((SmartRefreshLayout) getContentView().findViewById(R.id.refreshLayout)).setEnableRefresh(false);
        ((SmartRefreshLayout) getContentView().findViewById(R.id.refreshLayout)).setOnLoadMoreListener(new OnLoadMoreListener() {
            // Page is raised first so loadComments requests the next one; onFailure undoes the
            // raise if it fails.
            @Override public final void onLoadMore(RefreshLayout it) {
                currentPage++;
                loadComments();
            }
        });
        TextView commentsNumView = (TextView) getContentView().findViewById(R.id.commentsNum);
        // Shows the count passed in, not a number from the server, so it does not change as pages
        // load.
        commentsNumView.setText(commentsNum + " 条回复");
        ((ImageView) getContentView().findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                // The popup is dismissed before the click is handed to the analytics helper.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        if (commentsNum > 0) { //评论大于0条
            // Reply taps are ignored; avatar and like taps act on the adapter's current list at
            // the tapped position.
            adapter = new CommentAdapter(this.context, new CommentAdapter.CommentActionListener() {
                @Override
                public void onReplyClick(int position) {
                }

                // Opens PersonalActivity for the reply's author; a missing item or user info sends
                // null for every extra.
                @Override public void onAvatarClick(int position) {
                    CommentDataBean item = adapter != null ? adapter.getCurrentList().get(position) : null;
                    CommentUserInfo userinfo = item != null ? item.getUserinfo() : null;
                    Intent intent = new Intent(context, PersonalActivity.class);
                    intent.putExtra("avatar", userinfo != null ? userinfo.getHeadpic() : null);
                    // Boxed so the extra can be null when there is no user info.
                    intent.putExtra("gender", userinfo != null ? Integer.valueOf(userinfo.getSex()) : null);
                    intent.putExtra("nickName", userinfo != null ? userinfo.getNickname() : null);
                    intent.putExtra("authorId", userinfo != null ? userinfo.getAuthorId() : null);
                    intent.putExtra("masterId", userinfo != null ? userinfo.getMasterId() : null);
                    context.startActivity(intent);
                }

                // Toggles the like locally and reports it: isLike 0 means like, any other value or
                // a null item means unlike. With likes 5 and isLike 0, the like is reported, the
                // filled icon shows, the item becomes 6 with isLike 1, and the label shows
                // formatCount(6).
                @Override public void onLikeClick(int position, final ImageView imageView, final TextView likesNum) {
                    CommentDataBean item = adapter != null ? adapter.getCurrentList().get(position) : null;
                    Integer likes = item != null ? item.getLikes() : null;
                    if (item != null && item.getIsLike() == 0) {
                        String itemCommentId = item.getCommentId();
                        if (itemCommentId != null) {
                            new AdReporter().likeComment(true, deviceId, itemCommentId);
                        }
                        imageView.setImageResource(R.mipmap.icon_feed_dz1);
                        likes = likes != null ? likes + 1 : null;
                        item.setIsLike(1);
                    } else {
                        if (item != null) {
                            String itemCommentId = item.getCommentId();
                            if (itemCommentId != null) {
                                new AdReporter().likeComment(false, deviceId, itemCommentId);
                            }
                        }
                        imageView.setImageResource(R.mipmap.icon_dz_feed);
                        likes = likes != null ? likes - 1 : null;
                        if (item != null) {
                            item.setIsLike(0);
                        }
                    }
                    if (item != null) {
                        item.setLikes(Objects.requireNonNull(likes));
                    }
                    // A null count shows as formatCount(0).
                    likesNum.setText(String.valueOf(AppUtils.formatCount(likes != null ? likes : 0)));
                }
            });
            RecyclerView recyclerView = (RecyclerView) getContentView().findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
            RecyclerView recyclerView2 = (RecyclerView) getContentView().findViewById(R.id.recyclerView);
            recyclerView2.setAdapter(this.adapter);
            TextView noCommentView = (TextView) getContentView().findViewById(R.id.noComment);
            // With replies expected, the empty-state label stays hidden and the loading layout
            // shows until the first page arrives.
            noCommentView.setVisibility(View.GONE);
        } else {  //暂无评论
            // No adapter is created and no request is sent, so the sheet only shows the
            // empty-state label.
            TextView noCommentView = (TextView)getContentView().findViewById(R.id.noComment);
            noCommentView.setVisibility(View.VISIBLE);
        }
        // Only message 291 is acted on; it is sent after onResponse has stored a parsed page in
        // commentItemDataBean.
        handle = new Handler() {
            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 291) {
                    if (currentPage == 1) { //只有第一页显示loading
                        LinearLayout loadingLayout = (LinearLayout)getContentView().findViewById(R.id.loadingLayout);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    ((SmartRefreshLayout) getContentView().findViewById(R.id.refreshLayout)).finishLoadMore(true);
                    // A new list is built holding the shown items followed by the new page, so 10
                    // shown and 7 arriving gives 17.
                    List<CommentDataBean> list = new ArrayList<>();
                    if (adapter != null) {
                        list.addAll(adapter.getCurrentList());
                    }
                    // A null page adds nothing.
                    if (commentItemDataBean != null) {
                        list.addAll(commentItemDataBean);
                    }
                    if (adapter != null) {
                        adapter.submitList(list);
                    }
                    try {
                        // Fewer than 10 items is taken as the last page. A null page makes size()
                        // throw, and the catch makes the same setNoMoreData(true) call.
                        if (commentItemDataBean.size() < 10) {
                            ((SmartRefreshLayout) getContentView().findViewById(R.id.refreshLayout)).setNoMoreData(true);
                        }
                    } catch (Exception e) {
                        ((SmartRefreshLayout) getContentView().findViewById(R.id.refreshLayout)).setNoMoreData(true);
                    }
                }
            }
        };
        // The first page is asked for once the handler that takes it exists.
        if (commentsNum > 0) {
            loadComments();
        }
    }

    /**
     * Builds the request URL and a separate params string from the same values, and derives the
     * token header from the params string. Both strings share one timestamp t, so the token
     * matches the query being sent.
     */
    public final void loadComments() {
        long t = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        String scheme = "https://";
        String domain = "api.service-host.example/v2/";
        String requestUrl = sb
                .append(scheme)
                .append(domain)
                .append("comment/reply?comment_id=")
                .append(commentId)
                .append("&page=")
                .append(currentPage)
                .append("&t=")
                .append(t)
                .append("&device_id=")
                .append(deviceId)
                .toString();
        // The token is computed over this exact string, so its key order and values decide the
        // header.
        String params = new StringBuilder()
                .append("comment_id=")
                .append(commentId)
                .append("&device_id=")
                .append(deviceId)
                .append("&page=")
                .append(currentPage)
                .append("&t=")
                .append(t)
                .toString();

        OkHttpClient client = new OkHttpClient();
        // Request.Builder defaults to GET, so no body is sent.
        Request.Builder post = new Request.Builder().url(requestUrl);
        String requestToken = GenerateToken.getToken(params);

        post.addHeader("token", requestToken);
        Call requestCall = client.newCall(post.build());
        // onResponse and onFailure run on an OkHttp worker thread, not the UI thread.
        Callback callback = new Callback() {
            @Override
            public void onResponse(Call call, Response res) {
                Gson gson = new Gson();
                try {
                    ResponseBody body = res.body();
                    // A missing body throws here and ends in the catch below.
                    Objects.requireNonNull(body);
                    String data = body.string();
                    UnEncodeModel unEncodeModel = (UnEncodeModel) gson.fromJson(data, UnEncodeModel.class);
                    String decodeData = RSAUtils.decryptByPublicKey(unEncodeModel.getData(),
                            RSAUtils.PUBLIC_KEY);
                    String dataMsg = "{data:" + decodeData + "}";
                    Log.e("1111111111111111", "decodeJson = " + dataMsg);
                    CommentItem commentItem = (CommentItem) gson.fromJson(dataMsg, CommentItem.class);
                    // The page is stored in the shared field before the message is sent, so the
                    // handler reads this page.
                    commentItemDataBean = commentItem.getData();

                    handle.sendEmptyMessage(291);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse and decrypt errors are wrapped and handled like a network failure, so
                    // the page number is rolled back too.
                    onFailure(call, new IOException(e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("CommentDialog", "onFailure: ");
                // A failed page is asked again on the next load-more, and the loading views stop.
                handle.post(() -> {
                    // Runs on the handler's thread, where onLoadMore also changes currentPage.
                    currentPage--;
                    // The loading layout is hidden on any failure, whatever the page.
                    getContentView().findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                    ((SmartRefreshLayout) getContentView().findViewById(R.id.refreshLayout)).finishLoadMore(false);
                });
            }
        };

        // Returns at once; the result arrives through the callback.
        requestCall.enqueue(callback);
    }

}
