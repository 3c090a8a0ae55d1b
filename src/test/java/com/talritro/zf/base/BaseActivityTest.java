/*
 * Uses TutorialActivity as a concrete BaseActivity. The tests check the static registry of live
 * activities: findActivity returns the oldest live instance, findActivities counts instances by
 * class name, and destroyed instances drop out. They check that killAllActivities finishes every
 * activity and then exits the process with status 0, which a temporary SecurityManager catches.
 * They also check the shared static progress dialog, string alerts and the link confirmation
 * dialog.
 */
package com.talritro.zf.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.talritro.zf.AppTestBase;
import com.talritro.zf.R;
import com.talritro.zf.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

/** BaseActivity's registry of live activities and its dialogs. */
public class BaseActivityTest extends AppTestBase {

    @Test
    public void registryFindsTheOldestLiveInstance() {
        ActivityController<TutorialActivity> first = Robolectric.buildActivity(TutorialActivity.class).setup();
        ActivityController<TutorialActivity> second = Robolectric.buildActivity(TutorialActivity.class).setup();
        // Both instances are registered, and the one created first is returned.
        assertSame(first.get(), BaseActivity.findActivity(TutorialActivity.class));
        assertEquals(2, first.get().findActivities(TutorialActivity.class.getName()).size());

        // Destroying an instance removes it from the registry. Once both are gone, the lookup
        // returns null.
        first.pause().stop().destroy();
        assertSame(second.get(), BaseActivity.findActivity(TutorialActivity.class));
        second.pause().stop().destroy();
        assertNull(BaseActivity.findActivity(TutorialActivity.class));
    }

    @Test
    public void killAllActivitiesFinishesEveryOneThenEndsTheProcess() {
        TutorialActivity first = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        TutorialActivity second = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        SecurityManager previous = System.getSecurityManager();
        int[] exitStatus = {-1};
        // checkExit records the exit status and throws, so System.exit cannot stop the test JVM.
        // The empty checkPermission lets every other check pass. The old manager is restored in
        // finally so that later tests run without this one.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit stopped by the test");
            }
        });
        try {
            second.killAllActivities();
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            System.setSecurityManager(previous);
        }
        // The status starts at -1, so 0 here shows that exit was called with 0, after both
        // activities were finished.
        assertEquals(0, exitStatus[0]);
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void dialogsShowProgressAlertsAndLinkConfirmation() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Dismissing when no dialog has been shown must not throw.
        activity.dismissMessageProgressDialog();
        activity.showMessageProgressDialog("불러오는 중");
        // BaseActivity.dialog is static, and a second show replaces it. After a single dismiss,
        // neither the first dialog nor the second is still showing.
        ProgressDialog first = BaseActivity.dialog;
        activity.showMessageProgressDialog("불러오는 중");
        ProgressDialog second = BaseActivity.dialog;
        assertTrue(second.isShowing());
        activity.dismissMessageProgressDialog();
        assertFalse(first.isShowing());
        assertFalse(second.isShowing());

        activity.showAlert(R.string.delete_game_empty);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_game_empty), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        // The message is HTML, and the view shows it with the tags removed. A second link dialog
        // is built but never shown.
        AlertDialog link = activity.getAlertDialog("<b>새 버전</b>이 있습니다", "알림", "http://www.gamesite.example/notice", true, null);
        activity.getAlertDialog("이벤트", "알림", "http://www.gamesite.example/event", true, null);
        link.show();
        assertEquals("새 버전이 있습니다", ((TextView) link.findViewById(android.R.id.message)).getText().toString());
        // The neutral button opens its own dialog's link with ACTION_VIEW, not the link of the
        // dialog built after it.
        click(link.getButton(DialogInterface.BUTTON_NEUTRAL));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.gamesite.example/notice", opened.getDataString());
    }
}
