/*
 * Covers the remaining MainActivity commands against the stub server. These are Pay with its
 * billing result and purchase report, two Pay calls from another thread, area and product
 * configuration, tickets and area login, the channel code, role submissions and refused DoExtend
 * commands, the float icon, and Destroy. Each test starts with the permission request answered and
 * the agreement accepted. Results come from UnityPlayer messages and from AppLog calls.
 */
package com.nornetia.falloutshelter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrizo.sdk.GHome;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServer;

public class PayAndConfigTest extends AppTestBase {

    @Before
    public void initialise() throws Exception {
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        initialize();
    }

    /**
     * Logs in through the Guest button and consumes that login answer.
     */
    private void loginAsGuest() throws Exception {
        activity.Login();
        press("Guest");
        answer("GHLoginCallback");
    }

    /**
     * Blocks until the AppLog log holds this exact call string.
     */
    private void awaitAppLog(String call) {
        StubServer.await(() -> appLog().contains(call));
    }

    @Test
    public void payAnswersTheBillingResultAndReportsTheServersPurchase() throws Exception {
        loginAsGuest();
        // Logs into area 2 with group g2 directly through GHome, so the order sent below carries
        // that group.
        GHome.getInstance().loginArea(activity, "2", "g2");
        // The extra argument is a JSON object whose GHOME_CODE_KEY and GHOME_EXTEND values reach
        // the server's order as extend and params.
        activity.Pay("o-1", "2", "p-1", "{\"GHOME_CODE_KEY\":\"x\",\"GHOME_EXTEND\":\"{}\"}");

        JSONObject answer = answer("GHPayCallback");
        // A new order answers code 2 with the server's order id S1. Its purchase report ends in
        // false and 7, while the paid order below reports true and 1.
        assertEquals(2, answer.getInt("code"));
        assertEquals("S1", answer.getJSONObject("data").getString("S_orderid"));
        awaitAppLog("onEventPurchase(item, Gems, p-1, 1, stubpay, , false, 7)");
        JSONObject order = server.orders.get(0);
        assertEquals("x", order.getString("extend"));
        assertEquals("{}", order.getString("params"));
        assertEquals("g2", order.getString("groupId"));

        // Because o-2 is marked paid before Pay, it answers 0, and an empty extra argument is
        // accepted.
        server.markPaid("o-2");
        activity.Pay("o-2", "2", "p-2", "");
        assertEquals(0, answer("GHPayCallback").getInt("code"));
        awaitAppLog("onEventPurchase(item, Coin, p-2, 1, stubpay, , true, 1)");
    }

    @Test
    public void twoQuickPaysEachSendTheirOwnOrder() throws Exception {
        loginAsGuest();
        // Both Pay calls run back to back on a thread other than the main one. Each must still
        // send its own order id, area and product.
        Thread unity = new Thread(() -> {
            activity.Pay("o-1", "1", "p-1", "{}");
            activity.Pay("o-2", "2", "p-2", "{}");
        });
        unity.start();
        unity.join();
        answer("GHPayCallback");
        answer("GHPayCallback");

        Set<String> sent = new HashSet<>();
        for (JSONObject order : server.orders) {
            sent.add(order.getString("orderId") + " " + order.getString("areaId") + " " + order.getString("productId"));
        }
        // Compared as sets, so the test does not depend on the order in which the server stored
        // them.
        assertEquals(new HashSet<>(Arrays.asList("o-1 1 p-1", "o-2 2 p-2")), sent);
    }

    @Test
    public void areaAndProductConfigurationsComeFromTheServer() throws Exception {
        activity.GetAreaConfig();
        JSONObject areas = answer("GHGetAreaConfigCallback");
        assertEquals(0, areas.getInt("code"));
        // areaList is a JSON array string, and its second entry is named South.
        assertEquals("South", new JSONArray(areas.getJSONObject("data").getString("areaList")).getJSONObject(1).getString("name"));

        activity.GetProductConfig();
        JSONObject products = answer("GHGetProductConfigCallback");
        assertEquals("p-1", new JSONArray(products.getJSONObject("data").getString("productList")).getJSONObject(0).getString("productId"));
    }

