package com.nornetia.falloutshelter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void lifecycleReachesTheAnalyticsSdkThatTheManifestNames() {
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        controller.pause().resume();

        assertEquals(Arrays.asList("init(12345, A1001, true)", "onPause()", "onResume()"), appLog());
    }
}
