/*
 * Callback for a title bar button press, passing the clicked view.
 */
package com.talritro.zf.listener;

import android.view.View;

public interface onTitleBarButtonClickListener {

    void onTitleBarButtonClick(View view);

}
