package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in (stubs/backend/backend start) once per JVM, for the tests and the start command. */
public final class Backend {
    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            File script = new File(System.getProperty("project.root", ".."), "stubs/backend/backend");
            Process process = new ProcessBuilder("bash", script.getPath(), "start").inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IllegalStateException("the backend stand-in did not start");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    /** Runs the main looper, its clock going on with real time, until done holds (the app's callbacks come from OkHttp's threads), for at most 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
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
