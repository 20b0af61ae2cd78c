/*
 * Builds a five-tab video feed screen: a ViewPager of feed fragments linked to a TabLayout, with a
 * profile button that opens PersonalActivity for the signed-in user. Tab changes and lifecycle
 * events go through pauseFragmentAt and resumeFragmentAt, so only the selected tab's video plays.
 * enterCommentMode and exitCommentMode flip isCommentShow, hide or show the tabs, lock or unlock
 * swiping and switch the status bar icon tone. onKeyDown reads isCommentShow and currentIndex to
 * decide what Back does: close the comment view in the current feed, or exit after a second press.
 */
package com.syrerix.videobilibiliplayer.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabPagerAdapter;
import app.download.AppPreferences;
import app.download.ToastHelper;

import com.google.android.material.tabs.TabLayout;
import com.syrerix.videobilibiliplayer.model.RegisterDataBean;
import com.syrerix.videobilibiliplayer.ui.fragment.FeedGxFragment;
import com.syrerix.videobilibiliplayer.ui.fragment.FeedXqFragment;
import com.syrerix.videobilibiliplayer.ui.fragment.FeedYsFragment;
import com.syrerix.videobilibiliplayer.ui.fragment.FeedYzFragment;
import com.syrerix.videobilibiliplayer.ui.fragment.VideoNewFragment;
import com.syrerix.videobilibiliplayer.widget.MinSpacingTabLayout;
import com.syrerix.videobilibiliplayer.widget.MyViewPager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sp.video.R;
import com.umeng.analytics.MobclickAgent;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户主界面.
 */
public class MainNewActivity extends BaseActivity {


    public static final int defaultTab = 0;
    private Fragment currentFragment = new Fragment();
    private List<Fragment> fragments = new ArrayList<>();

    private View mTvOneIndicator;
    private TextView mTvOneText;
    private TextView mTvThreeText;
    private TextView mTvFourText;
    private View mTvThree;
    private View mTvOne;
    private View mTvThreeIndicator;
    private View mTvFourIndicator;
    private View mTvFour;
    private ImageView personal;

    private MinSpacingTabLayout tabLayout;

    private VideoNewFragment videoNewFragment;
    private VideoNewFragment videoNewFragment1;
    private FeedYzFragment feedYzFragment;
    private FeedGxFragment feedGxFragment;
    private FeedXqFragment feedXqFragment;
    private FeedYsFragment feedYsFragment;
    private FragmentManager fragmentManager;

    private MyViewPager viewPager;
    private int currentIndex = 0;

    private List<Integer> mVideoTimes = new ArrayList<>();
    private TabPagerAdapter fragmentAdapter;
    private LinearLayout mainButton;
    // 退出的时间
    private long mExitTime = 0;
    /**
     * Tab titles, in the same order as the fragments list; the five entries also set the offscreen
     * page limit and match the switch cases 0 to 4.
     */
    private String[] title = {"推荐", "颜值", "搞笑", "新奇", "影视"};

