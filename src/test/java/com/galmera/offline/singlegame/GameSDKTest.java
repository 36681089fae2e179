/*
 * Exercises the GameSDK singleton against the stub server. Before each test, the app's own
 * initialisation and guest login run through AppTestBase, and a ticket is fetched. GameSDK calls
 * then go through call(), which blocks until the callback has set its code. The tests cover
 * initialisation and network state, ticket login and its refusals, save upload and download,
 * undelivered orders and awards, and the ApiStatics timing event. After each test, logout() logs
 * GameSDK out and turns the sandbox flag off again, so one test's session does not carry into the
 * next.
 */
package com.galmera.offline.singlegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galmera.offline.gameplus.callback.GameSDKCallback;
import com.nornetia.falloutshelter.AppTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.StubServer;

public class GameSDKTest extends AppTestBase {
    private final GameSDK sdk = GameSDK.getInstance();
    private String ticket;

    /** One GameSDK answer. */
    private static class Answer implements GameSDKCallback {
        /**
         * Stays null until the answer arrives, and call() polls it through StubServer.await. It is
         * volatile because the callback may run on a thread other than the test's.
         */
        volatile Integer code;
        String msg;
        Map<String, String> data;

        @Override
        public void callback(int code, String msg, Map<String, String> data) {
            this.msg = msg;
            this.data = data;
            // Written after msg and data so that this volatile write publishes both. Once a
            // waiting test sees a non-null code, the fields set before it are visible too; writing
            // code first could let the test read null data.
            this.code = code;
        }
    }

    /**
     * Runs one SDK call with a fresh Answer and blocks until its code is set, so the returned
     * fields are complete when the test reads them.
     */
    private static Answer call(Consumer<GameSDKCallback> call) {
        Answer answer = new Answer();
        call.accept(answer);
        StubServer.await(() -> answer.code != null);
        return answer;
    }

    @Before
    public void getTicket() throws Exception {
        initialize();
        activity.Login();
        press("Guest");
        answer("GHLoginCallback");
        activity.GetTicket("1001", "1");
        ticket = answer("GHGetTicketCallback").getJSONObject("data").getString("ticket");
    }

    @After
    public void logout() {
        // Logs out with a throwaway Answer whose result is not awaited, then clears the sandbox
        // flag that the timing test sets.
        sdk.logout(new Answer());
        HttpUtil.setSandbox(false);
    }

    private Answer login() {
        return call(cb -> sdk.login(activity, "1001", "1", "g1", ticket, cb));
    }

    @Test
    public void initializeNeedsAnAppIdAndTheNetworkStateIsTold() {
        assertEquals(0, (int) call(cb -> sdk.initialize(activity, "1001", cb)).code);
        assertEquals(-1, (int) call(cb -> sdk.initialize(activity, "", cb)).code);

        Answer online = call(cb -> sdk.isNetworkAvailable(activity, cb));
        assertEquals(0, (int) online.code);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The expected label follows the shadow's active network: WiFi for the Wi-Fi type and WWAN
        // for any other type.
        assertEquals(manager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI ? "WiFi" : "WWAN",
                online.data.get("networkState"));
        // Removing the active network info makes the SDK see no connection, which gives code -1
        // and noNetwork.
        shadowOf(manager).setActiveNetworkInfo(null);
        Answer offline = call(cb -> sdk.isNetworkAvailable(activity, cb));
        assertEquals(-1, (int) offline.code);
        assertEquals("noNetwork", offline.data.get("networkState"));
    }

    @Test
    public void loginTakesATicketThatTheServerIssued() {
        Answer login = login();
        assertEquals(0, (int) login.code);
        // The save document URL is the server's save path followed by the returned user id.
        assertEquals("http://offline.example/v1/save/" + login.data.get("userid"), login.data.get("docurl"));

        // A ticket the server never issued comes back with the server's own code 4001 and message.
        // An empty app id gives -2 instead.
        Answer refused = call(cb -> sdk.login(activity, "1001", "1", "g1", "T-unknown", cb));
        assertEquals(4001, (int) refused.code);
        assertEquals("invalid ticket", refused.msg);
        assertEquals(-2, (int) call(cb -> sdk.login(activity, "", "1", "g1", ticket, cb)).code);

        // With the server stopped, the login fails as a whole: code -1 and no data map at all.
        server.stop();
        Answer unreachable = call(cb -> sdk.login(activity, "1001", "1", "g1", ticket, cb));
        assertEquals(-1, (int) unreachable.code);
        assertNull(unreachable.data);
    }