    @Test
    public void aTicketNeedsALogin() throws Exception {
        activity.GetTicket("1001", "1");
        // Without a login, the ticket request answers a non-zero code.
        assertNotEquals(0, answer("GHGetTicketCallback").getInt("code"));

        loginAsGuest();
        activity.GetTicket("1001", "1");
        JSONObject ticket = answer("GHGetTicketCallback");
        assertEquals(0, ticket.getInt("code"));
        assertTrue(ticket.getJSONObject("data").getString("ticket").startsWith("T"));

        activity.LoginArea("1");
        // LoginArea sends one area login, whose stored value starts with u, and sends no
        // UnityPlayer answer.
        StubServer.await(() -> server.areaLogins.size() == 1);
        assertTrue(server.areaLogins.get(0).startsWith("u"));
        assertTrue(unity("GHLoginAreaCallback").isEmpty());
    }

    @Test
    public void theChannelCodeComesFromTheManifest() throws Exception {
        activity.GetChannelCode();

        // channelcode is itself a JSON string holding the super and sub channels.
        JSONObject channel = new JSONObject(answer("GHGetChannelCodeCallback").getJSONObject("data").getString("channelcode"));
        assertEquals("GL", channel.getString("superChannel"));
        assertEquals("A1001", channel.getString("subChannel"));
    }

    @Test
    public void roleSubmissionsReachTheAnalyticsSdkAndOtherCommandsAreRefused() throws Exception {
        // Of these five submissions, only createRole and levelUp lead to analytics calls.
        // enterServer, rename and non-JSON data produce none, and no submission answers
        // UnityPlayer.
        activity.DoExtend(1003, "role", "x", "{\"submitType\":\"createRole\",\"roleId\":\"r1\"}");
        activity.DoExtend(1003, "role", "x", "{\"submitType\":\"levelUp\",\"roleLevel\":\"12\"}");
        activity.DoExtend(1003, "role", "x", "{\"submitType\":\"enterServer\"}");
        activity.DoExtend(1003, "role", "x", "{\"submitType\":\"rename\"}");
        activity.DoExtend(1003, "role", "x", "not json");
        assertTrue(appLog().contains("onEventCreateGameRole(r1)"));
        assertTrue(appLog().contains("onEventUpdateLevel(12)"));
        assertEquals(2, appLog().stream().filter(call -> call.startsWith("onEvent")).count());
        assertTrue(unity("GHDoExtendCallback").isEmpty());

        // Other commands are refused with a message, and the command number is echoed back as a
        // string.
        activity.DoExtend(1008, "role", "x", "{}");
        JSONObject refused = answer("GHDoExtendCallback");
        assertEquals(-10869613, refused.getInt("code"));
        assertEquals("command not supported", refused.getString("msg"));
        assertEquals("1008", refused.getJSONObject("data").getString("doExtendRequestCommand"));
    }

    @Test
    public void theFloatIconShowsOnlyWhileTheActivityIsResumed() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // While the activity is resumed, the content view holds the float icon as its only child;
        // pausing removes it.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof ImageView);

        controller.pause();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void destroyEndsTheSdkUntilInitaliseRunsAgain() throws Exception {
        activity.Destroy();
        // Destroy logs SdkProvider->onDestroy under the GHome tag. A Login afterwards answers an
        // error instead of opening a dialog.
        assertTrue(ShadowLog.getLogsForTag("GHome").stream().anyMatch(item -> item.msg.equals("SdkProvider->onDestroy")));
        activity.Login();
        assertEquals(-10869611, answer("GHLoginCallback").getInt("code"));

        // Running Initalize again restores the SDK, so Login shows its dialog once more.
        activity.Initalize("1001");
        assertEquals(0, answer("GHInitializeCallback").getInt("code"));
        activity.Login();
        assertTrue(dialog().isShowing());
    }
}
