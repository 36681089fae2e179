/*
 * Drives the login dialog and account flows through MainActivity: login by account and password,
 * logout, guest binding through DoExtend 1009, and refused logins. Each test first answers
 * permission request 100 and accepts the agreement. It then checks the GHLoginCallback or a
 * related UnityPlayer message, the DataReport.isLogin flag, the events the server received, and
 * the analytics calls in the AppLog log.
 */
package com.nornetia.falloutshelter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.galmera.gameplus.utils.DataReport;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import stubs.StubServer;

public class LoginTest extends AppTestBase {

    @Before
    public void initialise() throws Exception {
        // Answers permission request 100, the code InitializeTest shows agreeing leads to, with
        // nothing granted, before initialize() runs.
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        initialize();
    }

    private JSONObject login(String account, String password) throws Exception {
        activity.Login();
        type(account, password);
        press("Login");
        return answer("GHLoginCallback");
    }

    private static void type(String account, String password) {
        // Fills the account and password fields of the dialog on screen, waiting for that dialog
        // to show first.
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.gl_account)).setText(account);
        ((EditText) dialog.findViewById(R.id.gl_password)).setText(password);
    }

    /**
     * Waits until the server holds an event with this id, then returns its params.
     */
    private JSONObject event(String eventId) {
        StubServer.await(() -> find(eventId) != null);
        return find(eventId).optJSONObject("params");
    }

    /**
     * Returns the first event with this id, or null. It scans while holding the events list's
     * monitor and takes different parameters from AppTestBase.find.
     */
    private JSONObject find(String eventId) {
        synchronized (server.events) {
            for (JSONObject event : server.events) {
                if (event.optString("eventId").equals(eventId)) {
                    return event;
                }
            }
        }
        return null;
    }

    @Test
    public void aNewAccountLogsInAndIsReported() throws Exception {
        JSONObject answer = login("ann", "pw1");

        assertEquals(0, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals("true", data.getString("isNewAccount"));
        assertTrue(DataReport.isLogin);
        JSONObject login = event("login");
        assertEquals(data.getString("userid"), login.getString("userId"));
        assertEquals("2", login.getString("guestType"));
        // The analytics SDK gets the new user id as its unique id, and the new account logs a
        // register call.
        assertTrue(appLog().contains("setUserUniqueID(" + data.getString("userid") + ")"));
        assertTrue(appLog().contains("onEventRegister(mobile, true)"));

        // Advancing the main looper's clock by five minutes runs the delayed work that sends the
        // online event, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(data.getString("userid"), event("online").getString("userId"));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        login("ann", "pw1");
        activity.Logout();

        assertEquals(0, answer("GHLogoutCallback").getInt("code"));
        assertFalse(DataReport.isLogin);
        assertNotNull(event("logout"));
        // Logout clears the analytics unique id.
        assertTrue(appLog().contains("setUserUniqueID(null)"));
    }

    @Test
    public void aGuestUpgradesToAnAccountThatThenLogsIn() throws Exception {
        activity.Login();
        press("Guest");
        JSONObject guest = answer("GHLoginCallback").getJSONObject("data");
        assertEquals("true", guest.getString("isGuest"));

        // Command 1009 with empty arguments opens the bind dialog for the logged-in guest.
        activity.DoExtend(1009, "", "", "");
        type("bob", "pw2");
        press("Bind");
        assertEquals(0, answer("GHDoExtendCallback").getInt("code"));

        activity.Logout();
        answer("GHLogoutCallback");
        // Counts register calls before the bound login, so the check below proves that login
        // logged no new registration.
        int registers = Collections.frequency(appLog(), "onEventRegister(mobile, true)");
        JSONObject data = login("bob", "pw2").getJSONObject("data");
        // Binding keeps the guest's user id while isGuest and isNewAccount turn false.
        assertEquals(guest.getString("userid"), data.getString("userid"));
        assertEquals("false", data.getString("isGuest"));
        assertEquals("false", data.getString("isNewAccount"));
        assertEquals(registers, Collections.frequency(appLog(), "onEventRegister(mobile, true)"));
    }

    @Test
    public void refusedLoginsKeepTheViewOrAnswerTheirCode() throws Exception {
        login("ann", "pw1");
        activity.Logout();
        answer("GHLogoutCallback");

        activity.Login();
        // Pressing Login with empty fields shows a hint and keeps the dialog open.
        press("Login");
        assertNotNull(find(dialog().getWindow().getDecorView(), "Enter an account and a password"));
        type("ann", "wrong");
        press("Login");
        // A wrong password shows the server's message inside the dialog. Only the first,
        // successful login has reached UnityPlayer.
        StubServer.await(() -> find(dialog().getWindow().getDecorView(), "wrong password") != null);
        assertTrue(dialog().isShowing());
        assertEquals(1, unity("GHLoginCallback").size());

        activity.Login();
        // Calling Login while the dialog is still open answers an error code at once. Closing the
        // dialog then answers -100.
        assertEquals(-10869643, answer("GHLoginCallback").getInt("code"));
        press("Close");
        assertEquals(-100, answer("GHLoginCallback").getInt("code"));
    }
}