    private Toast toast;
    /**
     * Set in onPause and cleared in onResume, so that playback is resumed only after a real pause.
     */
    private boolean isPaused = false; // 跟踪 Activity 是否处于暂停状态

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and screen recording of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_new_main);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        personal = findViewById(R.id.personal);
        mTvOneText= findViewById(R.id.tv_one_text);
        mTvThreeText= findViewById(R.id.tv_three_text);
        mTvFourText= findViewById(R.id.tv_four_text);
        // These casts require the layout's views to be those widget types, or a ClassCastException
        // is thrown while the screen is created.
        mTvThree= (LinearLayout) findViewById(R.id.tv_three);
        mTvOne= (LinearLayout) findViewById(R.id.tv_one);
        mTvFour= (LinearLayout) findViewById(R.id.tv_four);
        mTvThreeIndicator= (TextView) findViewById(R.id.tv_three_indicator);
        mTvOneIndicator= (TextView) findViewById(R.id.tv_one_indicator);
        mTvFourIndicator= findViewById(R.id.tv_four_indicator);
        mainButton = findViewById(R.id.main_button);


        // Kept for reference only; the adapter below gets its own manager call.
        fragmentManager = getSupportFragmentManager();
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 清除之前可能设置的半透明状态栏标志
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // 状态栏使用深色图标
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 内容布局稳定
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 内容布局扩展到全屏
        );
        // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, the transparent status bar color set on the
        // next line has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT); // 透明状态栏
        // These single instances are the ones given to the adapter and the ones that
        // pauseFragmentAt, resumeFragmentAt and onKeyDown call directly.
        videoNewFragment1 = new VideoNewFragment();
        feedYzFragment = new FeedYzFragment();
        feedGxFragment = new FeedGxFragment();
        feedXqFragment = new FeedXqFragment();
        feedYsFragment = new FeedYsFragment();
        // Reads the signed-in user's profile from shared preferences, using an empty string for
        // each missing key, and opens PersonalActivity with isSelf true.
        personal.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 从SharedPreferences加载真实数据
                AppPreferences preferences = AppPreferences.getInstance();
                String authId = preferences.sharedPreferences.getString("selfAuthorId", "");
                String masterId = preferences.sharedPreferences.getString("selfMasterId", "");
                String nickName = preferences.sharedPreferences.getString("selfNickName", "");
                String headPic = preferences.sharedPreferences.getString("selfAvatar", "");
                String sex = preferences.sharedPreferences.getString("selfGender", "");

                RegisterDataBean registerDataBean = new RegisterDataBean(authId, masterId, nickName, headPic, sex, 0L);
                
                Intent intent = new Intent(MainNewActivity.this, PersonalActivity.class);
                // nickName, avatar, gender, authorId, masterId
                intent.putExtra("avatar", registerDataBean.getHeadpic());
                intent.putExtra("gender", registerDataBean.getSex());
                intent.putExtra("nickName", registerDataBean.getNickname());
                intent.putExtra("authorId", registerDataBean.getAuthorId());
                intent.putExtra("masterId", registerDataBean.getMasterId());
                intent.putExtra("isSelf", true);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Order is significant: index 0 is the recommended feed and indexes 1 to 4 follow the
        // title array, matching every position switch in this class.
        fragments.add(videoNewFragment1);
        fragments.add(feedYzFragment);
        fragments.add(feedGxFragment);
        fragments.add(feedXqFragment);
        fragments.add(feedYsFragment);
        fragmentAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, title);

        viewPager.setAdapter(fragmentAdapter);

        // setupWithViewPager builds the tabs from the adapter's page titles, so the custom-view
        // loop below has to run after this call.
        tabLayout.setupWithViewPager(viewPager);

        // With 5 titles the limit is 4, so all five fragments stay created and the pause and
        // resume calls never reach a fragment whose view has been destroyed.
        viewPager.setOffscreenPageLimit(title.length - 1);


        personal.setImageResource(R.mipmap.icon_gr0);

        // Tab 0 is styled as selected here because the initial selection happens before the tab
        // listener is added and so never reaches onTabSelected.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab mTab = tabLayout.getTabAt(i);
            if (mTab != null) {
                // Inflating with a null parent means the root layout parameters from layout_tab
                // are not applied.
                View view = LayoutInflater.from(this).inflate(R.layout.layout_tab, null);
                TextView tabTextView = view.findViewById(R.id.tab_item_textview);

                tabTextView.setText(title[i]);
                if (i == 0) {
                    tabTextView.setTextSize(19f);
                    tabTextView.setTextColor(getResources().getColor(R.color.white));
                }

                mTab.setCustomView(view);
            }
        }

        // All three callbacks are empty; page changes are handled through the TabLayout listener
        // below.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

            // Pauses the tab being left; onTabSelected then resumes the new tab and pauses the
            // rest.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 暂停相应 Fragment 的视频
                pauseFragmentAt(tab.getPosition());

                final View customView = tab.getCustomView();
                if (customView != null) {
                    if (customView instanceof TextView) {

                    } else {

                    }
                }
            }

            @SensorsDataInstrumented
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // currentIndex tells onKeyDown which feed should close its comment view on Back.
                currentIndex = tab.getPosition();
                resumeFragmentAt(tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());
                final View customView = tab.getCustomView();
                if (customView != null) {
                    // Restyling only takes effect when the root of the inflated tab layout is
                    // itself a TextView.
                    if (customView instanceof TextView) {
                        TextView tabTextView = (TextView) customView;
                        tabTextView.setTextSize(19f);
                        tabTextView.setTextColor(ContextCompat.getColor(MainNewActivity.this, tab.getPosition() == 0 ? R.color.white : R.color.pink));
                    }
                }
                // The profile icon uses icon_gr0 on the recommended tab and icon_gr1 on every
                // other tab, matching the white or pink tab colors.
                personal.setImageResource(tab.getPosition() == 0 ? R.mipmap.icon_gr0 : R.mipmap.icon_gr1);

                // Fixed at 5, the length of the title array, and assumes getTabAt never returns
                // null. Example: selecting tab 2 sets it to 19sp pink, sets tabs 0, 1, 3 and 4 to
                // 15sp black3, and switches the icon to icon_gr1.
                for (int i = 0; i < 5; i++) {
                    if (tab.getPosition() != i) {
                        final View otherCustomView = tabLayout.getTabAt(i).getCustomView();
                        if (otherCustomView != null) {
                            if (otherCustomView instanceof TextView) {
                                TextView textView = (TextView) otherCustomView;
                                textView.setTextSize(15f);
                                textView.setTextColor(ContextCompat.getColor(MainNewActivity.this, tab.getPosition() == 0 ? R.color.color_08 : R.color.black3));

                            }
                        }
                    }
                }
                switch (tab.getPosition()) {
                    case 0:

                        break;
                    case 1:

                        break;
                    case 2:

                        break;

                    case 3:

                        break;
                    case 4:

                        break;
                }
                // A tabShow event is sent with no properties, and any exception is printed and
                // ignored so that analytics cannot break tab selection.
                try {
                    JSONObject jsonObject = new JSONObject();
                    SensorsDataAPI.sharedInstance().track("tabShow", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. In comment mode it goes to the current feed's clickBack;
        // position 0 has no case, so nothing happens there, and exceptions are swallowed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCommentShow) {
                try {
                    switch (currentIndex) {
                        case 1:
                            feedYzFragment.clickBack();
                            break;
                        case 2:
                            feedGxFragment.clickBack();
                            break;
                        case 3:
                            feedXqFragment.clickBack();
                            break;
                        case 4:
                            feedYsFragment.clickBack();
                            break;
                    }
                } catch (Exception e) {
                }
                return true;
            } else {
                // Double press to exit. Example: mExitTime starts at 0, so the first press shows
                // the toast and stores the time, say 10000; a press at 11500 gives a difference of
                // 1500, which is not above 2000, so the process exits.
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    new ToastHelper(this).show("再按一次退出程序");
                    mExitTime = System.currentTimeMillis();
                } else {

                    System.exit(0);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Written by enterCommentMode and exitCommentMode and read by onKeyDown.
     */
    private boolean isCommentShow = false;  // 存储评论框的显示状态

    // 当评论框显示时，隐藏 tabLayout
    public void enterCommentMode() {
        isCommentShow = true;
        tabLayout.setVisibility(View.GONE);  // 隐藏 tabLayout
        // canScroll is a flag on MyViewPager; false keeps the user from swiping to another feed
        // while comments are open.
        viewPager.canScroll = false; // 禁用 ViewPager 的滑动
        tabLayout.setEnabled(false);           // 禁用 TabLayout 的交互
        // Clearing the light flag makes the status bar icons light while comments are shown.
        setLightStatusBar(false);
    }

    // 当评论框隐藏时，显示 tabLayout
    public void exitCommentMode() {
        isCommentShow = false;
        tabLayout.setVisibility(View.VISIBLE);  // 显示 tabLayout
        viewPager.canScroll = true; // 启用 ViewPager 的滑动
        tabLayout.setEnabled(true);
        setLightStatusBar(true);
    }

    /**
     * Back is handled in onKeyDown; this empty override keeps any other Back dispatch from
     * finishing the activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true; // 标记为暂停状态
        MobclickAgent.onPause(this);
        // getSelectedTabPosition can return -1 when no tab is selected; no case matches -1, so
        // nothing is paused.
        int selectedTabPosition = tabLayout.getSelectedTabPosition();
        pauseFragmentAt(selectedTabPosition); // 暂停当前的视频播放
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // On the first onResume after onCreate, isPaused is still false, so no fragment is resumed
        // at startup.
        if (isPaused) { // 仅当从暂停状态返回时才恢复视频
            int selectedTabPosition = tabLayout.getSelectedTabPosition();
            resumeFragmentAt(selectedTabPosition); // 恢复视频播放
            isPaused = false; // 取消暂停标记
        }
    }

    /**
     * Delegates unchanged to the base implementation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    // 在页面改变或其他事件中暂停或恢复视频播放
    public final void pauseFragmentAt(int position) {
        // Any position outside 0 to 4 is ignored. The tab 1 feed pauses through pausePlayback,
        // while the others use pauseVideo.
        switch (position) {
            case 0:
                videoNewFragment1.pauseVideo();
                break;
            case 1:
                feedYzFragment.pausePlayback();
                break;
            case 2:
                feedGxFragment.pauseVideo();
                break;
            case 3:
                feedXqFragment.pauseVideo();
                break;
            case 4:
                feedYsFragment.pauseVideo();
                break;
        }
    }

    public final void resumeFragmentAt(int position) {
        // Resumes the chosen tab and explicitly pauses the other four, so at most one feed plays
        // after the call; tab 0 resumes through restartVideo.
        switch (position) {
            case 0:
                videoNewFragment1.restartVideo();
                feedYzFragment.pausePlayback();
                feedGxFragment.pauseVideo();
                feedXqFragment.pauseVideo();
                feedYsFragment.pauseVideo();
                break;
            case 1:
                videoNewFragment1.pauseVideo();
                feedYzFragment.resumePlayback();
                feedGxFragment.pauseVideo();
                feedXqFragment.pauseVideo();
                feedYsFragment.pauseVideo();
                break;
            case 2:
                videoNewFragment1.pauseVideo();
                feedYzFragment.pausePlayback();
                feedGxFragment.resumeVideo();
                feedXqFragment.pauseVideo();
                feedYsFragment.pauseVideo();
                break;
            case 3:
                videoNewFragment1.pauseVideo();
                feedYzFragment.pausePlayback();
                feedGxFragment.pauseVideo();
                feedXqFragment.resumeVideo();
                feedYsFragment.pauseVideo();
                break;
            case 4:
                videoNewFragment1.pauseVideo();
                feedYzFragment.pausePlayback();
                feedGxFragment.pauseVideo();
                feedXqFragment.pauseVideo();
                feedYsFragment.resumeVideo();
                break;
        }
    }

    public final void setLightStatusBar(boolean shouldBeLight) {
        // The light status bar flag exists only from API 23 (M), so earlier versions skip the
        // whole change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int systemUiVisibility = decorView.getSystemUiVisibility();
                if (shouldBeLight) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 状态栏使用深色图标
                } else {
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 状态栏使用浅色图标
                }

                // Writes back only when the light bit actually changed, which avoids needless
                // system UI updates.
                if (decorView.getSystemUiVisibility() != systemUiVisibility) { // 仅在值不同时设置
                    decorView.setSystemUiVisibility(systemUiVisibility);
                }
            }
        }
        // 对于小于M的版本，系统默认行为或应用主题会决定状态栏外观
    }
}
