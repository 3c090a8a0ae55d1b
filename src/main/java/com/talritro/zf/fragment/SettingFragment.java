/*
 * Ties the settings screen's push and "land" toggles to booleans stored in Prefs under
 * "puch_check" and "land_check", and fills in the version and available-storage text. On Android
 * 13 and later the push switch follows the POST_NOTIFICATIONS runtime permission instead of the
 * stored flag. onCreateView and onResume read that permission. Tapping the row or switch either
 * requests it with code 1001 or opens the system notification settings, and
 * onRequestPermissionsResult writes the outcome back to the switch, the field and Prefs. Below
 * Android 13, a tap just flips and stores the flag. Several programmatic switch updates detach the
 * listener first, so onCheckedChanged does not rerun its permission handling.
 */
package com.talritro.zf.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talritro.zf.R;
import com.talritro.zf.base.BaseFragment;
import com.talritro.zf.common.Common;
import com.talritro.zf.common.LogUtils;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.common.Utils;

public class SettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LinearLayout push_layout;
    private Switch push_option_switch;
    private LinearLayout land_layout;
    private Switch land_option_switch;
    private TextView storage_option_text;
    private TextView version_option_text;

    /**
     * In-memory copies of the two stored flags. localResource loads them, and the click and check
     * handlers keep them equal to what they write to Prefs.
     */
    private boolean isLandCheck;
    private boolean isPushCheck;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        localResource(view);

        // The listener from localResource is already attached here, so if setChecked changes the
        // switch state, onCheckedChanged runs with the new value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean isNotificationGranted = (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
            push_option_switch.setChecked(isNotificationGranted);
        }
        else {
            boolean puchCheck = Prefs.getBoolean("puch_check", true);
            push_option_switch.setChecked(puchCheck);
        }

        return view;
    }

    /**
     * Must run before anything touches the views, since every later method uses these fields.
     * Missing keys default to push on and land off.
     */
    public void localResource(View view) {
        push_layout = view.findViewById(R.id.push_layout);
        push_layout.setOnClickListener(this);
        land_layout = view.findViewById(R.id.land_layout);
        land_layout.setOnClickListener(this);

        push_option_switch = view.findViewById(R.id.push_option_switch);
        push_option_switch.setOnCheckedChangeListener(this);
        land_option_switch = view.findViewById(R.id.land_option_switch);
        land_option_switch.setOnCheckedChangeListener(this);

        storage_option_text = view.findViewById(R.id.storage_option_text);
        version_option_text = view.findViewById(R.id.version_option_text);
        version_option_text.setText("v"+ Common.VERSION);

        isPushCheck = Prefs.getBoolean("puch_check", true);
        isLandCheck = Prefs.getBoolean("land_check", false);
    }

    @Override
    public void onResume() {
        super.onResume();

        String tbTitle = getResources().getString(R.string.setting);
        initTitleBar(TYPE_TITLE_LEFT_DEFAULT, tbTitle);
        getTitleBar().setLeftVisibility(View.GONE);

        // Detaching matters here. Suppose the user revoked the permission in system settings while
        // the switch was on. A plain setChecked(false) would reach the "turn off" branch of
        // onCheckedChanged, which opens settings again and forces the switch back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean isNotificationGranted = (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);

            // 스위치 리스너 제거 후 값 설정
            push_option_switch.setOnCheckedChangeListener(null);
            push_option_switch.setChecked(isNotificationGranted);
            push_option_switch.setOnCheckedChangeListener(this);

            // 변수 및 Prefs 업데이트 (권한 변화 감지)
            isPushCheck = isNotificationGranted;
            Prefs.put("puch_check", isNotificationGranted);
        }
        else {
            // The listener stays attached here. It only fires when the state actually changes, and
            // then it stores the same value it is given.
            push_option_switch.setChecked(isPushCheck);
        }
        land_option_switch.setChecked(isLandCheck);

        // Stops before runOnUiThread if the fragment is no longer attached to an activity.
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                storage_option_text.setText(Utils.getInternalAvailableMemory());
            }
        });
    }

    /**
     * Handles taps on the whole row rather than on the switch itself.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.push_layout) {
            // On 13+ the row never toggles the switch directly. If the permission is granted, or a
            // rationale should be shown, the user goes to system settings; otherwise the
            // permission request goes out and its result arrives in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    // 권한이 이미 허용된 경우
                    openNotificationSettings();
                }
                else {
                    // 권한이 허용되지 않은 경우
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.POST_NOTIFICATIONS)) {
                        openNotificationSettings();
                    }
                    else {
                        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
                    }
                }
            }
            else {
                // The setChecked below triggers onCheckedChanged. Its pre-13 branch stores
                // isPushCheck again, so the stored value ends up the same.
                isPushCheck = !isPushCheck;
                Prefs.put("puch_check", isPushCheck);
                push_option_switch.setChecked(isPushCheck);
            }
        }
        else if (id == R.id.land_layout) {
            // Flips the stored land flag. The setChecked below reaches onCheckedChanged, which
            // writes the same value again.
            isLandCheck = !isLandCheck;
            Prefs.put("land_check", isLandCheck);
            land_option_switch.setChecked(isLandCheck);

            LogUtils.d("DEBUG00", "[SettingFragment] land_layout - isLandCheck : " + Prefs.getBoolean("land_check", false));
        }
    }

    /**
     * Handles changes to either switch, whether the user flips it or code calls setChecked while
     * the listener is attached.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();
        if (id == R.id.push_option_switch) {
            LogUtils.d("DEBUG00", "[SettingFragment] onCheckedChanged : " + isChecked);

            // On 13+ the switch cannot turn notifications off in the app. For example, switching
            // OFF opens settings and puts the switch back ON. Switching ON without permission
            // either shows settings and resets to OFF, or sends a request and leaves the switch ON
            // until the result arrives.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // 스위치를 켜려는 경우 (푸시 알림 허용 요청)
                if (isChecked) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                        // 권한이 이미 허용된 상태
                        Prefs.put("puch_check", true);
                        isPushCheck = true;
                    }
                    else {
                        // 권한이 거부된 적이 있고 "다시 묻지 않음"이 아닌 경우 설정으로 유도 가능
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.POST_NOTIFICATIONS)) {
                            Toast.makeText(getContext(), "알림 권한을 허용하려면 설정으로 이동해주세요.", Toast.LENGTH_LONG).show();
                            openNotificationSettings();

                            // 스위치 상태 원복 (권한이 없으므로)
                            push_option_switch.setOnCheckedChangeListener(null);
                            push_option_switch.setChecked(false);
                            push_option_switch.setOnCheckedChangeListener(this);
                        }
                        else {
                            // 권한 요청
                            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
                        }
                    }
                }
                // 스위치를 끄려는 경우: 설정 화면으로 안내
                else {
                    openNotificationSettings();

                    push_option_switch.setOnCheckedChangeListener(null);
                    push_option_switch.setChecked(true); // ON 유지
                    push_option_switch.setOnCheckedChangeListener(this);

                    Toast.makeText(getContext(), "알림을 해제하려면 설정 > 앱 > 알림에서 변경해 주세요.", Toast.LENGTH_LONG).show();
                }
            }
            else {
                // Android 13 미만 버전
                Prefs.put("puch_check", isChecked);
                // Below 13 no permission is involved, so the switch state is simply persisted.
                isPushCheck = isChecked;
            }
        }
        else if (id == R.id.land_option_switch) {
            LogUtils.d("DEBUG00", "[SettingFragment] isLandCheck : " + isChecked);
            isLandCheck = isChecked;
            Prefs.put("land_check", isChecked);
        }
    }

    // 권한 요청 결과 처리
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 is handled. An empty grantResults, as when the request is
        // interrupted, counts as a denial, so the switch, field and Prefs all become false.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), "알림 권한이 허용되었습니다.", Toast.LENGTH_SHORT).show();
                push_option_switch.setOnCheckedChangeListener(null);
                push_option_switch.setChecked(true);
                push_option_switch.setOnCheckedChangeListener(this);
                Prefs.put("puch_check", true);
                isPushCheck = true;
            }
            else {
                Toast.makeText(getContext(), "알림 권한이 거부되었습니다. 설정에서 변경할 수 있습니다.", Toast.LENGTH_SHORT).show();
                push_option_switch.setOnCheckedChangeListener(null);
                push_option_switch.setChecked(false);
                push_option_switch.setOnCheckedChangeListener(this);
                Prefs.put("puch_check", false);
                isPushCheck = false;
            }
        }
    }

    /**
     * Both branches use ACTION_APP_NOTIFICATION_SETTINGS. From Android O the package goes in
     * EXTRA_APP_PACKAGE; earlier versions get "app_package" and "app_uid" extras instead.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
        }
        else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getContext().getPackageName());
            intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
        }
        startActivity(intent);
    }
}
