/*
 * Plays one video and shows its comments in pages beside an ad card, with the video URL, title,
 * author nickname and avatar all taken from the launching intent's extras. onCreate reads the
 * extras and hashes a device id, then wires the refresh layout and comment adapter. It then starts
 * the video, requests comment page 1 through loadComments and requests the ad config. Both
 * requests are signed GETs whose responses are parsed and decrypted on OkHttp's background thread,
 * with all view work handed back to the main thread. Comment pages reach the list through the
 * handle field and the shared commentItemDataBean field. The lifecycle methods pause, resume and
 * stop the same VideoController, and every view lookup goes through findCachedViewById.
 */
package com.syrerix.videobilibiliplayer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.syrerix.videobilibiliplayer.model.ADConfigBean;
import com.syrerix.videobilibiliplayer.model.CommentDataBean;
import com.syrerix.videobilibiliplayer.model.CommentItem;
import com.syrerix.videobilibiliplayer.model.CommentUserInfo;
import com.syrerix.videobilibiliplayer.model.UnEncodeModel;
import com.syrerix.videobilibiliplayer.ui.dialog.CommentReplyWindow;
import com.syrerix.videobilibiliplayer.ui.fragment.LandingFragment;
import com.syrerix.videobilibiliplayer.ui.listvideo.ListVideoView;
import com.syrerix.videobilibiliplayer.utils.VideoController;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sp.video.R;

import app.feed.CommentAdapter;
import app.helper.RequestHelper;
import app.tracking.AdReporter;
import app.util.AppUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;
import com.syrerix.videobilibiliplayer.utils.RSAUtils;
import com.syrerix.videobilibiliplayer.utils.MD5Util;
import com.syrerix.videobilibiliplayer.utils.AppInfoUtils;
import com.syrerix.videobilibiliplayer.utils.OAIDUtil;
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil;

