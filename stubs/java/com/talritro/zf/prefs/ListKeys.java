/*
 * Stand-in for the emulator engine's key list (the native emulator is not part of this project):
 * the name of each Android key code (KeyEvent's KEYCODE_ constants), indexed by the code.
 */
package com.talritro.zf.prefs;

import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ListKeys {
    public static final String[] androidKeysLabels = new String[KeyEvent.getMaxKeyCode() + 1];

    static {
        for (Field field : KeyEvent.class.getFields()) {
            if (!field.getName().startsWith("KEYCODE_") || !Modifier.isStatic(field.getModifiers())
                    || field.getType() != int.class) continue;
            try {
                int code = field.getInt(null);
                if (code >= 0 && code < androidKeysLabels.length) androidKeysLabels[code] = field.getName();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
