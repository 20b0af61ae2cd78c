/*
 * Blurs bitmaps with the androidx RenderScript support library's blur intrinsic. The context and
 * script are created once and kept until release, while each init replaces the pair of allocations
 * to fit the new bitmap. blur copies pixels in, runs the script and copies the result out. A
 * creation failure is rethrown in debuggable apps; otherwise everything is released and init
 * reports false.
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

public class SupportRsBlur implements Blur {

    public RenderScript renderScript;
    public ScriptIntrinsicBlur blurScript;
    public Allocation inputAllocation;
    public Allocation outputAllocation;
    /**
     * Static, so the flag is looked up once per process and then reused by every instance.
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
                // A null flag, left when no context was given, counts as not debuggable.
                boolean isDebuggable = debuggable == Boolean.TRUE;
                if (isDebuggable) {
                    throw e;
                }
                // Clears a half-built state so renderScript is null again and a later init tries
                // creation anew.
                release();
                return false;
            }
        }
        blurScript.setRadius(radius);
        // An earlier init's allocations are freed before new ones replace them.
        if (inputAllocation != null) {
            inputAllocation.destroy();
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
        }
        inputAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // Same type as the input, so the output has the bitmap's width, height and pixel format.
        outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
        return true;
    }

    @Override
    public void blur(Bitmap bitmap, Bitmap output) {
        // Order matters: input pixels are copied before the script reads them, and the output is
        // filled before it is copied out.
        inputAllocation.copyFrom(bitmap);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(output);
    }

    @Override
    public void release() {
        // Each field is destroyed only when present and then nulled, so release is safe before
        // init or twice in a row.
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
