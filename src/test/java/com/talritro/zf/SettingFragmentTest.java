/*
 * Opens the main screen, declines the permission request that the screen may make at start, and
 * switches to the settings tab. Tests check the version and free-space labels and the landscape
 * toggle stored as land_check. They also check the notification row: without POST_NOTIFICATIONS it
 * requests the permission and sets the switch and puch_check from the answer; with the permission
 * granted, the row and the switch open the system notification settings instead.
 */
package com.talritro.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import com.talritro.zf.common.Prefs;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The settings tab. */
public class SettingFragmentTest extends AppTestBase {
    /**
     * Set by openSettings(). answerPermission() reads it.
     */
    private MainTabActivity main;

    /** Opens the settings tab; the user has declined the permission request the main screen makes at start. */
    private void openSettings() {
        main = MainTabActivityTest.startMain();
        // peekNextStartedActivity leaves the queue unchanged. Answering a pending startup request
        // removes it, so later getNextStartedActivity calls see only what the test itself caused.
        if (shadowOf(main).peekNextStartedActivity() != null) answerPermission(false);
        click(main.findViewById(R.id.setting_btn));
    }

    /** Answers the permission dialog the app opened, as the system would. */
    private void answerPermission(boolean granted) {
        // Robolectric shows a permission request as a started activity whose extra lists the
        // permission names. The system's reply is imitated by returning one result per name
        // through receiveResult.
        Intent request = shadowOf(main).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The grant is made only when the answer is yes, so later permission checks agree with the
        // result that is returned.
        if (granted) shadowOf(main).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void showsVersionAndFreeSpaceAndTogglesLandscape() {
        openSettings();
        // The storage label is only checked for being non-empty, since the free space depends on
        // the test machine.
        assertEquals("v1.0", ((TextView) main.findViewById(R.id.version_option_text)).getText().toString());
        assertFalse(((TextView) main.findViewById(R.id.storage_option_text)).getText().toString().isEmpty());

        // Clicking the whole row flips both the stored flag and the switch. Clicking the switch
        // flips the flag back.
        click(main.findViewById(R.id.land_layout));
        assertTrue(Prefs.getBoolean("land_check", false));
        assertTrue(((Switch) main.findViewById(R.id.land_option_switch)).isChecked());
        click(main.findViewById(R.id.land_option_switch));
        // The default of true means this passes only if false was actually written, not merely
        // left unset.
        assertFalse(Prefs.getBoolean("land_check", true));
    }

    @Test
    public void pushRowAsksForTheNotificationPermissionAndFollowsTheAnswer() {
        openSettings();
        Switch push = main.findViewById(R.id.push_option_switch);
        assertFalse(push.isChecked());

        click(main.findViewById(R.id.push_layout));
        // The first click on the row, made without the permission, requests POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(true);

        assertTrue(push.isChecked());
        assertTrue(Prefs.getBoolean("puch_check", false));
        assertEquals("알림 권한이 허용되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionClearsTheSwitch() {
        openSettings();
        click(main.findViewById(R.id.push_layout));
        answerPermission(false);
        assertFalse(((Switch) main.findViewById(R.id.push_option_switch)).isChecked());
        assertFalse(Prefs.getBoolean("puch_check", true));
    }

    @Test
    public void withPermissionThePushRowAndSwitchLeadToSystemSettings() {
        // The permission is granted before the screen opens, so the switch starts out checked.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        openSettings();
        Switch push = main.findViewById(R.id.push_option_switch);
        assertTrue(push.isChecked());

        click(main.findViewById(R.id.push_layout));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Clicking the switch also goes to the system settings and leaves it checked; the app does
        // not turn notifications off by itself.
        click(push);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(push.isChecked());
    }
}
