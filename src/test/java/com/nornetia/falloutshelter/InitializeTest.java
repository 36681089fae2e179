/*
 * Checks the GHome initialisation path that MainActivity.Initalize starts. It covers the agreement
 * dialog built from the server's agreement and policy versions, the versions stored after
 * agreeing, refusal, a failed configuration request, and the switch that stores new texts without
 * a dialog. It also covers the overlay settings page opened by a second Initalize and the
 * immediate start of the reporting SDKs when permissions are already granted. Each result is read
 * from the GHInitializeCallback message that AppTestBase.answer waits for.
 */
package com.nornetia.falloutshelter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import com.galmera.gameplus.impl.AgreementUtilNew;
import com.velrizo.sdk.GHome;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InitializeTest extends AppTestBase {

    @Test
    public void firstStartShowsThePrivacyPolicyAndAgreeingStoresItsVersions() throws Exception {
        // The dialog must show the text for policy version 3. After agreeing, the pair 2, 3 no
        // longer needs an update.
        server.serviceAgreementVersion = 2;
        server.privacyPolicyVersion = 3;
        activity.Initalize("1001");
        assertNotNull(find(dialog().getWindow().getDecorView(), "Privacy policy v3"));
        press("Agree");

        assertEquals(0, answer("GHInitializeCallback").getInt("code"));
        assertFalse(AgreementUtilNew.isAgreementNeedUpdate(activity, 2, 3));
        // Agreeing also requests permissions with request code 100, the code that the other tests
        // answer by hand.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A later start with the same versions answers 0 without a dialog.
        GHome.getInstance().destroy(activity);
        // Reset so that the assertNull below sees only dialogs from the second start.
        ShadowDialog.reset();
        activity.Initalize("1001");
        assertEquals(0, answer("GHInitializeCallback").getInt("code"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingTheAgreementFailsInitialisation() throws Exception {
        activity.Initalize("1001");
        press("Refuse");

        // Refusal answers the same code as the failed configuration request in the next test.
        assertEquals(-10869610, answer("GHInitializeCallback").getInt("code"));
    }

    @Test
    public void aFailedConfigurationRequestAnswersTheMessageForItsCode() throws Exception {
        // A non-zero configuration code makes the request fail, and the message carries that code:
        // 7 gives "request failed: 7".
        server.configCode = 7;
        activity.Initalize("1001");

        JSONObject answer = answer("GHInitializeCallback");
        assertEquals(-10869610, answer.getInt("code"));
        assertEquals("request failed: 7", answer.getString("msg"));
    }

    @Test
    public void withTheDialogSwitchOffTheNewTextsAreStoredWithoutADialog() throws Exception {
        server.showAgreementDialog = false;
        activity.Initalize("1001");

        assertEquals(0, answer("GHInitializeCallback").getInt("code"));
        assertNull(ShadowDialog.getLatestDialog());
        // The server's policy text is stored as the second agreement text even though no dialog
        // was shown.
        assertEquals("Privacy policy v1", AgreementUtilNew.getAgreementSecond(activity));
    }

    @Test
    public void aSecondInitaliseOpensTheOverlaySettingsUnlessTheConfigurationSaysZero() throws Exception {
        initialize();
        // Empties the started-activity queue so the next getNextStartedActivity returns only what
        // the second Initalize opens.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the pages that the first start opened
        }
        activity.Initalize("1001");
        assertEquals(0, answer("GHInitializeCallback").getInt("code"));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        // With needFloatWindowPermission set to "0" and the SDK destroyed, two more Initalize
        // calls open no page at all.
        server.needFloatWindowPermission = "0";
        GHome.getInstance().destroy(activity);
        activity.Initalize("1001");
        answer("GHInitializeCallback");
        activity.Initalize("1001");
        answer("GHInitializeCallback");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void grantedPermissionsStartTheReportingSdksAtOnce() throws Exception {
        // With all three permissions granted, nothing is requested, and the analytics init call is
        // logged straight away.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.Initalize("1001");

        assertTrue(appLog().contains("init(12345, A1001, true)"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
