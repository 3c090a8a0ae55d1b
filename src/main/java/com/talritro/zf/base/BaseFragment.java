/*
 * Base class for the app's fragments. It caches the hosting BaseActivity in onCreate and picks up
 * that activity's title bar on each resume. Clicks arrive at onClick and are forwarded to the
 * listener set through setOnTitleBarButtonClickListener. titleBar is null until onResume has run,
 * so initTitleBar works only from then on.
 */
package com.talritro.zf.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talritro.zf.R;
import com.talritro.zf.listener.onTitleBarButtonClickListener;
import com.talritro.zf.titlebar.OldGameNaraTitlebar;

public class BaseFragment extends Fragment implements View.OnClickListener {

    // 액티비티 기본
    protected BaseActivity mParent = null;

    // 타이틀바
    protected OldGameNaraTitlebar titleBar;
    private onTitleBarButtonClickListener onTitleBarButtonClickListener;
    public int mPrevPosition;

    /**
     * The low nibble chooses the left-button style and the high nibble the right. For example,
     * TYPE_TITLE_LEFT_HIDDEN | TYPE_TITLE_RIGHT_SETTING is 0x22, which initTitleBar masks to 0x02
     * and so hides the left button.
     */
    public static final int TYPE_TITLE_LEFT_DEFAULT = 0x01;
    public static final int TYPE_TITLE_LEFT_HIDDEN = 0x02;
    public static final int TYPE_TITLE_RIGHT_DEFAULT = 0x10;
    public static final int TYPE_TITLE_RIGHT_SETTING = 0x20;
    public static final int TYPE_TITLE_RIGHT_HIDDEN = 0x30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        mParent = (BaseActivity) getActivity();
    }

    public OldGameNaraTitlebar getTitleBar() { return titleBar; }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so it reflects whatever title bar the host has bound by then.
        // It is null if the host never called bindTitleBar.
        titleBar = mParent.getTitleBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // replace
    protected void replace(int id, Fragment fragment, boolean addStack) {
        FragmentTransaction transaction = mParent.getSupportFragmentManager().beginTransaction();
        transaction.replace(id, fragment);
        // 스택 추가
        if(addStack) {
            transaction.addToBackStack(null);
        }

        // commit() throws IllegalStateException if the host has already saved its state.
        transaction.commit();
    }

    protected void replace(int id, Fragment fragment, String tag) {
        FragmentTransaction transaction = mParent.getSupportFragmentManager().beginTransaction();
        transaction.replace(id, fragment, tag);
        // This overload always adds the replacement to the back stack, so back reverts it.
        transaction.addToBackStack(null);

        transaction.commit();
    }

    // backstack
    protected void back() {
        // The pop is queued rather than done at once, and it does nothing when the back stack is
        // empty.
        mParent.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no listener is registered.
        if(onTitleBarButtonClickListener != null) {
            onTitleBarButtonClickListener.onTitleBarButtonClick(v);
        }
    }

    public void initTitleBar(int buttonType, String title) {
        Button btnLeft = titleBar.getLeftButton();

        // A null or empty title keeps the text already shown.
        if(!TextUtils.isEmpty(title)) titleBar.setTitle(title);

        titleBar.setOnClickListener(this);

        // Any other low-nibble value, such as 0 or 3, leaves the left button unchanged.
        switch (buttonType & 0x0f) {
            case TYPE_TITLE_LEFT_DEFAULT:
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setBackgroundResource(R.drawable.bg_btn_orange);
                break;
            case TYPE_TITLE_LEFT_HIDDEN:
                btnLeft.setVisibility(View.GONE);
                break;
        }

    }

    // 타이틀바 버튼 클릭 리스너
    public void setOnTitleBarButtonClickListener(onTitleBarButtonClickListener onTitleBarButtonClickListener) {
        this.onTitleBarButtonClickListener = onTitleBarButtonClickListener;
    }

    // 모든 스택 제거
    protected void clearStack() {
        // Uses the manager this fragment is attached to. That manager is null while the fragment
        // is detached, so this call would then throw.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // 얼럿 메시지 보이기
    public AlertDialog getAlertDialog(String message, String title, boolean showCancel, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mParent, AlertDialog.THEME_HOLO_DARK);
        alert.setMessage(message);
        alert.setTitle(title);
        // Unlike the BaseActivity version, the caller's listener goes on the confirm button and
        // the message is shown as plain text rather than HTML.
        alert.setNeutralButton("확인", listener);
        if(showCancel){
            alert.setNegativeButton("취소", null);
        }

        return alert.create();
    }
}
