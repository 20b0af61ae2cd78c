/*
 * Shows a paged list of follow entries for the "masterId" passed in the intent, with
 * pull-to-refresh, load-more and follow or unfollow buttons on each row. Requests go through
 * VideoListViewModel.loadFollows, and every result arrives in one followLiveData observer, which
 * uses currentPage and isRefresh to decide whether to replace the list, append to it or roll the
 * page number back. The refresh and load-more listeners set those fields before each request, so
 * they must change only in step with it. Views are looked up through findCachedViewById, which
 * works only after setContentView.
 */
package com.syrerix.videobilibiliplayer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.syrerix.videobilibiliplayer.model.FollowDataBean;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sp.video.R;
import com.wang.avi.AVLoadingIndicatorView;

import com.syrerix.videobilibiliplayer.utils.OAIDUtil;
import app.download.VideoListViewModel;
import app.feed.FollowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import com.syrerix.videobilibiliplayer.utils.MD5Util;

/**
 * Title: FollowActivity <p>
 * Description: 关注界面 <p>
 */
public final class FollowActivity extends AppCompatActivity {
    private VideoListViewModel viewModel;
    private FollowAdapter adapter;
    /**
     * The device's OAID passed through MD5Util.MD5LowerCase, sent with every list request and
     * every follow toggle.
     */
    private String deviceId = "";
    /**
     * Read from the intent and never null: a missing extra becomes the empty string before any
     * request is sent.
     */
    private String masterId = "";
    /**
     * The 1-based page of the latest request, which the observer reads to tell a first page from a
     * later one.
     */
    private int currentPage = 1;
    /** The last page shown when a refresh starts, to go back to if the refresh fails. */
    private int pageBeforeRefresh = 1;
    /**
     * True from a pull-to-refresh until its result arrives, so the observer replaces the list
     * instead of appending to it.
     */
    private boolean isRefresh;
    private boolean isLoadMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_follow);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = window.getDecorView();
        // The layout flags let content draw under the status bar, which the transparent color
        // below then shows through.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= 23) {
            View decor = getWindow().getDecorView();
            int ui = decor.getSystemUiVisibility();
            ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;//设置状态栏中字体和图标为深色，需要 android6.0以上
            // The visibility flags are written only when the light-status-bar bit is not already
            // set.
            if (decor.getSystemUiVisibility() != ui) {
                decor.setSystemUiVisibility(ui);
            }
        }
        //创建并绑定视图模型
        viewModel = new ViewModelProvider.AndroidViewModelFactory(getApplication()).create(VideoListViewModel.class);
        //绑定视图层
        viewModel.followLiveData.observe(this, follows -> {
                    ((AVLoadingIndicatorView) findCachedViewById(R.id.loadingLayout)).hide();
                    // A null result or an empty first page shows the empty-data layout; any other
                    // result hides it.
                    if (follows == null || (follows.isEmpty() && currentPage == 1)) {
                        LinearLayout noDataLayout = (LinearLayout) findCachedViewById(R.id.noDataLayout);
                        noDataLayout.setVisibility(View.VISIBLE);
                        // A failed request stops the indicators. A failed refresh goes back to the last page
                        // still shown, and a failed load-more asks for the same page next time.
                        if (follows == null) {
                            ((SmartRefreshLayout) findCachedViewById(R.id.refreshLayout)).finishRefresh(false);
                            ((SmartRefreshLayout) findCachedViewById(R.id.refreshLayout)).finishLoadMore(false);
                            // For example, on page 3 a refresh sets page 1; if it fails,
                            // currentPage goes back to 3. A load-more from page 2 asks for 3; if
                            // it fails, currentPage drops to 2.
                            if (isRefresh) {
                                currentPage = pageBeforeRefresh;
                            } else if (currentPage > 1) {
                                currentPage--;
                            }
                            isRefresh = false;
                        }
                    } else {
                        // An empty list past page 1 also lands here: nothing is appended, and
                        // because its size of 0 is under 10 the footer is marked as having no more
                        // data.
                        LinearLayout noDataLayout = (LinearLayout) findCachedViewById(R.id.noDataLayout);
                        noDataLayout.setVisibility(View.GONE);
                        // A page with fewer than 10 entries is taken as the last one.
                        if (follows.size() < 10) {
                            ((SmartRefreshLayout) findCachedViewById(R.id.refreshLayout)).setNoMoreData(true);
                        }
                        if (isRefresh) {
                            ((SmartRefreshLayout) findCachedViewById(R.id.refreshLayout)).finishRefresh();
                            if (adapter != null) {
                                // A refresh result holds only page 1, so it replaces everything
                                // shown.
                                adapter.submitList(follows);
                            }
                            isRefresh = false;
                        } else {
                            ((SmartRefreshLayout) findCachedViewById(R.id.refreshLayout)).finishLoadMore(true);
                            // A load-more builds a new list of the items already shown followed by
                            // the new page, and submits that.
                            ArrayList<FollowDataBean> newList = new ArrayList<>();
                            if (adapter != null) {
                                List<FollowDataBean> currentList = adapter.getCurrentList();
                                newList.addAll(currentList);
                            }
                            newList.addAll(follows);
                            if (adapter != null) {
                                adapter.submitList(newList);
                            }
                        }

                    }
                }
        );
        //获取oaid
        deviceId = MD5Util.MD5LowerCase(OAIDUtil.getOaid(this));
        //获取masterId
        masterId = getIntent().getStringExtra("masterId");
        // Keeps every loadFollows call free of a null masterId.
        if (masterId == null) {
            masterId = "";
        }
        ((Toolbar) findCachedViewById(R.id.toolbar)).setTitle("");
        TextView spinner = (TextView) findCachedViewById(R.id.spinner);
        // The same "event" extra is also read again for the first argument of each loadFollows
        // call.
        spinner.setText(getIntent().getStringExtra("event"));
        //使用Toolbar替换默认的ActionBar,监听并响应Toolbar控件上的事件
        Toolbar toolbar = (Toolbar) findCachedViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        ((SmartRefreshLayout) findCachedViewById(R.id.refreshLayout)).setRefreshHeader(new ClassicsHeader(this, null));
        ((SmartRefreshLayout) findCachedViewById(R.id.refreshLayout)).setRefreshFooter(new ClassicsFooter(this, null));
        ((SmartRefreshLayout) findCachedViewById(R.id.refreshLayout)).setOnRefreshListener(it -> {
            // Saves the shown page before resetting to page 1, so the observer can restore it if
            // the refresh fails.
            isRefresh = true;
            pageBeforeRefresh = currentPage;
            currentPage = 1;
            if (viewModel != null) {
                viewModel.loadFollows(getIntent().getStringExtra("event"), masterId, currentPage, deviceId);
            }
        });
        ((SmartRefreshLayout) findCachedViewById(R.id.refreshLayout)).setOnLoadMoreListener(it -> {
            // The page is bumped before the request; the observer lowers it again if the result is
            // null.
            currentPage++;
            if (viewModel != null) {
                viewModel.loadFollows(getIntent().getStringExtra("event"), masterId, currentPage, deviceId);
            }
        });
        //创建适配器并绑定数据
        adapter = new FollowAdapter(new FollowAdapter.FollowActionListener() {
            @Override
            public void onAvatarClick(int position) {
                if (adapter != null) {
                    // The tapped row's fields from the adapter's current list become extras for
                    // the profile screen.
                    startActivity(new Intent(getApplicationContext(), PersonalActivity.class)
                            .putExtra("avatar", adapter.getCurrentList().get(position).getHeadpic())
                            .putExtra("gender", adapter.getCurrentList().get(position).getSex())
                            .putExtra("nickName", adapter.getCurrentList().get(position).getNickname())
                            .putExtra("authorId", adapter.getCurrentList().get(position).getAuthorId())
                            .putExtra("masterId", adapter.getCurrentList().get(position).getMasterId()));
                }
            }

            @Override
            public void onFollowClick(int position, CheckBox checkBox) {
                // Any missing adapter, list or row, or a follow flag other than 1, counts as not
                // followed and sends a follow request.
                if (adapter == null || adapter.getCurrentList() == null || adapter.getCurrentList().get(position) == null || adapter.getCurrentList().get(position).getIsFollow() != 1) {
                    if (viewModel != null) {
                        // The masterId is null when the row cannot be found.
                        viewModel.toggleFollow(true, deviceId, (adapter != null && adapter.getCurrentList() != null && adapter.getCurrentList().get(position) != null) ? adapter.getCurrentList().get(position).getMasterId() : null);
                    }
                    if (adapter != null) {
                        List<FollowDataBean> currentList = adapter.getCurrentList();
                        if (currentList != null && currentList.get(position) != null) {
                            // The row's flag is changed in place, without submitting a new list,
                            // so the next tap on this row takes the unfollow path.
                            currentList.get(position).setIsFollow(1);
                        }
                    }
                } else {
                    //alertDialog
                    checkBox.setChecked(true);
                    // Because the box is checked again just above, it keeps showing "followed"
                    // while the dialog asks whether to unfollow.
                    AlertDialog.Builder builder = new AlertDialog.Builder(FollowActivity.this);
                    builder.setMessage("是否取消关注该用户？");
                    builder.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                        if (viewModel != null) {
                            // Only the confirm button sends the unfollow request, unchecks the
                            // box, relabels it and clears the row's flag.
                            viewModel.toggleFollow(false, deviceId, (adapter != null && adapter.getCurrentList() != null && adapter.getCurrentList().get(position) != null) ? adapter.getCurrentList().get(position).getMasterId() : null);
                        }
                        checkBox.setChecked(false);
                        checkBox.setText("关注");
                        if (adapter != null) {
                            List<FollowDataBean> currentList = adapter.getCurrentList();
                            if (currentList != null) {
                                FollowDataBean followDataBean = currentList.get(position);
                                if (followDataBean != null) {
                                    followDataBean.setIsFollow(0);
                                }
                            }
                        }
                        dialog.dismiss();
                    });
                    // Cancel only closes the dialog, leaving the box checked and the row's flag at
                    // 1.
                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    // getButton returns the dialog's buttons only once it is shown, so the colors
                    // are set after show().
                    AlertDialog dialog = builder.create();
                    //显示AlertDialog对象
                    dialog.show();
                    //调整按钮颜色
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.pink));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black3));
                }
            }

        });
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // With change animations off, a row that changes is redrawn in place instead of
        // cross-fading.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator
        ) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        //显示加载动画
        ((AVLoadingIndicatorView) findCachedViewById(R.id.loadingLayout)).show();
        //加载首批数据
        if (viewModel != null) {
            // The first request uses page 1, and its result hides the loading indicator shown just
            // above.
            viewModel.loadFollows(getIntent().getStringExtra("event"), masterId, currentPage, deviceId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps a view id to the view found for it, filled lazily by findCachedViewById.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view for viewId, calling findViewById only on a miss and storing the
     * result. A null lookup is stored too, but because get then returns null, the next call
     * searches again.
     */
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }
}
