/*
 * Blur that never blurs: init always returns false, and blur and release do nothing.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;

public class NoopBlur implements Blur {
    @Override
    public boolean init(Context context, Bitmap bitmap, float radius) {
        return false;
    }

    @Override
    public void blur(Bitmap bitmap, Bitmap output) {
    }

    @Override
    public void release() {
    }
}
