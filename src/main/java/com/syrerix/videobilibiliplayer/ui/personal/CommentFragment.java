/*
 * Shows one user's comments, keyed by masterId, as a paged list. onCreateView builds the
 * VideoListViewModel and reads nickName, avatar, authorId and masterId from the arguments.
 * onViewCreated then wires the refresh layout, the adapter and an observer on commentLiveData, and
 * lazyLoad requests the first page. Each pull to load more raises currentPage before calling
 * loadComments, and each batch the observer receives is added to the end of the adapter's list,
 * except an empty first page, which shows noDataLayout instead. Tapping a row opens
 * CommentActivity for that row's video, and views are fetched through findViewCached, whose map is
 * cleared when the view is destroyed.
 */
package com.syrerix.videobilibiliplayer.ui.personal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.PersonalCommentAdapter;
import com.syrerix.videobilibiliplayer.model.PersonCommentDataBean;
import com.syrerix.videobilibiliplayer.model.PersonCommentVideoInfo;
import com.syrerix.videobilibiliplayer.ui.CommentActivity;
import com.syrerix.videobilibiliplayer.ui.fragment.KLazyFragment;
import app.download.VideoListViewModel;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.sp.video.R;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.syrerix.videobilibiliplayer.utils.MD5Util;
import com.syrerix.videobilibiliplayer.utils.AppInfoUtils;
import com.syrerix.videobilibiliplayer.utils.OAIDUtil;
import com.syrerix.videobilibiliplayer.utils.ManifestValueUtil;

public final class CommentFragment extends KLazyFragment {
    /**
     * The four fields below are filled from the arguments in onCreateView and become an empty
     * string when the bundle or the key is missing.
     */
    private String nickname = "";
    private String headpic = "";
    private String author_id = "";
    private String masterId = "";
    private PersonalCommentAdapter adapter;
    private VideoListViewModel viewModel;
    private LinearLayoutManager layoutManager;
    /**
     * The page last requested starts at 1 and only grows, by one for each load-more.
     */
    private int currentPage = 1;
    private boolean isLoadMore;
    private String deviceId = "";
    private String channel = "";
    private String appName = "";

