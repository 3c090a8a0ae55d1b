/*
 * Builds a bottom bar of five tabs from the inflated layout, styles the selected tab and reports
 * changes to one listener. onCreateView walks TabItem.values() in declaration order and appends
 * one Tab per item, so each item's position equals its index in tabs, and changeTabCheck uses that
 * position to find the Tab for mCurTab and mPrevTab. Clicks, setCurrentTab and defaultTab all go
 * through changeTab, which restyles through changeTabCheck and then notifies the listener given to
 * SetOnTabChangeListener. The tabs list is created in onCreate, so that must run before
 * onCreateView fills it.
 */
package com.talritro.zf.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.talritro.zf.R;
import com.talritro.zf.base.BaseFragment;
import com.talritro.zf.common.LogUtils;
import com.talritro.zf.listener.onTabListener;

import java.util.ArrayList;

public class MainTabFragment  extends BaseFragment implements View.OnClickListener{
    private View mView;
    private RelativeLayout storage_cnt_layout;
    private RelativeLayout download_cnt_layout;

    private TextView download_cnt;
    private TextView storage_cnt;
    private MobileFragment mobile = null;

    /**
     * Each constant ties a position in the tabs list to the ids of its clickable layout, icon and
     * label; positions must stay 0 to 4 in declaration order, because they index the list built in
     * onCreateView.
     */
    public enum TabItem {
        GAMELIST(0, R.id.game_list, R.id.game_list_icon, R.id.game_list_text),
        PLAYLIST(1, R.id.storage_btn, R.id.storage_icon, R.id.storage_text),
        FAVORITLIST(2, R.id.buy_data_btn, R.id.buy_data_icon, R.id.buy_data_text),
        FAQ(3, R.id.mobile_btn, R.id.mobile_icon, R.id.mobile_text),
        SETTING(4, R.id.setting_btn, R.id.setting_icon, R.id.setting_text);
        private int position;
        private int resourceId;
        private int iconId;
        private int textId;

        TabItem(int position, int resourceId, int iconId, int textId) {
            this.position = position;
            this.resourceId = resourceId;
            this.iconId = iconId;
            this.textId = textId;
        }
    }
    /**
     * Non-static inner class, because tabOn and tabOff take their colors through the enclosing
     * fragment's getContext().
     */
    public class Tab {
        public TabItem item;
        public LinearLayout layout;
        public ImageView iconView;
        public TextView textView;

        public Tab(TabItem item, LinearLayout layout, ImageView iconView, TextView textView) {
            this.item = item;
            this.layout = layout;
            this.iconView = iconView;
            this.textView = textView;
        }

        /**
         * Selected look: active tint on icon and text, elevation raised to 4 and full opacity;
         * tabOff undoes each of these three settings.
         */
        public void tabOn() {
            LogUtils.d("DEBUG00", "[Tab] tabOn 호출 - " +this.item.toString());

            // 색상 설정
            int activeColor = ContextCompat.getColor(getContext(), R.color.tab_active_color);
            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(activeColor));
            textView.setTextColor(activeColor);

            iconView.setElevation(4f);
            textView.setElevation(4f);

            iconView.setAlpha(1f);
            textView.setAlpha(1f);

            LogUtils.d("DEBUG00", "[Tab] tabOn 완료 - 색상: " + Integer.toHexString(activeColor));
        }

        /**
         * Unselected look: inactive tint, no elevation and opacity 0.9, so every tab
         * changeTabCheck leaves behind ends up in this state.
         */
        public void tabOff() {
            // 색상 설정
            int inactiveColor = ContextCompat.getColor(getContext(), R.color.tab_inactive_color);
            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(inactiveColor));
            textView.setTextColor(inactiveColor);

            iconView.setElevation(0f);
            textView.setElevation(0f);

