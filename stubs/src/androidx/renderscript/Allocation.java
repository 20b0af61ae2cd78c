// Stand-in for androidx.renderscript's Allocation: a width x height buffer of ARGB pixels copied
// to and from bitmaps of that size.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public static final int USAGE_SCRIPT = 1;

    public enum MipmapControl { MIPMAP_NONE }

    private final Type mType;
    int[] mPixels;

    private Allocation(Type type) {
        mType = type;
        mPixels = new int[type.getX() * type.getY()];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips,
            int usage) {
        // rs, mips and usage are ignored; the pixels always live in a Java int array.
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        allocation.copyFrom(bitmap);
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return mType;
    }

    public void copyFrom(Bitmap bitmap) {
        checkSize(bitmap);
        bitmap.getPixels(mPixels, 0, mType.getX(), 0, 0, mType.getX(), mType.getY());
    }

    public void copyTo(Bitmap bitmap) {
        checkSize(bitmap);
        bitmap.setPixels(mPixels, 0, mType.getX(), 0, 0, mType.getX(), mType.getY());
    }

    private void checkSize(Bitmap bitmap) {
        if (bitmap.getWidth() != mType.getX() || bitmap.getHeight() != mType.getY()) {
            throw new RSRuntimeException("Bitmap size does not match the allocation");
        }
    }

    public void destroy() {
        mPixels = null;
    }
}