    @Test
    public void anUploadedSaveComesBackOnDownload() throws Exception {
        // Before any login, download is refused with -1.
        assertEquals(-1, (int) call(cb -> sdk.downloadSavedata(activity, cb)).code);
        String userid = login().data.get("userid");
        File save = new File(activity.getFilesDir(), "save.bin");
        Files.write(save.toPath(), "level 7".getBytes(StandardCharsets.UTF_8));

        assertEquals(0, (int) call(cb -> sdk.uploadSavedata(activity, save.getPath(), cb)).code);
        Answer download = call(cb -> sdk.downloadSavedata(activity, cb));
        assertEquals(0, (int) download.code);
        assertArrayEquals("level 7".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(download.data.get("filePath"), userid).toPath()));

        // After logout, upload is refused with -1 again.
        sdk.logout(new Answer());
        assertEquals(-1, (int) call(cb -> sdk.uploadSavedata(activity, save.getPath(), cb)).code);
    }

    @Test
    public void undeliveredOrdersAndAwardsAreListedAndReported() throws Exception {
        // Both the order list and the award report are refused with -1 before login.
        assertEquals(-1, (int) call(cb -> sdk.requestUndeliveredOrderInfo(activity, cb)).code);
        assertEquals(-1, (int) call(cb -> sdk.reportAwardResult(activity, Collections.singletonList("a1"), cb)).code);
        login();
        server.addOrder("o1", "p-1");
        server.addAward("a1", "p-2");

        Answer orders = call(cb -> sdk.requestUndeliveredOrderInfo(activity, cb));
        // orderList is a JSON array string; the award list below reuses the same key and the same
        // orderId field.
        assertEquals("o1", new JSONArray(orders.data.get("orderList")).getJSONObject(0).getString("orderId"));
        assertEquals(0, (int) call(cb -> sdk.reportOrderResult(activity, Arrays.asList("o1"), cb)).code);
        // Reporting o1 removes it, so the next list is the empty array "[]".
        assertEquals("[]", call(cb -> sdk.requestUndeliveredOrderInfo(activity, cb)).data.get("orderList"));

        Answer awards = call(cb -> sdk.requestAwardInfo(activity, cb));
        assertEquals("a1", new JSONArray(awards.data.get("orderList")).getJSONObject(0).getString("orderId"));
        assertEquals(0, (int) call(cb -> sdk.reportAwardResult(activity, Arrays.asList("a1"), cb)).code);
        // The server keeps reported ids in call order: the order first, then the award.
        assertEquals(Arrays.asList("o1", "a1"), server.reportedIds);
    }

    @Test
    public void eachRequestReportsItsTimeCostOutsideTheSandbox() throws Exception {
        login();
        // The ApiStatics event arrives asynchronously, so the test waits for it. Its methodName
        // names the timed call.
        StubServer.await(() -> apiStatics() != null);
        assertEquals("login", apiStatics().getString("methodName"));

        server.events.clear();
        // With the sandbox on, the second login must send no ApiStatics event. There is nothing to
        // wait for, so the test sleeps 300 ms and then checks that none arrived.
        HttpUtil.setSandbox(true);
        login();
        Thread.sleep(300);
        assertNull(apiStatics());
    }

    /**
     * Returns the params of the first ApiStatics event, or null if there is none. It iterates
     * while holding the events list's own monitor.
     */
    private JSONObject apiStatics() {
        synchronized (server.events) {
            for (JSONObject event : server.events) {
                if (event.optString("eventId").equals("ApiStatics")) {
                    return event.optJSONObject("params");
                }
            }
        }
        return null;
    }
}
