/*
 * Base class for the app's activities. It keeps a static registry of live instances keyed by class
 * name, and each key holds a Stack of instances. It also provides shared helpers for a progress
 * dialog, alerts, replacing fragments in R.id.main_frame, and binding the title bar and tab. The
 * constructor makes sure the registry exists, onCreate registers the instance and onDestroy
 * removes it, so the lookups see only instances that have been created and not yet destroyed.
 * killAllActivities finishes every registered activity and then ends the process.
 */
package com.talritro.zf.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talritro.zf.R;
import com.talritro.zf.common.Common;
import com.talritro.zf.common.DbControl;
import com.talritro.zf.fragment.MainTabFragment;
import com.talritro.zf.titlebar.OldGameNaraTitlebar;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

public class BaseActivity extends FragmentActivity{

    // 타이틀바
    public OldGameNaraTitlebar titlebar;

    // 액티비티 리스트
    public static Hashtable<String, Stack<BaseActivity>> activityMap;

    // 프로그래스바
    public static ProgressDialog dialog;

    // 하단탭
    public MainTabFragment mainTab;

    private DbControl mDbControl;

    // 커스텀 어플리케이션
    public AppBaseApplication application;

    // 생성자
    public BaseActivity(){
        // The map is static and shared by all instances. The first BaseActivity constructed
        // creates it, and it lasts for the life of the process.
        if(activityMap == null) {
            activityMap = new Hashtable<String, Stack<BaseActivity>>();
        }

        // Common receives each instance as it is constructed, which is before onCreate has run.
        Common.setActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is the runtime class name, so instances are grouped by their concrete subclass,
        // and the newest instance of a class sits on top of its stack.
        registerActivity(getClass().getName());
        mDbControl = new DbControl(this);

        application = (AppBaseApplication) getApplication();
        // The flag is set to true on every create and is reset to false only in killAllActivities.
        Common.isAppLive = true;
    }

