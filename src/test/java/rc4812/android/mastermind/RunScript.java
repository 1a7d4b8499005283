/*
 * Runs ScriptRunner through JUnitCore from a plain main, after setting the system properties
 * Robolectric reads. It prints every failure with its stack trace and exits with 0 on success and
 * 1 otherwise.
 */
package rc4812.android.mastermind;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The README's start command: runs ScriptRunner once on the script given as argument or -Dscript. */
public class RunScript {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("script", args[0]);
        // Settings already given on the command line are kept; only missing ones get these
        // defaults.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // Robolectric's native graphics (real pixels in screenshots) ship for x86_64 here.
        String arch = System.getProperty("os.arch");
        if (System.getProperty("robolectric.graphicsMode") == null && (arch.equals("amd64") || arch.equals("x86_64"))) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        // runClasses only returns a Result, so the exit status has to be set from it below.
        Result r = JUnitCore.runClasses(ScriptRunner.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getMessage());
            f.getException().printStackTrace();
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