            iconView.setAlpha(0.9f);
            textView.setAlpha(0.9f);
        }
    }

    /**
     * Both start null; the first successful change sets only mCurTab, and after that mPrevTab
     * holds the tab that was current before the latest change.
     */
    private TabItem mCurTab;
    private TabItem mPrevTab;
    private ArrayList<Tab> tabs;
    private onTabListener tabListener;

    public void OnTabChangeListener(onTabListener listener){
        this.tabListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabs = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the layout's root layout_ attributes are not applied; the container
        // is ignored.
        mView = inflater.inflate(R.layout.fragment_maintab,null);
        // The fragment, and with it the list, can outlive its view, so onCreateView may run again;
        // clearing keeps exactly five entries so positions still match indices.
        tabs.clear();
        for(TabItem item : TabItem.values()){
            LinearLayout layout = mView.findViewById(item.resourceId);
            layout.setOnClickListener(this);

            ImageView icon = mView.findViewById(item.iconId);
            TextView text = mView.findViewById(item.textId);
            tabs.add(new Tab(item, layout, icon, text));
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setDownLoadCnt(String cnt){
        download_cnt.setText(cnt);
    }
    public void setStorageCnt(String cnt){
        storage_cnt.setText(cnt);
    }
    @Override
    public void onClick(View v) {
        LogUtils.d("DEBUG00", "[MainTabFragment] onClick : "+v.getId());

        // Maps each tab layout's id to its TabItem; ids not listed here are ignored.
        switch (v.getId()){
            case R.id.game_list:
                changeTab(TabItem.GAMELIST);
                break;
            case R.id.storage_btn:
                changeTab(TabItem.PLAYLIST);
                break;
            case R.id.buy_data_btn:
                changeTab(TabItem.FAVORITLIST);
                break;
            case R.id.mobile_btn:
                changeTab(TabItem.FAQ);
                break;
            case R.id.setting_btn:
                changeTab(TabItem.SETTING);
                break;

        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    public boolean isMainVisible(){
        return isVisible();
    }
    private onTabChangeListener listener;
    public void SetOnTabChangeListener(onTabChangeListener listener){
        this.listener = listener;
    }
    public TabItem getCurrentTab(){
        return mCurTab;
    }
    public void setCurrentTab(TabItem item){
        changeTab(item);
    }
    /**
     * When changeTabCheck refuses because the item is already current, the listener is not told;
     * for FAQ the shared WebView instead reloads its current URL, since getWebView returns
     * MobileFragment's static WebView, not one tied to the new instance.
     */
    public void changeTab(TabItem item){
        if(!changeTabCheck(item)){
            if(item == TabItem.FAQ){
                mobile = new MobileFragment();
                mobile.getWebView().loadUrl(mobile.getWebView().getUrl());
                LogUtils.d("DEBUG00","[MainTabFragment] 웹뷰 재요청 :"+mobile.getWebView().getUrl());
            }
            return;
        }
        if(listener != null)
            listener.onTabChange(item);
    }
    public interface onTabChangeListener {
        void onTabChange(TabItem item);
    }
    /**
     * Selects PLAYLIST; on the very first change it becomes current with no previous tab to turn
     * off.
     */
    public void defaultTab(){
        this.changeTab(TabItem.PLAYLIST);
    }

    /**
     * Returns false only when item equals the current tab, leaving the styling as it is. Example:
     * current PLAYLIST, item SETTING gives mPrevTab PLAYLIST, tabs.get(1).tabOff(),
     * tabs.get(4).tabOn(), true. tabs must already be filled by onCreateView before get() is
     * reached.
     */
    public boolean changeTabCheck(TabItem item){
           if(mPrevTab== null && mCurTab==null){
               mCurTab = item;
           }else{
               if(mCurTab.equals(item)){
                   return false;
               }
               mPrevTab = mCurTab;
               mCurTab = item;
           }

        if (mPrevTab != null){
            tabs.get(mPrevTab.position).tabOff();
        }
        if (mCurTab != null){
            tabs.get(mCurTab.position).tabOn();
        }
        return true;
    }
}
