/*
 * Holds direct references to the views of an app card so callers reach them without lookups by id;
 * a subclass maps the inflated view tree and passes the views to the constructor, which keeps ten
 * of them in final fields.
 */
package app.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class AppCardBinding extends ViewDataBinding {

  @NonNull
  public final ImageView appLogo;

  @NonNull
  public final TextView appName;

  @NonNull
  public final ImageView close;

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
  public final WebView webView;

  /**
   * Subclasses pass every view positionally, so this parameter order must match theirs; bottom,
   * cardView and constraintLayout are accepted without being kept in a field.
   */
  public AppCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView appLogo, TextView appName, LinearLayout bottom, CardView cardView, ImageView close,
      ConstraintLayout constraintLayout, TextView describe, Button download,
      TextView downloadProgress, ProgressBar progress, RatingBar ratingBar, TextView starNum,
      WebView webView) {
    // Base setup runs first; each final field is then assigned exactly once.
    super(_bindingComponent, _root, _localFieldCount);
    this.appLogo = appLogo;
    this.appName = appName;
    this.close = close;
    this.describe = describe;
    this.download = download;
    this.downloadProgress = downloadProgress;
    this.progress = progress;
    this.ratingBar = ratingBar;
    this.starNum = starNum;
    this.webView = webView;
  }
}
