/*
 * Blurs bitmaps with the framework RenderScript blur intrinsic. init creates the RenderScript
 * context and script only while renderScript is null, then swaps in an input allocation built from
 * the bitmap and an output allocation of the same type. blur sends pixels through those
 * allocations, and release destroys everything so the next init starts afresh. If creation fails,
 * a debuggable app gets the exception and any other app gets false.
 */
package app.blur;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * api17
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class PlatformRsBlur implements Blur {

    public RenderScript renderScript;
    public ScriptIntrinsicBlur blurScript;
    public Allocation inputAllocation;
    public Allocation outputAllocation;
    /**
     * Shared by all instances; set from the app's debuggable flag on the first failed creation
     * that has a context, and left null otherwise.
     */
    public static Boolean debuggable = null;


    @Override
    public boolean init(Context context, Bitmap bitmap, float radius) {
        if (renderScript == null) {
            try {
                renderScript = RenderScript.create(context);
                blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            } catch (RSRuntimeException e) {
                if (debuggable == null && context != null) {
                    debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                }
                // Comparing against Boolean.TRUE also turns a flag that is still null into false.
                boolean isDebuggable = debuggable == Boolean.TRUE;
                if (isDebuggable) {
                    throw e;
                }
                // RenderScript.create may have succeeded before the script failed; release
                // destroys and nulls it so the next init retries both.
                release();
                return false;
            }
        }

        // ScriptIntrinsicBlur accepts radii greater than 0 and up to 25.
        blurScript.setRadius(radius);
        // An earlier init's allocations are freed before new ones replace them.
        if (inputAllocation != null) {
            inputAllocation.destroy();
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
        }
        inputAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // Typing the output from the input makes both match the bitmap's size and pixel format.
        outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
        return true;
    }

    @Override
    public void blur(Bitmap bitmap, Bitmap output) {
        // init must have returned true, and bitmap and output must match the init bitmap in size
        // and config.
        inputAllocation.copyFrom(bitmap);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(output);
    }

    @Override
    public void release() {
        // Allocations go first, then the script, then the context that owns them; nulling each
        // field lets release run twice.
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
