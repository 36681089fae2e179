// The start command's entry: runs the app under Robolectric (the Android host here) through HostedRun,
// with the command-line words as the Unity script's and the player's steps:
// mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.Start -Dexec.args="Initalize 1001 ..."
package stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        System.setProperty("app.commands", String.join("\n", args));
        Result result = new JUnitCore().run(HostedRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves its main thread running; exec:java would wait for it forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
