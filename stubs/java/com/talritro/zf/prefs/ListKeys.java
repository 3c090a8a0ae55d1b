/*
 * Stand-in for the emulator engine's key list (the native emulator is not part of this project):
 * the name of each Android key code, indexed by the code.
 */
package com.talritro.zf.prefs;

import android.view.KeyEvent;

public class ListKeys {
    public static final String[] androidKeysLabels = new String[KeyEvent.getMaxKeyCode() + 1];

    static {
        for (int i = 0; i < androidKeysLabels.length; i++) {
            androidKeysLabels[i] = KeyEvent.keyCodeToString(i);
        }
    }
}
