/*
 * Holds direct references to the views of a content card (an image, text, and close and download
 * controls), kept in seven final fields filled from the subclass's mapped view tree.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ContentCardBinding extends ViewDataBinding {

  @NonNull
  public final ImageView appImage;

  @NonNull
  public final TextView appName;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView download;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ConstraintLayout parent;

  /**
   * Arguments come positionally from the subclass; cardView2 is accepted but gets no field.
   */
  public ContentCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView appImage, TextView appName, CardView cardView2, ImageView close, TextView content,
      TextView download, ImageView image, ConstraintLayout parent) {
    // Base setup runs before the final fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.appImage = appImage;
    this.appName = appName;
    this.close = close;
    this.content = content;
    this.download = download;
    this.image = image;
    this.parent = parent;
  }
}
