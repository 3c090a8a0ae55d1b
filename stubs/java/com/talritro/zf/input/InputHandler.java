/*
 * Stand-in for the emulator engine's input handler (the native emulator is not part of this
 * project). keyMapping holds, for each emulated button, an Android key code packed with the id of
 * the device it comes from (device id in the high 16 bits), or -1 when the button is unmapped.
 */
package com.talritro.zf.input;

import java.util.Arrays;

public class InputHandler {
    public static final int[] keyMapping = new int[24];

    static {
        Arrays.fill(keyMapping, -1);
    }

    public static int getDeviceIdFromKeyCodeWithDeviceID(int value) {
        return value >>> 16;
    }

    public static int getKeyCodeFromKeyCodeWithDeviceID(int value) {
        return value & 0xFFFF;
    }
}
