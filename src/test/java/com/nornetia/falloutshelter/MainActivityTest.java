/*
 * Checks that MainActivity's lifecycle reaches the analytics SDK named in the manifest. After the
 * permission answer, init is logged, followed by onPause and onResume. It also checks that no
 * report reaches the sink.
 */
package com.nornetia.falloutshelter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void lifecycleReachesTheAnalyticsSdkThatTheManifestNames() throws Exception {
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        controller.pause().resume();

        List<String> calls = appLog();
        // The sublist starts at the init call, so log entries made before it do not matter.
        assertEquals(Arrays.asList("init(12345, A1001, true)", "onPause()", "onResume()"),
                calls.subList(calls.indexOf("init(12345, A1001, true)"), calls.size()));
        // Without a GTest.txt in external storage GLog stays off: no record reaches the sink.
        Thread.sleep(300);
        assertTrue(server.reports.isEmpty());
    }
}
