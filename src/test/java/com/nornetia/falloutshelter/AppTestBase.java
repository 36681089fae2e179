/*
 * Base for the app's Robolectric tests. startApp starts the stub server and builds MainActivity
 * with setup(), and stopApp destroys the GHome SDK for that activity and stops the server. Helpers
 * read what the app produced from ShadowLog: messages to UnityPlayer under its tag, and analytics
 * calls under the AppLog tag. Other helpers wait for a showing dialog, find a view by its exact
 * text and click it, so tests can walk the app's dialogs.
 */
package com.nornetia.falloutshelter;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.unity3d.player.UnityPlayer;
import com.velrizo.sdk.GHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.AppTestRunner;
import stubs.StubServer;

/** MainActivity started by Robolectric with the server stand-in running; each test ends with Destroy. */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Per-method count of messages that answer() has already consumed, so repeated calls for the
     * same callback return successive messages.
     */
    private final Map<String, Integer> seen = new HashMap<>();

    @Before
    public void startApp() throws Exception {
        server = StubServer.start();
        // setup() takes the activity through create, start and resume before the test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        GHome.getInstance().destroy(activity);
        server.stop();
    }

    /** The next message that Unity gets for this callback method, as JSON. */
    protected JSONObject answer(String method) throws Exception {
        // merge increments the count. For example, the first call for a method gets 1, waits for
        // one message and returns index 0; the second gets 2, waits for two and returns index 1.
        int n = seen.merge(method, 1, Integer::sum);
        StubServer.await(() -> unity(method).size() >= n);
        return new JSONObject(unity(method).get(n - 1));
    }

    protected List<String> unity(String method) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Each log line is split on its first two spaces. The second part is the callback
            // method and the third, spaces included, is the JSON payload.
            String[] parts = item.msg.split(" ", 3);
            if (parts[1].equals(method)) {
                messages.add(parts[2]);
            }
        }
        return messages;
    }

    protected static List<String> appLog() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppLog.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Waits for a dialog on screen and returns it. */
    protected static Dialog dialog() {
        StubServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the button with this text on the dialog on screen. */
    protected static void press(String label) {
        // When no view has that text, find returns null and the click throws.
        find(dialog().getWindow().getDecorView(), label).performClick();
    }

    /**
     * Depth-first search that returns the first TextView, buttons included, whose text equals the
     * given string exactly, or null if none does.
     */
    protected static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Initalize through the agreement dialog, agreed. */
    protected void initialize() throws Exception {
        // The Agree press needs the agreement dialog that Initalize shows. answer() then consumes
        // this GHInitializeCallback, so later calls see the next one.
        activity.Initalize("1001");
        press("Agree");
        answer("GHInitializeCallback");
    }
}
