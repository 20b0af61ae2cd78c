/*
 * Runs a bash script to start or stop the backend process, and gives tests a loop for waiting on
 * asynchronous app work. start and stop are synchronized on one static flag, so the script's start
 * runs at most once until stop clears the flag. Both throw IllegalStateException when the script
 * exits non-zero or cannot run, and await does not touch the flag.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in (stubs/backend/backend start) once per JVM, for the tests and the start command. */
public final class Backend {
    /**
     * Set only after the script succeeds, so a failed start is tried again on the next call.
     */
    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        run("start");
        started = true;
    }

    /** Stops the stand-in, for a test of the app without its backend; the next start() brings it back. */
    public static synchronized void stop() {
        run("stop");
        started = false;
    }

    private static void run(String command) {
        try {
            // The path is relative to project.root, which defaults to the parent of the working
            // directory.
            File script = new File(System.getProperty("project.root", ".."), "stubs/backend/backend");
            Process process = new ProcessBuilder("bash", script.getPath(), command).inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IllegalStateException("the backend stand-in did not " + command);
            }
        } catch (Exception e) {
            // This also wraps the IllegalStateException thrown just above, which then becomes the
            // cause.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, its clock going on with real time, until done holds (the app's callbacks come from OkHttp's threads), for at most 10 s. */
    public static void await(BooleanSupplier done) {
        // The deadline is fixed on entry. The check comes after a slice, so the condition is
        // always tested at least once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass advances the looper clock by 20 ms and then sleeps 20 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
