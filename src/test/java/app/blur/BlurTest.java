/*
 * Checks the blur implementations under Robolectric against a 20 by 1 bitmap with a hard
 * black-to-white edge. The no-op one refuses to start, and the support ones soften the edge and
 * drop their resources on release. The platform one is run only as far as the host allows.
 */
package app.blur;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlurTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void noopBlurReportsThatItCannotRun() {
        assertFalse(new NoopBlur().init(context, edge(), 4));
    }

    @Test
    public void supportBlursSoftenASharpEdgeAndRelease() {
        for (Blur blur : new Blur[]{new SupportRsBlur(), new SupportRsBlurAlt()}) {
            Bitmap input = edge();
            Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
            assertTrue(blur.init(context, input, 4));
            blur.blur(input, output);
            // Pixel 9 is the last black one, and a radius of 4 reaches the white pixels 10 to 13,
            // so any real blur lifts its red above 0 yet keeps it below 255.
            int red = Color.red(output.getPixel(9, 0));
            assertTrue("edge pixel " + red, red > 0 && red < 255);
            blur.release();
        }
        // A separate instance checks that release nulls the fields that init filled.
        SupportRsBlur blur = new SupportRsBlur();
        blur.init(context, edge(), 4);
        blur.release();
        assertNull(blur.renderScript);
        assertNull(blur.inputAllocation);
    }

    @Test
    public void platformBlurRunsAsFarAsTheHostGoes() {
        PlatformRsBlur blur = new PlatformRsBlur();
        boolean ready;
        try {
            ready = blur.init(context, edge(), 4);
        } catch (RuntimeException e) {
            // a debuggable build sees the platform's failure; the release below still clears what was made
            ready = false;
        }
        if (ready) {
            Bitmap input = edge();
            Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
            blur.blur(input, output);
        }
        // This runs whether or not init succeeded, so release must cope with a half-built state.
        blur.release();
        assertNull(blur.renderScript);
    }

    /** black on the left half, white on the right */
    private static Bitmap edge() {
        Bitmap bitmap = Bitmap.createBitmap(20, 1, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            bitmap.setPixel(x, 0, x < 10 ? Color.BLACK : Color.WHITE);
        }
        return bitmap;
    }
}
