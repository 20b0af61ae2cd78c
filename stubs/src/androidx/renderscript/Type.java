// Stand-in for androidx.renderscript's Type: the width and height of an allocation.
package androidx.renderscript;

public class Type {
    private final int mX;
    private final int mY;

    Type(int x, int y) {
        mX = x;
        mY = y;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
