package host;

import java.io.File;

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
}
