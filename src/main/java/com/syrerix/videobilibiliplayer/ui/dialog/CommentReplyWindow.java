/*
 * Shows one comment in a bottom popup, with its author, text, reply count and like state, above a
 * paged list of replies to it. The constructor binds the header, wires the like toggles and
 * load-more, and builds the Handler before it requests page 1 through loadReplies. Each request
 * signs its query into a token header and runs on OkHttp. The callback decrypts and parses the
 * reply page into commentItemDataBean, then sends message 291 so the handler appends it to the
 * adapter. currentPage, commentItemDataBean and handle are shared between the network callback and
 * the UI side.
 */
package com.syrerix.videobilibiliplayer.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.CommentAdapter;
import app.tracking.AdReporter;

import com.google.gson.Gson;
import com.syrerix.videobilibiliplayer.model.CommentDataBean;
import com.syrerix.videobilibiliplayer.model.CommentItem;
import com.syrerix.videobilibiliplayer.model.CommentUserInfo;
import com.syrerix.videobilibiliplayer.model.UnEncodeModel;
import com.syrerix.videobilibiliplayer.ui.PersonalActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sp.video.R;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.syrerix.videobilibiliplayer.utils.RSAUtils;
import com.syrerix.videobilibiliplayer.utils.MD5Util;
import com.syrerix.videobilibiliplayer.utils.OAIDUtil;
import app.util.AppUtils;
import app.helper.RequestHelper;

public final class CommentReplyWindow extends PopupWindow {
    private Context context;

    private String currentAvatar;

    private String commentId;
    /**
     * Shown only as the header's "N 条回复" label; nothing here changes it after construction.
     */
    private int replyNum;
    private String nickName;

    private String commentContent;

    /**
     * 1 means liked; the toggle treats any other value as not liked and always writes back 0 or 1.
     */
    private int isLike;

    private int likeNum;

    /**
     * Used inside its own listener callbacks, which is why those callbacks check it for null.
     */
    private CommentAdapter adapter;


