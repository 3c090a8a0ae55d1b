/*
 * Stand-in for the emulator engine's game activity (the native emulator is not part of this
 * project). It shows the ROM and the friend it was started with and reports itself as emulating
 * while it is on screen.
 */
package com.talritro.zf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MAME4droid extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("zipName: " + getIntent().getStringExtra("zipName")
                + "\nwithFriend: " + getIntent().getStringExtra("withFriend"));
        setContentView(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Emulator.setEmulating(true);
    }

    @Override
    protected void onPause() {
        Emulator.setEmulating(false);
        super.onPause();
    }
}
