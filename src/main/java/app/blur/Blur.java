/*
 * Contract for blurring bitmaps: init once per bitmap size, blur repeatedly, then release.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;

public interface Blur {

boolean init(Context context, Bitmap bitmap, float radius);

void blur(Bitmap bitmap, Bitmap output);

void release();
}