    /**
     * The four checked strings must be non-null, and avatar is parsed as a URI for Glide. Field
     * initializers (deviceId = "", currentPage = 1) run before this body, so the reassignment of
     * deviceId just below wins.
     */
    public CommentReplyWindow(final Context ctx, String currentAvatar, String commentId, final int replyNum,
                              String nickName,
                              String commentContent,
                              int isLike,
                              int likeNum
                              ) {
        // Intrinsics checks fail fast on a null argument before any field is set.
        Intrinsics.checkNotNullParameter(ctx, "context");
        Intrinsics.checkNotNullParameter(currentAvatar, "currentAvatar");
        Intrinsics.checkNotNullParameter(commentId, "commentId");
        Intrinsics.checkNotNullParameter(nickName, "nickName");
        Intrinsics.checkNotNullParameter(commentContent, "commentContent");
        this.currentAvatar = currentAvatar;
        this.commentId = commentId;
        this.replyNum = replyNum;
        this.nickName = nickName;
        this.commentContent = commentContent;
        this.isLike = isLike;
        this.likeNum = likeNum;
        this.context = ctx;
        setContentView(LayoutInflater.from(ctx).inflate(R.layout.activity_comment_reply, null));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(AppUtils.getScreenHeight(ctx) - AppUtils.dpToPx(ctx, 200));
        // 设备标识：OAID 的 MD5（小写）
        deviceId = MD5Util.MD5LowerCase(OAIDUtil.getOaid(ctx));
        // A background drawable is set together with outside-touchable, so a tap outside the popup
        // can dismiss it.
        setAnimationStyle(R.style.dialogAnimation);
        setOutsideTouchable(true);
        setClippingEnabled(true);
        setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#00000000")));
        // 关闭
        ((ImageView)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });
        // 头像
        AppUtils.circleCrop(Glide.with(ctx).load(Uri.parse(currentAvatar)).centerCrop()).into(((ImageView)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.avatar)));
        (((TextView)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.commentReply))).setText(replyNum + " 条回复");
        ((TextView)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.tvNickName)).setText(nickName);
        ((TextView)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.commentContent)).setText(commentContent);
        // 初始化点赞样式
        int likeIcon = isLike == 1 ? R.mipmap.icon_feed_dz1 :
                R.mipmap.icon_dz_feed;
        ((ImageView)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.like)).setImageResource(
                likeIcon);

        ((TextView)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.tvLike)).setText(String.valueOf(likeNum));

        ((ImageView)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.like)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // 1 已点赞
                if(CommentReplyWindow.this.isLike == 1) {
                    ((ImageView)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.like)).setImageResource(R.mipmap.icon_dz_feed);
                    // Example: with isLike 1 and likeNum 12, a tap shows the unliked icon, reports
                    // false, stores 11 and sets isLike to 0. A second tap goes back to 12 and
                    // reports true.
                    CommentReplyWindow.this.likeNum = CommentReplyWindow.this.likeNum - 1;
                    new AdReporter().likeComment(false, deviceId, commentId);

                    CommentReplyWindow.this.isLike = 0;
                }else {
                    // Liking is reported here, as unliking is above.
                    new AdReporter().likeComment(true, deviceId, commentId);
                    ((ImageView)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.like)).setImageResource(R.mipmap.icon_feed_dz1);
                    CommentReplyWindow.this.likeNum = CommentReplyWindow.this.likeNum + 1;
                    CommentReplyWindow.this.isLike = 1;
                }
                ((TextView)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.tvLike)).setText(String.valueOf( AppUtils.formatCount(CommentReplyWindow.this.likeNum)));
            }
        });
        ((SmartRefreshLayout)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).setRefreshHeader(new ClassicsHeader(context, null));
        ((SmartRefreshLayout)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).setRefreshFooter(new ClassicsFooter(context, null));
        ((SmartRefreshLayout)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).setEnableRefresh(false);
        ((SmartRefreshLayout)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).setOnLoadMoreListener(new OnLoadMoreListener() {
            // Advances the page before loading, so the request asks for the next page; refresh is
            // disabled, so this is the only way to fetch beyond page 1.
            public final void onLoadMore(RefreshLayout it) {
                Intrinsics.checkNotNullParameter(it, "it");
                currentPage = currentPage + 1;
                loadReplies();
            }
        });
        ((LinearLayout)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.loadingLayout)).setVisibility(View.VISIBLE);
        // The loading layout made visible above stays up until the first page arrives or a request
        // fails.
        adapter = new CommentAdapter( context,
                new CommentAdapter.CommentActionListener() {
                    @Override
                    public void onReplyClick(int position) {

                    }

                    // Updates the tapped row's item and views in place, reporting the new like
                    // state with the same deviceId as the header toggle.
                    @Override
                    public void onLikeClick(int position, ImageView imageView, TextView textView) {
                        Intrinsics.checkNotNullParameter(imageView, "imageView");
                        Intrinsics.checkNotNullParameter(textView, "textView");
                        // Captured before the toggle so the count can be moved by one from the
                        // server value. It stays null only when the item at position is null.
                        Integer like =  adapter!=null && adapter.getCurrentList() != null && adapter.getCurrentList().get(position) != null ? adapter.getCurrentList().get(position).getLikes() :   null;
                        if (adapter !=null && adapter.getCurrentList() != null && adapter.getCurrentList().get(position) != null && adapter.getCurrentList().get(position).getIsLike() == 0) {
                            if(adapter !=null && adapter.getCurrentList() !=null &&  adapter.getCurrentList().get(position) != null && adapter.getCurrentList().get(position).getCommentId() != null) {
                                new AdReporter().likeComment(true, deviceId, adapter.getCurrentList().get(position).getCommentId());
                            }
                            imageView.setImageResource(R.mipmap.icon_feed_dz1);
                            if(adapter !=null && adapter.getCurrentList() !=null &&  adapter.getCurrentList().get(position) !=null ) {
                                adapter.getCurrentList().get(position).setIsLike(1);
                            }
                            // Example: an item with likes 5 and isLike 0 becomes isLike 1 with 6;
                            // tapping again gives isLike 0 and 5.
                            like = like != null ? like + 1 : null;
                        } else {
                            if(adapter !=null && adapter.getCurrentList() !=null &&  adapter.getCurrentList().get(position) != null && adapter.getCurrentList().get(position).getCommentId() != null) {
                                new AdReporter().likeComment(false, deviceId, adapter.getCurrentList().get(position).getCommentId());
                            }
                            if(adapter !=null && adapter.getCurrentList() !=null &&  adapter.getCurrentList().get(position) != null) {
                                adapter.getCurrentList().get(position).setIsLike(0);
                            }
                            imageView.setImageResource(R.mipmap.icon_dz_feed);
                            like = like != null ? like - 1 : null;
                        }

                        if(adapter !=null && adapter.getCurrentList() !=null &&  adapter.getCurrentList().get(position) != null) {
                            // The stored count must be non-null here, since checkNotNull throws
                            // otherwise.
                            Intrinsics.checkNotNull(like);
                            adapter.getCurrentList().get(position).setLikes(like);
                        }
                        textView.setText(String.valueOf(like));


                    }

                    // Opens PersonalActivity for the reply's author; when the item or its user
                    // info is absent, each extra is put as null.
                    @Override
                    public void onAvatarClick(int position) {
                        Intent intent = new Intent(context, PersonalActivity.class);
                        CommentUserInfo item = adapter!=null && adapter.getCurrentList() != null && adapter.getCurrentList().get(position) != null ? adapter.getCurrentList().get(position).getUserinfo() : null;

                        intent.putExtra("avatar", item  != null ? item.getHeadpic() : null);
                        intent.putExtra("gender", item != null ? Integer.valueOf(item.getSex()) : null);
                        intent.putExtra("nickName", item != null ? item.getNickname() : null);
                        intent.putExtra("authorId", item != null ? item.getAuthorId() : null);
                        intent.putExtra("masterId", item  != null ? item.getMasterId() : null);
                        context.startActivity(intent);
                    }

                }
        );
        ((RecyclerView)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.recyclerView)).setLayoutManager(
                new LinearLayoutManager(context));
        ((RecyclerView)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.recyclerView)).setAdapter(adapter);

        // A Handler made without a looper binds to the thread that builds the window, so work the
        // OkHttp callback hands over through it runs on that thread.
        handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Intrinsics.checkNotNullParameter(msg, "msg");
                super.handleMessage(msg);
                // 291：回复数据已加载
                if (msg.what == 291) {
                    // Only the first page replaces the full-screen loading view; later pages end
                    // the footer's load-more.
                    if (currentPage == 1) {
                        ((LinearLayout)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.loadingLayout)).setVisibility(View.GONE);
                    }
                    ((SmartRefreshLayout)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).finishLoadMore(true);
                    // A fresh list is built from the current items followed by the new page, so
                    // pages append in order. Example: 10 shown plus 7 fetched gives 17.
                    List<CommentDataBean> list = new ArrayList<>();
                    if (adapter != null) {
                        list.addAll(adapter.getCurrentList());
                    }
                    if (commentItemDataBean != null) {
                        list.addAll(commentItemDataBean);
                    }
                    if (adapter != null) {
                        adapter.submitList(list);
                    }
                    try {
                        // A page shorter than 10 is taken as the last one; 7 replies ends paging,
                        // while 10 leaves load-more on. A null page throws in size(), and the
                        // catch ends paging as well.
                        if (commentItemDataBean.size() < 10) {
                            ((SmartRefreshLayout)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).setNoMoreData(true);
                        }
                    } catch (Exception e) {
                        ((SmartRefreshLayout)getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).setNoMoreData(true);
                    }
                }
            }
        };

        // 加载第一页回复
        loadReplies();
    }

    /**
     * Written by the network callback just before message 291 is sent, and read by the handler
     * when it runs.
     */
    private List<CommentDataBean> commentItemDataBean;
    /**
     * Must be assigned before loadReplies runs, because both callback paths post to it.
     */
    private Handler handle;
    private int currentPage = 1;


    private String deviceId = "";
    /**
     * Builds a request for currentPage of commentId's replies and enqueues it, so it returns at
     * once; results come back through message 291 or the failure path.
     */
    public final void loadReplies() {
        // One timestamp is shared by the URL and the signed string, so both carry the same t.
        long currentTimeMillis = System.currentTimeMillis();
        String url = "https://api.commentsvc.example/v2/" + "comment/reply"  + "?comment_id=" +   commentId + "&page=" + currentPage + "&t="  + currentTimeMillis;
        // Keys are in alphabetical order here, with device_id second, unlike the URL. Example:
        // commentId 42, deviceId d, page 2, t 1000 gives comment_id=42&device_id=d&page=2&t=1000.
        String signSource = "comment_id=" +   commentId + "&device_id=" + deviceId + "&page=" + currentPage + "&t="  + currentTimeMillis;
        String finalUrl = url + "&device_id=" + deviceId;
        // A new client is built for every page load.
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = RequestHelper.requestBuilderFor(finalUrl);
        // The signature source becomes the value of the token header attached to the call below.
        String token = RequestHelper.generateToken(signSource, "GenerateToken.getToken(token)", "token", "name", "value");
        Call call = RequestHelper.newCallWithHeader(requestBuilder, "token", token, requestBuilder, client);
         final class RepliesCallback implements Callback {
            @Override
            public void onResponse(Call call, Response response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                Gson gson = new Gson();
                try {
                    // The body is read whole as a string; a null result makes the check below
                    // throw into the catch.
                    String result = response != null && response.body() != null ? response.body().string() : null;
                    Intrinsics.checkNotNull(result);
                    UnEncodeModel unEncodeModel = gson.fromJson(result, UnEncodeModel.class);
                    Intrinsics.checkNotNullExpressionValue(unEncodeModel, "unEncodeModel");
                     // The JSON envelope's data field holds an RSA payload that is decrypted with
                     // the bundled public key.
                     String decryptByPublicKey = RSAUtils.decryptByPublicKey(unEncodeModel.getData(), RSAUtils.PUBLIC_KEY);
                    Intrinsics.checkNotNullExpressionValue(decryptByPublicKey, "RSAUtils.decryptByPublic\u2026ata, RSAUtils.PUBLIC_KEY)");
                    // The decrypted JSON is wrapped as the value of a data key so Gson maps it
                    // onto CommentItem's data list.
                    CommentItem commentItem = (CommentItem)gson.fromJson("{data:" + decryptByPublicKey + "}", CommentItem.class);
                    commentItemDataBean = commentItem.getData();
                    // 刷新页面
                    handle.sendEmptyMessage(291);
                } catch (Exception e) {
                    // Any read, parse or decrypt failure is logged and handled as a network failure.
                    e.printStackTrace();
                    // The failure path is called directly on the callback thread; it hands its UI
                    // work to the handler itself.
                    onFailure(call, new IOException(e));
                }
            }

             @Override
             public void onFailure(Call call, IOException e) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(e, "e");
                 // A failed page is asked again on the next load-more, and the loading views stop.
                 Log.d("CommentDialog", "onFailure: ");
                 // Runs on the handler's thread, the same one where load-more increments the page,
                 // so the page counter and views are only touched there.
                 handle.post(() -> {
                     // Example: if page 3 fails, currentPage goes back to 2, and the next
                     // load-more requests 3 again.
                     currentPage--;
                     getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.loadingLayout).setVisibility(View.GONE);
                     ((SmartRefreshLayout) getContentView().findViewById(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).finishLoadMore(false);
                 });
             }
        };

        // The named callback class is needed so onResponse can call this object's own onFailure.
        call.enqueue(new RepliesCallback());
    }
}
