/*
 * Shows one user's page from the intent extras and from VideoListViewModel. The header is filled
 * from extras at once and from loaded user info later, and the banner from the loaded ad. A
 * two-page pager holds PostFragment and CommentFragment. Only the post page plays video, so page
 * changes pause it and resume it only when it is selected. While a page's comment panel is open,
 * the header is hidden, swiping is off and Back closes the panel instead of the screen.
 */
package com.syrerix.videobilibiliplayer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.sp.video.R;
import com.syrerix.videobilibiliplayer.model.UserInfoDataBean;
import com.syrerix.videobilibiliplayer.ui.personal.CommentFragment;
import com.syrerix.videobilibiliplayer.ui.personal.PostFragment;
import com.syrerix.videobilibiliplayer.utils.MD5Util;
import com.syrerix.videobilibiliplayer.utils.OAIDUtil;
import com.syrerix.videobilibiliplayer.widget.MyViewPager;

import java.util.Arrays;

import app.adapter.TabPagerAdapter;
import app.download.VideoListViewModel;
import app.util.AppUtils;

/**
 * A user's page: the header (avatar, name, gender, follow, fan and like counts, the follow button), the
 * personal ad banner and the pages 0 uploads and 1 comments (the likes page, SupportFragment, is left out of
 * the build). Extras: avatar, gender (String or Integer), nickName, authorId, masterId, isSelf.
 */
public class PersonalActivity extends AppCompatActivity {

    private VideoListViewModel viewModel;
    private UserInfoDataBean userInfo;
    private String masterId;
    private String deviceId;
    private View appBarLayout;
    private MyViewPager viewPager;
    private PostFragment postFragment;
    /** The page whose comment panel is open, -1 for none. */
    private int commentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        Intent intent = getIntent();
        masterId = intent.getStringExtra("masterId");
        deviceId = MD5Util.MD5LowerCase(OAIDUtil.getOaid(this));
        // The factory's create makes a fresh view model that no ViewModelStore keeps, so each
        // onCreate, a rotation included, loads the data again.
        viewModel = new ViewModelProvider.AndroidViewModelFactory(getApplication()).create(VideoListViewModel.class);
        appBarLayout = findViewById(R.id.appBarLayout);
        viewPager = findViewById(R.id.viewPager);

        // String.valueOf turns a missing avatar into the text null, not into a null Uri.
        AppUtils.circleCrop(Glide.with(this).load(Uri.parse(String.valueOf(intent.getStringExtra("avatar")))))
                .into((ImageView) findViewById(R.id.avatar));
        ((TextView) findViewById(R.id.nickName)).setText(intent.getStringExtra("nickName"));
        // the main screen sends the stored sex as a String, the lists send the model's int
        Object gender = intent.getExtras() == null ? null : intent.getExtras().get("gender");
        ((TextView) findViewById(R.id.gender)).setText("1".equals(String.valueOf(gender)) ? "男" : "2".equals(String.valueOf(gender)) ? "女" : "");
        findViewById(R.id.back).setOnClickListener(v -> finish());

        CheckBox follow = findViewById(R.id.follow);
        follow.setVisibility(intent.getBooleanExtra("isSelf", false) ? View.GONE : View.VISIBLE);
        // By the time onClick runs, the CheckBox has already toggled, so isChecked is the new
        // state. The fan count then moves by one at once without waiting for the server, so 10
        // becomes 11 on follow.
        follow.setOnClickListener(v -> {
            viewModel.toggleFollow(follow.isChecked(), deviceId, masterId);
            if (userInfo != null) {
                userInfo.setFan(userInfo.getFan() + (follow.isChecked() ? 1 : -1));
                showUserInfo();
            }
        });
        findViewById(R.id.followLayout).setOnClickListener(v -> openFollows("关注"));
        findViewById(R.id.fanLayout).setOnClickListener(v -> openFollows("粉丝"));
        viewModel.userInfoLiveData.observe(this, info -> {
            userInfo = info;
            if (info != null) {
                // setChecked does not fire the click listener, so syncing from loaded info sends
                // no follow request.
                follow.setChecked(info.getIsFollow() == 1);
                showUserInfo();
            }
        });
        viewModel.personalAdLiveData.observe(this, ad -> {
            LinearLayout banner = findViewById(R.id.banner_container);
            // The banner is cleared on every update, so a null or imageless ad leaves it empty;
            // only the first image is shown.
            banner.removeAllViews();
            if (ad != null && ad.getImgs() != null && !ad.getImgs().isEmpty()) {
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                banner.addView(image);
                Glide.with(this).load(Uri.parse(ad.getImgs().get(0))).into(image);
            }
        });

        Bundle arguments = new Bundle();
        arguments.putString("nickName", intent.getStringExtra("nickName"));
        arguments.putString("avatar", intent.getStringExtra("avatar"));
        arguments.putString("authorId", intent.getStringExtra("authorId"));
        arguments.putString("masterId", masterId);
        postFragment = new PostFragment();
        CommentFragment commentFragment = new CommentFragment();
        // Both pages get the same Bundle object, not copies.
        for (Fragment page : Arrays.asList(postFragment, commentFragment)) {
            page.setArguments(arguments);
        }
        // With two pages, a limit of 1 keeps both fragments alive while either one is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
                Arrays.asList(postFragment, commentFragment), new String[]{"作品", "评论"}));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The post page pauses on every change and resumes only when it is the page
                // selected.
                pauseVideos();
                resumeVideo(position);
            }
        });

        // The observers above are already registered, so the results reach them when the loads
        // finish.
        viewModel.loadUserInfo(masterId, deviceId);
        viewModel.loadPersonalAd(deviceId);
    }

    /**
     * userInfo must be non-null here; both callers check it first.
     */
    private void showUserInfo() {
        ((TextView) findViewById(R.id.focusNum)).setText(String.valueOf(userInfo.getFollow()));
        ((TextView) findViewById(R.id.fanNum)).setText(String.valueOf(userInfo.getFan()));
        ((TextView) findViewById(R.id.like_num)).setText(String.valueOf(userInfo.getLike()));
    }

    private void openFollows(String event) {
        startActivity(new Intent(this, FollowActivity.class).putExtra("masterId", masterId).putExtra("event", event));
    }

    /** A page opened its comment panel: the header goes and the pages stop swiping. */
    public void setPageHasComment(int page) {
        commentPage = page;
        appBarLayout.setVisibility(View.GONE);
        viewPager.canScroll = false;
    }

    /** The page closed its comment panel. */
    public void resetPageComment(int page) {
        // The page argument is not read, so any call restores the header and swiping.
        commentPage = -1;
        appBarLayout.setVisibility(View.VISIBLE);
        viewPager.canScroll = true;
    }

    /** Back closes an open comment panel first. */
    @Override
    public void onBackPressed() {
        // Only the post page's panel is closed here. With the comment page's panel open, or with
        // no panel open, Back goes to the default handling.
        if (commentPage == 0) {
            postFragment.closeCommentPanel();
        } else {
            super.onBackPressed();
        }
    }

    private void pauseVideos() {
        postFragment.pauseVideo();
    }

    private void resumeVideo(int page) {
        if (page == 0) {
            postFragment.resumeVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return, the post page's video resumes only when that page is the one in front.
        resumeVideo(viewPager.getCurrentItem());
    }
}
