// Stand-in for androidx.renderscript's RenderScript context; the stand-in scripts run in plain
// Java, so the context holds nothing.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Empty, whereas the library's destroy tears down its native context.
     */
    public void destroy() {
    }
}
