// Stand-in for androidx.renderscript's ScriptIntrinsicBlur: blurs the input allocation into the
// output with a box blur of the given radius, one horizontal and one vertical pass.
package androidx.renderscript;

public class ScriptIntrinsicBlur {
    private int mRadius = 5;
    private Allocation mInput;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        // The element is not checked, while the library accepts only U8_4 or U8.
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        // Any value is accepted and rounded, whereas the library throws RSIllegalArgumentException
        // unless the radius is above 0 and at most 25.
        mRadius = Math.round(radius);
    }

    public void setInput(Allocation ain) {
        mInput = ain;
    }

    public void forEach(Allocation aout) {
        int w = aout.getType().getX();
        int h = aout.getType().getY();
        if (mInput.getType().getX() != w || mInput.getType().getY() != h) {
            throw new RSRuntimeException("Input and output sizes differ");
        }
        int[] tmp = new int[w * h];
        boxBlur(mInput.mPixels, tmp, w, h, 1, w);
        boxBlur(tmp, aout.mPixels, h, w, w, 1);
    }

    // Averages each pixel with its neighbours up to mRadius away along one direction, clamping at
    // the edges: `lines` rows of `length` pixels, `step` apart within a row, `lineStep` apart
    // between rows.
    private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -mRadius; k <= mRadius; k++) {
                    int p = in[base + Math.max(0, Math.min(length - 1, i + k)) * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                int n = 2 * mRadius + 1;
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public void destroy() {
        mInput = null;
    }
}
