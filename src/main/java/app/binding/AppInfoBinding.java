/*
 * Holds direct references to the views of an app info screen, including a cover image, a score
 * label and a web view; a subclass maps the inflated tree and passes the views in, and the
 * constructor keeps twelve of them in final fields.
 */
package app.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class AppInfoBinding extends ViewDataBinding {

  @NonNull
  public final ImageView appLogo;

  @NonNull
  public final TextView appName;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView describe;

  @NonNull
  public final Button download;

  @NonNull
  public final TextView downloadProgress;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final TextView starNum;

  @NonNull
  public final TextView tvScore;

  @NonNull
  public final WebView webView;

  /**
   * Parameters arrive positionally from the subclass, so their order is part of the contract;
   * guideline and view are accepted but get no field.
   */
  public AppInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView appLogo, TextView appName, ImageView close, ImageView coverImage,
      TextView describe, Button download, TextView downloadProgress, Guideline guideline,
      ProgressBar progress, RatingBar ratingBar, TextView starNum, TextView tvScore, View view,
      WebView webView) {
    // Base setup runs first; each final field is then assigned exactly once.
    super(_bindingComponent, _root, _localFieldCount);
    this.appLogo = appLogo;
    this.appName = appName;
    this.close = close;
    this.coverImage = coverImage;
    this.describe = describe;
    this.download = download;
    this.downloadProgress = downloadProgress;
    this.progress = progress;
    this.ratingBar = ratingBar;
    this.starNum = starNum;
    this.tvScore = tvScore;
    this.webView = webView;
  }
}
