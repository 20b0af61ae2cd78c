/*
 * Runs the app's activities as a timed session and reports what they show. run opens the first
 * activity, then steps the main looper in 50 ms slices alongside real sleeps. In each slice it
 * prints new toasts and starts any in-app activity the app launched, first capturing and stopping
 * the one on top. It prints intents meant for other apps, and pops finished activities, capturing
 * each before it is destroyed and bringing back the one beneath. shoot numbers every capture and
 * adds the owning activity's visible dialog, and write draws a view tree to PNG and prints the
 * texts that collect gathers depth-first from shown views.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command's host: runs the app in Robolectric as Android would. The manifest's Application, then the
 * launcher activity, or the activity and extras of -Dstart.activity / -Dstart.extras (like am start); the main
 * looper runs for -Dstart.seconds, each activity the app starts is followed, and each screen is written as a PNG
 * to -Dstart.out with the texts it shows printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class AppHost {
    /**
     * Prefixed only to a start.activity value with no dot: "Foo" becomes this prefix plus "Foo",
     * while any dotted name is used as a full class name.
     */
    private static final String UI = "com.syrerix.videobilibiliplayer.ui.";
    /**
     * Screens go under target/screens unless start.out is set, and run creates the folder.
     */
    private final File out = new File(System.getProperty("start.out", "target/screens"));
    /**
     * The head of the deque is the foreground activity; push, peek and pop all work there.
     */
    private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Grows by one on every capture, so the file names sort in the order the screens were taken.
     */
    private int screens;
    /**
     * The last toast printed, so a toast that stays the latest across many slices is printed only
     * once.
     */
    private String lastToast;

    @Test
    public void run() throws Exception {
        // Started before the first activity, because the app may make requests while that activity
        // is being created.
        Backend.start();
        out.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            // getLaunchIntentForPackage gives null when no launcher activity is declared, and open
            // then fails on it.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, name.contains(".") ? name : UI + name);
            // Extras are separated by newlines. An unset property splits into one empty string,
            // which putExtra skips because it has no '='.
            for (String extra : System.getProperty("start.extras", "").split("\n")) {
                putExtra(intent, extra);
            }
        }
        open(intent);
        // Seconds may be fractional: 0.5 gives 500 ms, and the default of 8 gives 8000 ms, which
        // is 160 slices of 50 ms.
        long millis = (long) (Double.parseDouble(System.getProperty("start.seconds", "8")) * 1000);
        // Also ends early once every activity has finished and the stack is empty.
        for (long t = 0; t < millis && !stack.isEmpty(); t += 50) {
            // The real sleep lets work on other threads, such as network callbacks, move on
            // between looper slices.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Only the latest toast is visible, so when two toasts appear in one slice only the
            // second is printed.
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("toast: " + toast);
                lastToast = toast;
            }
            Intent next;
            // Drains every intent the app started since the previous slice.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // Only explicit intents for this app's own package are run; implicit ones with no
                // component, and intents for other packages, are printed instead.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    // The outgoing screen is captured before pause and stop, so it shows the state
                    // the user left it in.
                    shoot(stack.peek().get());
                    stack.peek().pause().stop();
                    open(next);
                } else {
                    System.out.println("handed out: " + next + " " + next.getData());
                }
            }
            // Several stacked activities can finish in the same slice, so this loops. Each one is
            // captured and destroyed, and the next one down goes through restart, start and
            // resume.
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                shoot(stack.peek().get());
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().start().resume();
                }
            }
        }
        // Whatever is on top when time runs out gets one last capture.
        if (!stack.isEmpty()) {
            shoot(stack.peek().get());
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component, because a null component throws NullPointerException here.
        // The class must extend Activity, or asSubclass throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("start: " + type.getSimpleName() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        // setup() runs the activity through create, start, resume and visible, so it is in the
        // foreground before the next slice.
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** key=value (a String), key:int=N or key:bool=B */
    private static void putExtra(Intent intent, String extra) {
        // Only the first '=' splits the text, so "a=b=c" puts the string "b=c" under "a", and
        // "n:int=3" puts the int 3 under "n". A line with no '=' is ignored.
        int eq = extra.indexOf('=');
        if (eq < 0) {
            return;
        }
        String key = extra.substring(0, eq);
        String value = extra.substring(eq + 1);
        if (key.endsWith(":int")) {
            // 4 is the length of ":int" and 5 below is the length of ":bool". A bad number throws
            // NumberFormatException and ends the run, while any bool text other than "true" gives
            // false.
            intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
        } else if (key.endsWith(":bool")) {
            intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    private void shoot(Activity activity) throws Exception {
        // Two-digit counter, then the class simple name, as in 03-MainActivity; past 99 the number
        // simply grows to three digits.
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        write(activity.getWindow().getDecorView(), name);
        // Only the most recent dialog is considered. It is written only if it is showing and its
        // owner activity is this one, so a dialog with no owner set is skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            write(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private void write(View root, String name) throws Exception {
        File file = new File(out, name + ".png");
        // A view that has not been laid out has zero size, and createBitmap rejects that. No PNG
        // is written then, but the texts are still printed with the file path.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // The class's NATIVE graphics mode is what makes draw produce real pixels here.
            root.draw(new Canvas(bitmap));
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("screen " + file + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks every ancestor, so a hidden subtree is skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are left out, and buttons count as TextViews. Newlines become spaces so
        // that each screen prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            // A WebView is reported by its last URL loaded, otherwise by its last loadData
            // content, otherwise by its last loadDataWithBaseURL content, otherwise by empty
            // brackets.
            texts.add("[web: " + (web.getLastLoadedUrl() != null ? web.getLastLoadedUrl()
                    : web.getLastLoadData() != null ? web.getLastLoadData().data
                    : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : "") + "]");
        }
        // Children are visited in index order, so the texts follow the view tree depth-first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
