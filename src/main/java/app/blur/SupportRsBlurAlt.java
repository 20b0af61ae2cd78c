/*
 * Blurs bitmaps through the androidx RenderScript support library's blur intrinsic, with the same
 * lifecycle as the other RenderScript blurs. init builds the context and script on the first call,
 * sets the radius, and replaces any input and output allocations with ones sized to the bitmap.
 * blur runs the script from input to output, and release tears everything down. When creation
 * throws, a debuggable app sees the exception, while any other app gets false with all fields
 * cleared.
 */
package app.blur;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import androidx.renderscript.RSRuntimeException;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

public class SupportRsBlurAlt implements Blur {

    public RenderScript renderScript;
    public ScriptIntrinsicBlur blurScript;
    public Allocation inputAllocation;
    public Allocation outputAllocation;
    /**
     * Null until a failed creation with a context reads the app's debuggable flag; after that the
     * cached value is reused.
     */
    public static Boolean debuggable = null;


    /**
     * Creates the script on first use and prepares allocations for the given bitmap.
     *
     * @param context  context
     * @param bitmap   bitmap
     * @param radius   radius
     */
    @Override
    public boolean init(Context context, Bitmap bitmap, float radius) {
        if (renderScript == null) {
            try {
                // Creation runs only while renderScript is null; release resets it so creation can
                // run again.
                renderScript = RenderScript.create(context);
                blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            } catch (RSRuntimeException e) {
                if (debuggable == null && context != null) {
                    debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                }
                // Identity comparison with Boolean.TRUE works for the boxed flag and yields false
                // while it is still null.
                boolean isDebuggable = debuggable == Boolean.TRUE;
                if (isDebuggable) {
                    throw e;
                }
                // Destroys whatever creation managed to build before the failure, leaving every
                // field null.
                release();
                return false;
            }
        }
        // The radius is reapplied on every init, even when the script already exists; the
        // intrinsic allows values above 0 and up to 25.
        blurScript.setRadius(radius);
        // An earlier init's allocations are freed before new ones replace them.
        if (inputAllocation != null) {
            inputAllocation.destroy();
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
        }
        inputAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        // Taking the input's type keeps the output at exactly the bitmap's dimensions and format.
        outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
        return true;
    }

    /**
     * Blurs bitmap into output.
     *
     * @param bitmap bitmap
     * @param output output
     */
    @Override
    public void blur(Bitmap bitmap, Bitmap output) {
        // Throws on null allocations if init failed or was never called; the bitmaps must match
        // the init bitmap in size.
        inputAllocation.copyFrom(bitmap);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(output);
    }

    @Override
    public void release() {
        // Frees allocations before the script and the context that created them.
        if (inputAllocation != null) {
            inputAllocation.destroy();
            inputAllocation = null;
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
        }
        if (blurScript != null) {
            blurScript.destroy();
            blurScript = null;
        }
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }
}