public final class CommentActivity extends AppCompatActivity {
    /**
     * Raw map from boxed view id to View, created lazily by findCachedViewById on its first call.
     */
    private HashMap viewCache;
    /**
     * Written on the OkHttp thread by the config response, then read on the main thread by the
     * posted runnable and later by the ad click listener.
     */
    private ADConfigBean adModel;
    private CommentAdapter commentAdapter;
    /**
     * Holds only the most recently parsed page, not the whole list; each response overwrites it,
     * and the handler appends it to the adapter's items.
     */
    private List<CommentDataBean> commentItemDataBean;
    private CommentReplyWindow commentReplyWindow;
    private VideoController controller;
    /**
     * One-based page requested by loadComments. Load-more adds 1 before the request, and a failed
     * request subtracts 1, so after page 2 fails the value returns to 1 and the next load-more
     * asks for 2 again.
     */
    private int currentCommentPage = 1;
    /**
     * These default to empty strings so the request URLs and views never receive null; onCreate
     * overwrites them before the first request is built.
     */
    private String currentVideoId = "";
    private String currentVideoUrl = "";
    private String deviceId = "";
    private String channel = "";
    private String appName = "";
    private String nickname = "";
    private String headpic = "";
    private String videoTitle = "";
    /**
     * Runs on the main thread, so the merge of a new page into the adapter and the footer updates
     * happen where views may be touched.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 291 is posted once a page of comments has been parsed
            if (msg.what != 291) {
                return;
            }
            ((SmartRefreshLayout) CommentActivity.this.findCachedViewById(R.id.commentRefreshLayout)).finishLoadMore(true);
            // Builds a fresh list with the items already shown first and the new page appended
            // after them. For example, 10 shown plus 7 new submits 17 items in that order.
            ArrayList arrayList = new ArrayList();
            CommentAdapter commentAdapter = CommentActivity.this.commentAdapter;
            if (commentAdapter != null) {
                List<CommentDataBean> currentList = commentAdapter.getCurrentList();
                arrayList.addAll(currentList);
            }
            List<CommentDataBean> list = CommentActivity.this.commentItemDataBean;
            if (list != null) {
                arrayList.addAll(list);
            }
            CommentAdapter commentAdapter2 = CommentActivity.this.commentAdapter;
            if (commentAdapter2 != null) {
                commentAdapter2.submitList(arrayList);
            }
            // A null page or one with fewer than 10 items marks the footer as having no more data,
            // which stops further load-more calls. A page of exactly 10 leaves loading enabled.
            try {
                if (CommentActivity.this.commentItemDataBean != null) {
                    List list2 = CommentActivity.this.commentItemDataBean;
                    if (list2.size() >= 10) {
                        return;
                    }
                }
                ((SmartRefreshLayout) CommentActivity.this.findCachedViewById(R.id.commentRefreshLayout)).setNoMoreData(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Requests the page named by currentCommentPage for currentVideoId and delivers it to the
     * handler. The caller must set the page number first: onCreate relies on the initial 1, and
     * load-more increments it.
     */
    public final void loadComments() {
        // One timestamp feeds both the URL and the signature source, so the signed value matches
        // the query actually sent.
        long currentTimeMillis = System.currentTimeMillis();
        StringBuilder urlBuilder = RequestHelper.builderOfTwo("https://api.service.example/v2/", "comment?video_id=");
        urlBuilder.append(this.currentVideoId);
        urlBuilder.append("&page=");
        RequestHelper.appendIntTextLong(urlBuilder, this.currentCommentPage, "&t=", currentTimeMillis);
        String url = urlBuilder.append("&device_id=").append(this.deviceId).toString();
        // The signature source repeats the query parameters in key order device_id, page, t,
        // video_id. For example, it reads device_id=abc&page=2&t=123&video_id=v1 when the URL
        // carries the same values in a different order.
        StringBuilder signBuilder = RequestHelper.builderOf("device_id=");
        signBuilder.append(this.deviceId);
        signBuilder.append("&page=");
        RequestHelper.appendIntTextLong(signBuilder, this.currentCommentPage, "&t=", currentTimeMillis);
        String signSource = signBuilder.append("&video_id=").append(this.currentVideoId).toString();
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = RequestHelper.requestBuilderFor(url);
        // The token header is computed from signSource, so any change to the URL parameters must
        // be mirrored in the signature builder or the two will disagree.
        String token = RequestHelper.generateToken(signSource, "GenerateToken.getToken(token)", "token", "name", "value");
        Call call = RequestHelper.newCallWithHeader(requestBuilder, "token", token, requestBuilder, client);
        // OkHttp invokes these methods on a background thread, which is why neither one touches
        // views directly.
        Callback callback = new Callback() {
            @Override
            public void onResponse(Call call2, Response response) {
                Gson gson = new Gson();
                try {
                    ResponseBody body = response.body();
                    // The envelope's data field is decrypted with the public key. The plaintext is
                    // then wrapped as the data member of an object so Gson can read it as a
                    // CommentItem list.
                    UnEncodeModel unEncodeModel = (UnEncodeModel) gson.fromJson(body.string(), UnEncodeModel.class);
                    String byPublicKey = RSAUtils.decryptByPublicKey(unEncodeModel.getData(),
                            RSAUtils.PUBLIC_KEY);
                    CommentItem commentItem = (CommentItem) gson.fromJson("{data:" + byPublicKey + "}", CommentItem.class);
                    // The field must be assigned before the message is sent, because the handler
                    // reads it when 291 arrives. Any exception in parsing or decrypting is printed
                    // and handled as a network failure.
                    CommentActivity.this.commentItemDataBean = commentItem.getData();
                    CommentActivity.this.handle.sendEmptyMessage(291);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(call2, new IOException(e));
                }
            }

            @Override
            public void onFailure(Call call2, IOException e) {
                Log.d("CommentDialog", "onFailure: ");
                // A failed page is asked again on the next load-more, and the footer stops.
                CommentActivity.this.handle.post(() -> {
                    CommentActivity.this.currentCommentPage--;
                    ((SmartRefreshLayout) CommentActivity.this.findCachedViewById(R.id.commentRefreshLayout)).finishLoadMore(false);
                });
            }
        };
        ((RealCall) call).enqueue(callback);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_comment);
        Window window = getWindow();
        // Adjusts the window flags and system UI visibility so the layout can draw under a status
        // bar whose color is set to 0.
        window.clearFlags(67108864);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(1280);
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(0);
        SmartRefreshLayout commentRefreshLayout = (SmartRefreshLayout) findCachedViewById(R.id.commentRefreshLayout);
        // A header or footer is installed only when the layout does not already have one.
        // Pull-to-refresh is then turned off, so only load-more at the bottom triggers requests.
        if (commentRefreshLayout.getRefreshHeader() == null) {
            ((SmartRefreshLayout) findCachedViewById(R.id.commentRefreshLayout)).setRefreshHeader(new ClassicsHeader(this, null));
        }
        SmartRefreshLayout commentRefreshLayout2 = (SmartRefreshLayout) findCachedViewById(R.id.commentRefreshLayout);
        if (commentRefreshLayout2.getRefreshFooter() == null) {
            ((SmartRefreshLayout) findCachedViewById(R.id.commentRefreshLayout)).setRefreshFooter(new ClassicsFooter(this, null));
        }
        ((SmartRefreshLayout) findCachedViewById(R.id.commentRefreshLayout)).setEnableRefresh(false);
        ((SmartRefreshLayout) findCachedViewById(R.id.commentRefreshLayout)).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public final void onLoadMore(RefreshLayout it) {
                CommentActivity commentActivity = CommentActivity.this;
                // After the initial page 1, the first load-more requests page 2. The counter is
                // increased before the call because loadComments reads it.
                int page = commentActivity.currentCommentPage;
                commentActivity.currentCommentPage = page + 1;
                commentActivity.loadComments();
            }
        });
        this.commentAdapter = new CommentAdapter(this, new CommentAdapter.CommentActionListener() {
            @Override
            public void onReplyClick(int position) {
                CommentAdapter commentAdapter2 = CommentActivity.this.commentAdapter;
                List<CommentDataBean> list;
                CommentDataBean commentDataBean;
                CommentUserInfo userInfo;
                String avatar;
                if (commentAdapter2 == null || (list = commentAdapter2.getCurrentList()) == null || (commentDataBean = list.get(position)) == null
                        || (userInfo = commentDataBean.getUserinfo()) == null || (avatar = userInfo.getHeadpic()) == null) {
                    avatar = "";
                }
                CommentAdapter commentAdapter3 = CommentActivity.this.commentAdapter;
                List<CommentDataBean> list2;
                CommentDataBean commentDataBean2;
                String commentId;
                if (commentAdapter3 == null || (list2 = commentAdapter3.getCurrentList()) == null || (commentDataBean2 = list2.get(position)) == null
                        || (commentId = commentDataBean2.getCommentId()) == null) {
                    commentId = "";
                }
                CommentAdapter commentAdapter4 = CommentActivity.this.commentAdapter;
                List<CommentDataBean> list3;
                CommentDataBean commentDataBean3;
                int replyCount;
                if (commentAdapter4 != null && (list3 = commentAdapter4.getCurrentList()) != null && (commentDataBean3 = list3.get(position)) != null) {
                    replyCount = commentDataBean3.getReplyNum();
                } else {
                    replyCount = 0;
                }
                CommentAdapter commentAdapter5 = CommentActivity.this.commentAdapter;
                List<CommentDataBean> list4;
                CommentDataBean commentDataBean4;
                CommentUserInfo userInfo2;
                String nickName;
                if (commentAdapter5 == null || (list4 = commentAdapter5.getCurrentList()) == null || (commentDataBean4 = list4.get(position)) == null
                        || (userInfo2 = commentDataBean4.getUserinfo()) == null || (nickName = userInfo2.getNickname()) == null) {
                    nickName = "";
                }
                CommentAdapter commentAdapter6 = CommentActivity.this.commentAdapter;
                List<CommentDataBean> list5;
                CommentDataBean commentDataBean5;
                String content;
                if (commentAdapter6 == null || (list5 = commentAdapter6.getCurrentList()) == null || (commentDataBean5 = list5.get(position)) == null
                        || (content = commentDataBean5.getContent()) == null) {
                    content = "";
                }
                CommentAdapter commentAdapter7 = CommentActivity.this.commentAdapter;
                List<CommentDataBean> list6;
                CommentDataBean commentDataBean6;
                int likeStatus;
                if (commentAdapter7 != null && (list6 = commentAdapter7.getCurrentList()) != null && (commentDataBean6 = list6.get(position)) != null) {
                    likeStatus = commentDataBean6.getIsLike();
                } else {
                    likeStatus = 0;
                }
                CommentAdapter commentAdapter8 = CommentActivity.this.commentAdapter;
                List<CommentDataBean> list7;
                CommentDataBean commentDataBean7;
                int likeCount;
                if (commentAdapter8 != null && (list7 = commentAdapter8.getCurrentList()) != null && (commentDataBean7 = list7.get(position)) != null) {
                    likeCount = commentDataBean7.getLikes();
                } else {
                    likeCount = 0;
                }
                // Each reply tap replaces the stored window with a new one anchored below the
                // container view.
                CommentActivity.this.commentReplyWindow = new CommentReplyWindow(CommentActivity.this, avatar, commentId, replyCount, nickName, content, likeStatus, likeCount);
                CommentReplyWindow commentReplyWindow = CommentActivity.this.commentReplyWindow;
                if (commentReplyWindow != null) {
                    commentReplyWindow.showAsDropDown((RelativeLayout) CommentActivity.this.findCachedViewById(R.id.container));
                }
            }

            @Override
            public void onLikeClick(int position, ImageView imageView, TextView textView) {
                CommentDataBean commentDataBean;
                List<CommentDataBean> list;
                CommentDataBean commentDataBean2;
                List<CommentDataBean> list2;
                List<CommentDataBean> list3;
                CommentDataBean commentDataBean3;
                Integer likeCount;
                CommentAdapter commentAdapter2 = CommentActivity.this.commentAdapter;
                // Stays null only when the item's like count could not be read, which leaves
                // nothing to increment.
                Integer newLikes = null;
                if (commentAdapter2 != null && (list3 = commentAdapter2.getCurrentList()) != null && (commentDataBean3 = list3.get(position)) != null) {
                    likeCount = commentDataBean3.getLikes();
                } else {
                    likeCount = null;
                }
                CommentAdapter commentAdapter5 = CommentActivity.this.commentAdapter;
                // The else branch runs both when the item is already liked and when the item
                // cannot be read at all.
                if (commentAdapter5 != null && (list = commentAdapter5.getCurrentList()) != null && (commentDataBean = list.get(position)) != null && commentDataBean.getIsLike() == 0) {
                    CommentAdapter commentAdapter6 = CommentActivity.this.commentAdapter;
                    if (commentAdapter6 != null) {
                        List<CommentDataBean> list4 = commentAdapter6.getCurrentList();
                        if (list4 != null) {
                            CommentDataBean commentDataBean7 = list4.get(position);
                            if (commentDataBean7 != null) {
                                String commentId = commentDataBean7.getCommentId();
                                if (commentId != null) {
                                    // The report is sent only when a comment id exists; the local
                                    // icon and state change happens either way.
                                    new AdReporter().likeComment(true, CommentActivity.this.deviceId, commentId);
                                }
                            }
                        }
                    }
                    imageView.setImageResource(R.mipmap.icon_feed_dz1);
                    CommentAdapter commentAdapter7 = CommentActivity.this.commentAdapter;
                    if (commentAdapter7 != null) {
                        List<CommentDataBean> list5 = commentAdapter7.getCurrentList();
                        if (list5 != null) {
                            CommentDataBean commentDataBean8 = list5.get(position);
                            if (commentDataBean8 != null) {
                                commentDataBean8.setIsLike(1);
                            }
                        }
                    }
                    if (likeCount != null) {
                        newLikes = Integer.valueOf(likeCount.intValue() + 1);
                    }
                } else {
                    CommentAdapter commentAdapter8 = CommentActivity.this.commentAdapter;
                    if (commentAdapter8 != null) {
                        List<CommentDataBean> list6 = commentAdapter8.getCurrentList();
                        if (list6 != null) {
                            CommentDataBean commentDataBean9 = list6.get(position);
                            if (commentDataBean9 != null) {
                                String commentId = commentDataBean9.getCommentId();
                                if (commentId != null) {
                                    new AdReporter().likeComment(false, CommentActivity.this.deviceId, commentId);
                                }
                            }
                        }
                    }
                    CommentAdapter commentAdapter9 = CommentActivity.this.commentAdapter;
                    if (commentAdapter9 != null) {
                        List<CommentDataBean> list7 = commentAdapter9.getCurrentList();
                        if (list7 != null) {
                            CommentDataBean commentDataBean10 = list7.get(position);
                            if (commentDataBean10 != null) {
                                commentDataBean10.setIsLike(0);
                            }
                        }
                    }
                    imageView.setImageResource(R.mipmap.icon_dz_feed);
                    if (likeCount != null) {
                        newLikes = Integer.valueOf(likeCount.intValue() - 1);
                    }
                }
                CommentAdapter commentAdapter10 = CommentActivity.this.commentAdapter;
                if (!(commentAdapter10 == null || (list2 = commentAdapter10.getCurrentList()) == null || (commentDataBean2 = list2.get(position)) == null)) {
                    Objects.requireNonNull(newLikes);
                    commentDataBean2.setLikes(newLikes);
                }
                textView.setText(String.valueOf(newLikes));
            }

            @Override
            public void onAvatarClick(int position) {
                CommentDataBean commentDataBean;
                List<CommentDataBean> list;
                CommentUserInfo userInfo;
                CommentAdapter commentAdapter2 = CommentActivity.this.commentAdapter;
                CommentUserInfo commentUserInfo = null;
                if (!(commentAdapter2 == null || (list = commentAdapter2.getCurrentList()) == null || (commentDataBean = list.get(position)) == null || (userInfo = commentDataBean.getUserinfo()) == null)) {
                    commentUserInfo = userInfo;
                }
                Intent intent = new Intent(CommentActivity.this, PersonalActivity.class);
                intent.putExtra("avatar", commentUserInfo != null ? commentUserInfo.getHeadpic() : null);
                intent.putExtra("gender", commentUserInfo != null ? Integer.valueOf(commentUserInfo.getSex()) : null);
                intent.putExtra("nickName", commentUserInfo != null ? commentUserInfo.getNickname() : null);
                intent.putExtra("authorId", commentUserInfo != null ? commentUserInfo.getAuthorId() : null);
                intent.putExtra("masterId", commentUserInfo != null ? commentUserInfo.getMasterId() : null);
                CommentActivity.this.startActivity(intent);
            }
        });
        RecyclerView commentRecyclerView = (RecyclerView) findCachedViewById(R.id.commentRecyclerView);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerView commentRecyclerView2 = (RecyclerView) findCachedViewById(R.id.commentRecyclerView);
        commentRecyclerView2.setAdapter(this.commentAdapter);
        // Absent extras become empty strings, so a launch without videoId still requests comments
        // with an empty video_id.
        String videoIdExtra = getIntent().getStringExtra("videoId");
        if (videoIdExtra == null) {
            videoIdExtra = "";
        }
        this.currentVideoId = videoIdExtra;
        String videoUrlExtra = getIntent().getStringExtra("videoUrl");
        if (videoUrlExtra == null) {
            videoUrlExtra = "";
        }
        this.currentVideoUrl = videoUrlExtra;
        Intent intent = getIntent();
        String nickNameExtra = intent != null ? intent.getStringExtra("nickName") : null;
        if (nickNameExtra == null) {
            nickNameExtra = "";
        }
        this.nickname = nickNameExtra;
        Intent intent2 = getIntent();
        String avatarExtra = intent2 != null ? intent2.getStringExtra("avatar") : null;
        if (avatarExtra == null) {
            avatarExtra = "";
        }
        this.headpic = avatarExtra;
        Intent intent3 = getIntent();
        String videoTitleExtra = intent3 != null ? intent3.getStringExtra("videoTitle") : null;
        this.videoTitle = videoTitleExtra != null ? videoTitleExtra : "";
        // The device id sent in every request is the lowercase MD5 of the OAID value, not the raw
        // value.
        String hashedDeviceId = MD5Util.MD5LowerCase(OAIDUtil.getOaid(this));
        this.deviceId = hashedDeviceId;
        String channelName = ManifestValueUtil.getChannelName(this);
        this.channel = channelName;
        String applicationName = AppInfoUtils.getAppName(this);
        this.appName = applicationName;
        // The header avatar is loaded from the nickname's avatar extra, center-cropped and then
        // circle-cropped through the AppUtils helper.
        RequestBuilder avatarRequest = AppUtils.circleCrop(Glide.with(this).load(Uri.parse(this.headpic)).centerCrop());
        avatarRequest.into((ImageView) findCachedViewById(R.id.avatar));
        TextView nickName = (TextView) findCachedViewById(R.id.nickName);
        nickName.setText(this.nickname);
        TextView videoContent = (TextView) findCachedViewById(R.id.videoContent);
        videoContent.setText(this.videoTitle);
        ((ListVideoView) findCachedViewById(R.id.videoContainer)).setDefaultVideoHeight(200);
        this.controller = new VideoController();
        VideoController videoController = this.controller;
        ListVideoView videoContainer = (ListVideoView) findCachedViewById(R.id.videoContainer);
        videoController.setVideoView(videoContainer);
        // The controller's channelName is set to empty here instead of the channel read above.
        videoController.channelName = "";
        VideoController videoController2 = this.controller;
        if (videoController2 != null) {
            videoController2.playVideo(this.currentVideoUrl);
        }
        // The first comment page starts loading only after deviceId and currentVideoId have been
        // assigned above.
        loadComments();
        String deviceId = this.deviceId;
        String channel = this.channel;
        String appName = this.appName;
        long currentTimeMillis = System.currentTimeMillis();
        // The config URL carries device_id, an empty action, position 5, channel, appname and t.
        // The signature source lists the same keys in the order action, appname, channel,
        // device_id, position, t.
        StringBuilder urlBuilder = RequestHelper.builderOfFive("https://api.service.example/v2/", "config?device_id=", deviceId, "&action=", "");
        RequestHelper.appendFour(urlBuilder, "&position=", "5", "&channel=", channel);
        RequestHelper.appendThree(urlBuilder, "&appname=", appName, "&t=");
        String url = urlBuilder.append(currentTimeMillis).toString();
        StringBuilder signBuilder = RequestHelper.builderOfFive("action=", "", "&appname=", appName, "&channel=");
        RequestHelper.appendFour(signBuilder, channel, "&device_id=", deviceId, "&position=");
        String signSource = RequestHelper.appendAndBuild(signBuilder, "5", "&t=", currentTimeMillis);
        // Position "5" is saved before the request and cleared at the start of onResponse, and the
        // ad show and click events report the same position.
        AppUtils.saveChannel("5");
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = RequestHelper.requestBuilderFor(url);
        String token = RequestHelper.generateToken(signSource, "GenerateToken.getToken(token)", "token", "name", "value");
        Call call = RequestHelper.newCallWithHeader(requestBuilder, "token", token, requestBuilder, client);
        Callback callback = new Callback() {
            @Override
            public void onResponse(Call call2, Response response) {
                AppUtils.clearChannel("5");
                Gson gson = new Gson();
                try {
                    ResponseBody body = response.body();
                    UnEncodeModel unEncodeModel = (UnEncodeModel) gson.fromJson(body.string(), UnEncodeModel.class);
                    // A response code of 201 sets the ad layout's visibility without decrypting
                    // anything. It uses the same visibility change applied when no ad data
                    // arrives.
                    if (unEncodeModel.getCode() == 201) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                ConstraintLayout adLayout = (ConstraintLayout) CommentActivity.this.findCachedViewById(R.id.adLayout);
                                adLayout.setVisibility(8);
                            }
                        });
                        return;
                    }
                    String byPublicKey = RSAUtils.decryptByPublicKey(unEncodeModel.getData(),
                            RSAUtils.PUBLIC_KEY);
                    // adModel is assigned on the background thread before the runnable is queued,
                    // so the runnable sees the parsed value.
                    CommentActivity.this.adModel = (ADConfigBean) gson.fromJson("{data:" + byPublicKey + "}", ADConfigBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // The ad is rendered only when both adModel and its data are present;
                            // otherwise control falls through to the visibility change at the end.
                            if (CommentActivity.this.adModel != null) {
                                ADConfigBean aDConfigBean = CommentActivity.this.adModel;
                                if ((aDConfigBean != null ? aDConfigBean.data : null) != null) {
                                    ManifestValueUtil.getChannelName(CommentActivity.this.getApplication());
                                    String adid = CommentActivity.this.adModel.data.app.adid;
                                    CommentActivity.this.getApplication();
                                    // An adshow event is recorded with the ad id and position 5 as
                                    // soon as the ad card is filled.
                                    AppUtils.trackAdEvent("adshow", adid, "5");
                                    String title = CommentActivity.this.adModel.data.app.title;
                                    if (!TextUtils.isEmpty(title)) {
                                        // The {{appname}} placeholder in the title is replaced
                                        // with the app_name string resource, so "Try {{appname}}"
                                        // is shown with the app's own name substituted.
                                        if (title.contains("{{appname}}")) {
                                            String string = CommentActivity.this.getString(R.string.app_name);
                                            title = title.replace("{{appname}}", string);
                                        }
                                        TextView adTitle = (TextView) CommentActivity.this.findCachedViewById(R.id.adTitle);
                                        adTitle.setText(title);
                                    }
                                    // A local_icon value of 1 shows the bundled drawable; any
                                    // other value loads the icon URL through Glide, tied to the
                                    // application context.
                                    if (CommentActivity.this.adModel.data.app.local_icon == 1) {
                                        ((ImageView) CommentActivity.this.findCachedViewById(R.id.adImage)).setImageResource(R.drawable.icon_tiktok);
                                    } else {
                                        RequestManager requestManager = Glide.with(CommentActivity.this.getApplication());
                                        requestManager.load(Uri.parse(CommentActivity.this.adModel.data.app.icon)).centerCrop()
                                                .into((ImageView) CommentActivity.this.findCachedViewById(R.id.adImage));
                                    }
                                    if (!TextUtils.isEmpty(CommentActivity.this.adModel.data.app.desc)) {
                                        TextView adContent = (TextView) CommentActivity.this.findCachedViewById(R.id.adContent);
                                        adContent.setText(CommentActivity.this.adModel.data.app.desc);
                                    }
                                    ((ConstraintLayout) CommentActivity.this.findCachedViewById(R.id.adLayout)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        @SensorsDataInstrumented
                                        public final void onClick(View view) {
                                            String appTitle;
                                            if (CommentActivity.this.adModel != null) {
                                                try {
                                                    ADConfigBean aDConfigBean = CommentActivity.this.adModel;
                                                    if (Objects.equals(aDConfigBean.data.app.target_type, "1")) {
                                                        Fragment landingFragment = new LandingFragment();
                                                        Bundle bundle = new Bundle();
                                                        ADConfigBean aDConfigBean2 = CommentActivity.this.adModel;
                                                        bundle.putString("appLogoUrl", aDConfigBean2.data.app.icon);
                                                        bundle.putString("coverImage", "");
                                                        ADConfigBean aDConfigBean3 = CommentActivity.this.adModel;
                                                        String title = aDConfigBean3.data.app.title;
                                                        if (title.contains("{{appname}}")) {
                                                            ADConfigBean aDConfigBean4 = CommentActivity.this.adModel;
                                                            String title2 = aDConfigBean4.data.app.title;
                                                            String string = CommentActivity.this.getString(R.string.app_name);
                                                            appTitle = title2.replace("{{appname}}", string);
                                                        } else {
                                                            ADConfigBean aDConfigBean5 = CommentActivity.this.adModel;
                                                            appTitle = aDConfigBean5.data.app.title;
                                                        }
                                                        bundle.putString("appName", appTitle);
                                                        ADConfigBean aDConfigBean6 = CommentActivity.this.adModel;
                                                        bundle.putString("appDescribe", aDConfigBean6.data.app.desc);
                                                        ADConfigBean aDConfigBean7 = CommentActivity.this.adModel;
                                                        bundle.putString("appDownloadUrl", aDConfigBean7.data.app.url);
                                                        ADConfigBean aDConfigBean8 = CommentActivity.this.adModel;
                                                        bundle.putString("appId", aDConfigBean8.data.app.app_id);
                                                        ADConfigBean aDConfigBean9 = CommentActivity.this.adModel;
                                                        bundle.putInt("localIcon", aDConfigBean9.data.app.local_icon);
                                                        bundle.putInt("width", 0);
                                                        bundle.putInt("height", 0);
                                                        landingFragment.setArguments(bundle);
                                                        FragmentManager fm = CommentActivity.this.getSupportFragmentManager();
                                                        Objects.requireNonNull(fm);
                                                        FragmentTransaction beginTransaction = fm.beginTransaction();
                                                        // The fragment is added with only a tag and no
                                                        // container id, so it is not placed into any view of
                                                        // this layout.
                                                        beginTransaction.add(landingFragment, "LandingFragment");
                                                        beginTransaction.commit();
                                                    } else {
                                                        Intent intent = new Intent();
                                                        intent.setAction("android.intent.action.VIEW");
                                                        ADConfigBean aDConfigBean10 = CommentActivity.this.adModel;
                                                        intent.setData(Uri.parse(aDConfigBean10.data.app.url));
                                                        CommentActivity.this.startActivity(intent);
                                                    }
                                                    ManifestValueUtil.getChannelName(CommentActivity.this);
                                                    ADConfigBean aDConfigBean11 = CommentActivity.this.adModel;
                                                    String adid = aDConfigBean11.data.app.adid;
                                                    AppUtils.trackAdEvent("adclick", adid, "5");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                        }
                                    });
                                    // Returning here skips the visibility change below, which only
                                    // runs when there is no ad data to show.
                                    return;
                                }
                            }
                            ConstraintLayout adLayout = (ConstraintLayout) CommentActivity.this.findCachedViewById(R.id.adLayout);
                            adLayout.setVisibility(8);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call2, IOException e) {
                // A failed config request is only logged, so the ad layout keeps whatever state
                // the XML gave it.
                Log.d("CommentDialog", "onFailure: ");
            }
        };
        ((RealCall) call).enqueue(callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoController videoController = this.controller;
        if (videoController != null && videoController != null) {
            // Stopping on destroy ends playback for good, while onPause and onResume only pause
            // and resume the same controller.
            videoController.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoController videoController = this.controller;
        if (videoController != null) {
            videoController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoController videoController = this.controller;
        if (videoController != null) {
            videoController.resume();
        }
    }

    /**
     * Looks a view up once and keeps it in viewCache. A null result is stored too, but because a
     * null entry reads back as a miss, the next call looks it up again.
     */
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View currentView = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (currentView == null) {
            currentView = findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), currentView);
        }
        return currentView;
    }
}