    /**
     * Maps a view id to the View found under getView(); findViewCached creates it on first use.
     */
    private HashMap viewCache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The spinner shows until the first batch arrives, and the observer then hides it.
        LinearLayout loadingLayout = (LinearLayout) findViewCached(com.syrerix.videobilibiliplayer.R.id.loadingLayout);
        loadingLayout.setVisibility(View.VISIBLE);
        ((SmartRefreshLayout) findViewCached(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).setRefreshHeader(new ClassicsHeader(requireContext(), null));
        ((SmartRefreshLayout) findViewCached(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).setRefreshFooter(new ClassicsFooter(requireContext(), null));
        ((SmartRefreshLayout) findViewCached(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).setEnableAutoLoadMore(false);
        ((SmartRefreshLayout) findViewCached(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public final void onLoadMore(RefreshLayout it) {
                // The page number is raised before the request, so the first load-more after page
                // 1 asks for page 2.
                currentPage++;
                isLoadMore = true;
                VideoListViewModel commentViewModel = viewModel;
                commentViewModel.loadComments(masterId, currentPage);

            }
        });
        // headpic and nickname were set in onCreateView, which runs before this method, so the
        // adapter gets the argument values.
        String authorHeadpic = headpic;
        String authorNickname = nickname;
        Context requireContext = requireContext();
        adapter = new PersonalCommentAdapter(authorHeadpic, authorNickname, requireContext, new PersonalCommentAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Each of the three lookups below reads the same row. A position past the end of
                // getCurrentList throws, the catch prints it and CommentActivity is not started. A
                // row whose bean or video info is null sends null for that extra.
                try {
                    Intent intent = new Intent(requireActivity(), CommentActivity.class);
                    PersonalCommentAdapter firstAdapter = adapter;
                    List firstItems;
                    PersonCommentDataBean firstBean;
                    PersonCommentVideoInfo firstInfo;
                    String videoId;
                    if (firstAdapter != null && (firstItems = firstAdapter.getCurrentList()) != null
                            && (firstBean = (PersonCommentDataBean) firstItems.get(position)) != null
                            && (firstInfo = firstBean.getVideoinfo()) != null) {
                        videoId = firstInfo.getVideoId();
                    } else {
                        videoId = null;
                    }
                    intent.putExtra("videoId", videoId);
                    PersonalCommentAdapter secondAdapter = adapter;
                    List secondItems;
                    PersonCommentDataBean secondBean;
                    PersonCommentVideoInfo secondInfo;
                    String videoUrl;
                    if (secondAdapter != null && (secondItems = secondAdapter.getCurrentList()) != null
                            && (secondBean = (PersonCommentDataBean) secondItems.get(position)) != null
                            && (secondInfo = secondBean.getVideoinfo()) != null) {
                        videoUrl = secondInfo.getVideoUrl();
                    } else {
                        videoUrl = null;
                    }
                    intent.putExtra("videoUrl", videoUrl);
                    // The author's name and avatar come unchanged from the fragment's arguments,
                    // not from the tapped row.
                    intent.putExtra("nickName", nickname);
                    intent.putExtra("avatar", headpic);
                    String videoTitle = null;
                    PersonalCommentAdapter thirdAdapter = adapter;
                    if (thirdAdapter != null) {
                        List thirdItems = thirdAdapter.getCurrentList();
                        if (thirdItems != null) {
                            PersonCommentDataBean thirdBean = (PersonCommentDataBean) thirdItems.get(position);
                            if (thirdBean != null) {
                                PersonCommentVideoInfo thirdInfo = thirdBean.getVideoinfo();
                                if (thirdInfo != null) {
                                    videoTitle = thirdInfo.getTitle();
                                }
                            }
                        }
                    }
                    intent.putExtra("videoTitle", videoTitle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        layoutManager = new LinearLayoutManager(requireContext());
        RecyclerView recyclerView = (RecyclerView) findViewCached(com.syrerix.videobilibiliplayer.R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // viewModel was created in onCreateView, so it is already set here, and the checks only
        // guard against a null field or a null commentLiveData.
        VideoListViewModel commentViewModel = viewModel;
        if (commentViewModel != null) {
            LiveData liveData = commentViewModel.commentLiveData;
            if (liveData != null) {
                // The fragment itself is the lifecycle owner, so updates are delivered only while
                // it is at least started.
                liveData.observe(this, new Observer() {

                    @Override
                    public void onChanged(Object o) {
                        // The click handler later casts the elements of this list to
                        // PersonCommentDataBean.
                        List data = (List) o;
                        LinearLayout loadingLayout = (LinearLayout) findViewCached(com.syrerix.videobilibiliplayer.R.id.loadingLayout);
                        loadingLayout.setVisibility(View.GONE);
                        // An empty result hides the spinner. Only on page 1 does it show
                        // noDataLayout. An empty later page falls through, appends nothing and,
                        // since 0 < 10, passes true to setNoMoreData.
                        if (data.size() == 0 && currentPage == 1) {
                            LinearLayout linearLayout = (LinearLayout) findViewCached(com.syrerix.videobilibiliplayer.R.id.noDataLayout);
                            linearLayout.setVisibility(View.VISIBLE);
                        } else {
                            ((SmartRefreshLayout) findViewCached(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).finishLoadMore(true);
                            // A batch of fewer than 10 items passes true to setNoMoreData and a full batch
                            // passes false. For example, page 3 returning 7 items passes true.
                            if (data.size() < 10) {
                                ((SmartRefreshLayout) findViewCached(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).setNoMoreData(true);
                            } else {
                                ((SmartRefreshLayout) findViewCached(com.syrerix.videobilibiliplayer.R.id.refreshLayout)).setNoMoreData(false);
                            }
                            // The adapter gets a new list of old plus new items instead of having
                            // its own list changed in place. For example, 20 shown items and 10
                            // arrived give a 30-item list to submitList.
                            ArrayList arrayList = new ArrayList();
                            PersonalCommentAdapter currentAdapter = adapter;
                            if (currentAdapter != null) {
                                List list = currentAdapter.getCurrentList();
                                arrayList.addAll(list);
                            }
                            arrayList.addAll(data);
                            PersonalCommentAdapter updatedAdapter = adapter;
                            if (updatedAdapter != null) {
                                updatedAdapter.submitList(arrayList);
                            }
                        }
                    }
                });

            }
        }

    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void lazyLoad() {
        VideoListViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.loadComments(masterId, currentPage);
        }
    }

    public View findViewCached(int viewId) {
        // The map is made on first use, so a lookup works whenever a root view exists.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        // A miss, including a null stored earlier, triggers a fresh findViewById, and the result
        // is stored even when it is null. When the fragment has no view yet, null is returned and
        // nothing is stored.
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate;
        // requireActivity throws if the fragment is not attached to an activity.
        Activity activity = requireActivity();
        Application application = activity.getApplication();
        // Calling create on the factory makes a new VideoListViewModel each time instead of going
        // through a ViewModelStore, so each onCreateView gets its own model and its own
        // commentLiveData.
        viewModel = new ViewModelProvider.AndroidViewModelFactory(application).create(VideoListViewModel.class);
        String hashedOaid = MD5Util.MD5LowerCase(OAIDUtil.getOaid(getActivity()));
        deviceId = hashedOaid;
        String channelName = ManifestValueUtil.getChannelName(getActivity());
        channel = channelName;
        String name = AppInfoUtils.getAppName(getActivity());
        appName = name;
        Bundle arguments = getArguments();
        // Each argument falls back to an empty string, so none of these fields is null after this
        // method.
        String nickNameArg = arguments != null ? arguments.getString("nickName") : null;
        nickname = nickNameArg != null ? nickNameArg : "";
        Bundle avatarArguments = getArguments();
        String avatarArg = avatarArguments != null ? avatarArguments.getString("avatar") : null;
        headpic = avatarArg != null ? avatarArg : "";
        Bundle authorIdArguments = getArguments();
        String authorIdArg = authorIdArguments != null ? authorIdArguments.getString("authorId") : null;
        author_id = authorIdArg != null ? authorIdArg : "";
        String masterIdOrEmpty = "";
        Bundle masterIdArguments = getArguments();
        if (masterIdArguments != null) {
            String masterIdArg = masterIdArguments.getString("masterId");
            if (masterIdArg != null) {
                masterIdOrEmpty = masterIdArg;
            }
        }
        masterId = masterIdOrEmpty;
        // The layout is inflated without attaching it to the container, and the fragment attaches
        // the returned root itself.
        inflate = layoutInflater.inflate(R.layout.fragment_personal, viewGroup, false);
        return inflate;
    }
}
