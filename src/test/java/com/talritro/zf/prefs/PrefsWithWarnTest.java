/*
 * Tests the preferences that ask "확실한가요? (앱 재시작 필요)" before taking a value. open() attaches a
 * preference to a screen, clicks it and drains the main looper so its dialog is showing. The test
 * then confirms or declines the warning, and checks both the stored value and
 * Emulator.isNeedRestart. It also checks how a Modified row shows a packed InputHandler.keyMapping
 * entry. That mapping is static, so the @After method clears it between tests.
 */
package com.talritro.zf.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talritro.zf.AppTestBase;
import com.talritro.zf.Emulator;
import com.talritro.zf.input.InputHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Preferences that warn before a restart-needing change, and the key mapping row. */
public class PrefsWithWarnTest extends AppTestBase {

    /** Puts the preference on a screen, as a preference screen does, and opens its dialog. */
    private static AlertDialog open(DialogPreference pref, Activity activity) {
        PreferenceScreen screen = new PreferenceManager(activity, 0).createPreferenceScreen(activity);
        screen.addPreference(pref);
        // performClick needs the screen, and the dialog only appears after the main looper runs
        // idle.
        pref.performClick(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) pref.getDialog();
    }

    private static AlertDialog warning() {
        // The warning is opened after the preference's own dialog, so it is the latest one shown.
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("확실한가요? (앱 재시작 필요)", ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        return warning;
    }

    @Test
    public void editTextKeepsTheValueOnlyWhenTheWarningIsConfirmed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditTextPrefWithWarn pref = new EditTextPrefWithWarn(activity);
        pref.setKey("frameskip");
        pref.setText("0");

        AlertDialog dialog = open(pref, activity);
        pref.getEditText().setText("2");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        click(warning().getButton(DialogInterface.BUTTON_NEGATIVE));
        // Declining the warning leaves the stored "0" and raises no restart flag. Confirming it
        // below stores "2" and raises the flag.
        assertEquals("0", pref.getText());
        assertFalse(Emulator.isNeedRestart());

        dialog = open(pref, activity);
        pref.getEditText().setText("2");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        click(warning().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2", pref.getText());
        assertTrue(Emulator.isNeedRestart());
    }

    @Test
    public void listKeepsTheChoiceOnlyWhenConfirmedAndCancelAsksNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListPrefWithWarn pref = new ListPrefWithWarn(activity);
        pref.setKey("video_mode");
        pref.setEntries(new CharSequence[]{"보통", "넓게"});
        pref.setEntryValues(new CharSequence[]{"normal", "wide"});
        pref.setValue("normal");

        AlertDialog list = open(pref, activity);
        click(list.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Cancelling the list raises no warning, so the list is still the latest dialog.
        assertSame(list, ShadowAlertDialog.getLatestDialog());
        assertEquals("normal", pref.getValue());

        AlertDialog dialog = open(pref, activity);
        // Item 1 is "넓게", whose value is "wide". The looper is then drained so the warning is
        // showing.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(warning().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("wide", pref.getValue());
        assertTrue(Emulator.isNeedRestart());
    }

    @After
    public void unmapKeys() {
        // -1 marks every slot unmapped again, so a mapping set here does not leak into other
        // tests.
        java.util.Arrays.fill(InputHandler.keyMapping, -1);
    }

    @Test
    public void keyRowShowsTheMappedDeviceAndKey() {
        // The device id 3 goes in the bits above 16 and the key code in the low bits; the row
        // splits them back into "3 : KEYCODE_DPAD_UP".
        InputHandler.keyMapping[0] = (3 << 16) | KeyEvent.KEYCODE_DPAD_UP;
        Modified mapped = new Modified(app, "위", 0);
        assertEquals("위", ((TextView) mapped.getChildAt(0)).getText().toString());
        assertEquals("3 : KEYCODE_DPAD_UP", ((TextView) mapped.getChildAt(1)).getText().toString());

        // Slot 1 holds no mapping here, so the key column shows "?".
        assertEquals("?", ((TextView) new Modified(app, "아래", 1).getChildAt(1)).getText().toString());

        // A null label gives a row with one child, and that child is invisible.
        Modified blank = new Modified(app, null, 0);
        assertEquals(1, blank.getChildCount());
        assertEquals(View.INVISIBLE, blank.getChildAt(0).getVisibility());
    }
}
