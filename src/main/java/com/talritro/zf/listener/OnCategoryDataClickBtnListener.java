/*
 * Callback for a button press on a category game item, passing the item and its list position.
 */
package com.talritro.zf.listener;

import com.talritro.zf.data.GameInfo;

public interface OnCategoryDataClickBtnListener {

    void onCategoryDataClickBtn(GameInfo gameInfo, int position);

}
