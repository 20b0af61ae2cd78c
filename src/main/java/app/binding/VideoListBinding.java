/*
 * Holds direct references to the views of a video list screen: a refreshable main list, a video
 * container with back button, author and date labels, an ad block and a refreshable comment list.
 * A subclass maps the inflated tree and passes every view to the constructor, which keeps
 * seventeen of them in final fields.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public abstract class VideoListBinding extends ViewDataBinding {

  @NonNull
  public final TextView adContent;

  @NonNull
  public final ImageView adImage;

  @NonNull
  public final ConstraintLayout adLayout;

  @NonNull
  public final TextView adTitle;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ImageView back;

  @NonNull
  public final RelativeLayout commentContainer;

  @NonNull
  public final RecyclerView commentRecyclerView;

  @NonNull
  public final SmartRefreshLayout commentRefreshLayout;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView nickName;

  @NonNull
  public final TextView noMoreData;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final FrameLayout videoContainer;

  @NonNull
  public final TextView videoContent;

  /**
   * Parameters are matched by position with the subclass's call, so their order must not change on
   * one side alone; divider, divider2, loadingLayout, noDataLayout, statusLayout and
   * videoInfoLayout are accepted without a field and stay reachable only through the view tree.
   */
  public VideoListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView adContent, ImageView adImage, ConstraintLayout adLayout, TextView adTitle,
      ImageView avatar, ImageView back, RelativeLayout commentContainer,
      RecyclerView commentRecyclerView, SmartRefreshLayout commentRefreshLayout,
      RelativeLayout container, TextView date, View divider, View divider2,
      LinearLayout loadingLayout, TextView nickName, LinearLayout noDataLayout, TextView noMoreData,
      RecyclerView recyclerView, SmartRefreshLayout refreshLayout, View statusLayout,
      FrameLayout videoContainer, TextView videoContent, ConstraintLayout videoInfoLayout) {
    // Base setup runs first, and every final field is then assigned exactly once.
    super(_bindingComponent, _root, _localFieldCount);
    this.adContent = adContent;
    this.adImage = adImage;
    this.adLayout = adLayout;
    this.adTitle = adTitle;
    this.avatar = avatar;
    this.back = back;
    this.commentContainer = commentContainer;
    this.commentRecyclerView = commentRecyclerView;
    this.commentRefreshLayout = commentRefreshLayout;
    this.container = container;
    this.date = date;
    this.nickName = nickName;
    this.noMoreData = noMoreData;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.videoContainer = videoContainer;
    this.videoContent = videoContent;
  }
}
