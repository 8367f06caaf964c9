/*
 * Makes sure a backend answers on port 8765 for the Robolectric tests. When nothing listens there,
 * it launches stubs/backend/Backend.java as a child java process. It also lets tests run the main
 * looper until a condition holds. A server already on the port is used as it is, and stop kills
 * only the process this class launched.
 */
package com.brirelia.satoshimakerV2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/** Starts and stops the backend replacement in stubs/backend for the tests; waits on the app's replies. */
class TestBackend {

    private static Process backend;

    /**
     * Running a .java file directly needs a JDK that launches single-file sources, and the folder
     * of target/backend.log must exist. The loop polls every 100 ms for up to 60 s and fails at
     * once if the process dies.
     */
    static void start() throws Exception {
        if (!answers()) {
            backend = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "stubs/backend/Backend.java").redirectErrorStream(true)
                    .redirectOutput(new File("target/backend.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
            long deadline = System.currentTimeMillis() + 60000;
            while (!answers()) {
                assertTrue("the backend replacement did not start", backend.isAlive() && System.currentTimeMillis() < deadline);
                Thread.sleep(100);
            }
        }
    }

    static void stop() throws InterruptedException {
        if (backend != null) {
            backend.destroy();
            backend.waitFor();
        }
        assertFalse("stop the backend started by hand before running the tests", answers());
    }

    /**
     * Any listener that accepts a connection counts.
     */
    private static boolean answers() {
        try (Socket socket = new Socket("localhost", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper, where AsyncTask results and toasts arrive, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
