/*
 * Callback reporting that the selected tab changed to the given category.
 */
package com.talritro.zf.listener;

public interface onTabListener {
    void onChangeTab(int category);
}