    @Override
    protected void onDestroy() {
        unregisterActivity(getClass().getName());
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 액티비티 등록
    private void registerActivity(String activityName) {
        // Example: the first instance A of a class creates the stack [A], and a second instance B
        // makes it [A, B]. When the stack already exists, calling put again stores the same
        // object.
        Stack<BaseActivity> activityList = activityMap.get(activityName);
        if (activityList == null) {
            activityList = new Stack<BaseActivity>();
        }
        activityList.push(this);
        activityMap.put(activityName, activityList);
    }

    // 액티비티 삭제
    private void unregisterActivity(String activityName) {
        Stack<BaseActivity> activityList = activityMap.get(activityName);
        if (activityList == null)
            return;
        Iterator<BaseActivity> iter = activityList.iterator();
        while (iter.hasNext()) {
            Activity activity = iter.next();
            // The loop breaks right after the removal, so the iterator is never advanced over the
            // changed stack, which would throw ConcurrentModificationException.
            if (equals(activity)) {
                activityList.remove(activity);

                // The key is dropped once its stack is empty, so findActivities returns null
                // rather than an empty stack after every instance of that class has been
                // destroyed.
                if (activityList.size() == 0) {
                    activityMap.remove(getClass().getName());
                }
                break;
            }
        }
    }

    // 액티비티들 찾기
    public Stack<BaseActivity> findActivities(String activityName) {
        // Returns null when no instance of that class is registered.
        return activityMap.get(activityName);
    }

    // 액티비티 찾기
    public static BaseActivity findActivity(Class<?> cls) {
        // Stack iteration runs from index 0, so this returns the oldest registered instance of the
        // class. It returns null when none is registered.
        Stack<BaseActivity> activityList = activityMap.get(cls.getName());

        if (activityList != null) {
            Iterator<BaseActivity> iter = activityList.iterator();
            while (iter.hasNext()) {
                BaseActivity a = iter.next();
                if (a.getClass().equals(cls)) {
                    return a;
                }
            }
        }
        return null;
    }

    public void killAllActivities() {

        Set<String> keys = activityMap.keySet();
        Iterator<String> iterKys = keys.iterator();

        while (iterKys.hasNext()) {
            Stack<BaseActivity> activityList = activityMap.get(iterKys.next());

            if (activityList != null) {
                Iterator<BaseActivity> iter = activityList.iterator();
                while (iter.hasNext()) {
                    // finish() only schedules destruction, so unregisterActivity does not run
                    // inside this loop.
                    iter.next().finish();
                }
            }
        }

        Common.isAppLive 	= false;

        // 액티비티 킬링 함수 포인트
        moveTaskToBack(true);
        finish();
        // The process is ended here, so the caller should not expect control to come back.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    // 중앙에 둥둥떠있는 프로그래스바 생성
    public void showMessageProgressDialog(String message) {
        // dialog is static and shared by all activities. A dialog still showing is closed before
        // the new one replaces the reference.
        dismissMessageProgressDialog();
        dialog = new ProgressDialog(this);
        // The back key cannot close the dialog, so only dismissMessageProgressDialog removes it.
        // Because the field is static, a call from any activity dismisses the dialog another
        // activity showed.
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.show();
    }

    // 중앙에 둥둥떠있는 프로그래스바 완료
    public void dismissMessageProgressDialog() {
        // The null check makes repeated dismiss calls harmless. Setting the field to null marks
        // that no dialog is showing.
        if (dialog == null) {
            return;
        }

        dialog.dismiss();
        dialog = null;
    }

    // 알럿 메시지 띄우기
    public void showAlert(int message) {
        showAlert(getString(message));
    }

    public void showAlert(String message) {
        // Any exception from building or showing the alert is printed and swallowed, so the caller
        // gets neither a dialog nor an error.
        try {
            AlertDialog.Builder alert	= new AlertDialog.Builder(this);

            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setMessage(message);
            // The OK button has no listener, so pressing it only closes the alert.
            alert.setPositiveButton(android.R.string.ok, null);
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 현재 프레그먼트를 대체
    protected void replace(final Fragment fragment, boolean isAddStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame, fragment);
        // 스택 추가
        if(isAddStack) {
            transaction.addToBackStack(null);
        }
        // commit() throws IllegalStateException if it is called after the activity has saved its
        // state.
        transaction.commit();
    }

    // 현재 프레그먼트를 대체
    protected void replace(Fragment fragment, String tag, boolean isAddStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame, fragment, tag);
        // 스택 추가
        if(isAddStack) {
            transaction.addToBackStack(null);
        }

        // This overload uses commitAllowingStateLoss instead, which does not throw after state is
        // saved, but the transaction can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    // 탭 추가
    public void bindTab(int id) {
        // The result is null when no fragment has this id. If the fragment there is not a
        // MainTabFragment, the cast throws ClassCastException.
        mainTab		= (MainTabFragment) getSupportFragmentManager().findFragmentById(id);
    }

    // 탑바 추가
    public void bindTitleBar(int id) {
        // Must be called after setContentView. The result is null when the id is not in the
        // current layout.
        titlebar	= findViewById(id);
    }

    // 탑바 겟트
    public OldGameNaraTitlebar getTitleBar() {
        return titlebar;
    }

    // 모든 스택 제거
    protected void clearStack() {
        final FragmentManager fm = getSupportFragmentManager();
        // 백스택에 저장된 만큼 pop을 해준다.
        for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public AlertDialog getAlertDialog(String message, String title, String url, boolean showCancel, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        // The message is parsed as HTML, so tags such as <b> are rendered and a literal '<' has to
        // be escaped.
        alert.setMessage(Html.fromHtml(message));
        alert.setTitle(title);
        // The confirm button opens the url this dialog was built with. An empty url just closes
        // the dialog.
        alert.setNeutralButton("확인", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        if(showCancel){
            // The cancel button has no listener, so it only closes the dialog.
            alert.setNegativeButton("취소", null);
        }

        // create() builds the dialog without showing it, so the caller must call show().
        return alert.create();
    }

    /**
     * Deletes depth-first, children before the folder itself. For a folder a holding b/c.txt and
     * d.txt, c.txt goes first, then b, then d.txt, then a. list() returns null for a plain file,
     * so a file path is simply deleted. The results of delete() are ignored, so a child that fails
     * to delete leaves its parent in place with no error.
     */
    public static void deleteDirectory(File path) {
        // 디렉토리 안에 내용을 우선 삭제하고, 해당 디렉토리 삭제
        String[] fileList = path.list();
        if( fileList != null ) {
            for( int i= 0 ; i< fileList.length; i++) {
                File file = new File( path, fileList[i]);

                if(file.isDirectory()) {// 하위 디렉토리가 있을 경우 재귀함수
                    deleteDirectory(file);
                }else {
                    file.delete(); // 파일일 경우는 바로 삭제
                }
            }
        }
        path.delete(); // 디렉토리 또는 파일 삭제
    }
}
