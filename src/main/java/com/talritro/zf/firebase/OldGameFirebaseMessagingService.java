/*
 * Receives Firebase Cloud Messaging data messages and token refreshes. onMessageReceived drops
 * messages with no data payload and passes the rest to handleMessageData, which branches on the
 * "type" key: "netplay" opens PopupActivity with the host IP, ROM name and parsed ROM size, and
 * "thost" shows the "message" value as a toast posted to the main thread. A missing or
 * unrecognised type is logged and dropped. onNewToken stores a changed token in Prefs under
 * push_token_id and sends it, with the stored UUID, through Utils.sendRegistrationToServer.
 * sendPopup and sendNotification build a system notification under a fixed ID on the default
 * channel.
 */
package com.talritro.zf.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talritro.zf.IntroActivity;
import com.talritro.zf.PopupActivity;
import com.talritro.zf.R;
import com.talritro.zf.common.Constants;
import com.talritro.zf.common.LogUtils;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.common.Utils;

import java.net.URL;
import java.util.Map;

public class OldGameFirebaseMessagingService extends FirebaseMessagingService {
    private static int noti_cnt;
    /**
     * Filled by sendNotification from the image URL; if the download fails it keeps its earlier
     * value, null on first use.
     */
    private Bitmap bigPicture;
    /**
     * Set from the default channel resource at the start of sendPopup and sendNotification, before
     * either builds a notification.
     */
    private String channelId;
    private static final String TAG = "FCM";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d("DEBUG00", "From: " + remoteMessage.getFrom());

        // 데이터 페이로드 확인
        Map<String, String> data = remoteMessage.getData();
        // A message with no data keys stops here, so only the data payload drives this service.
        if (data.isEmpty()) {
            LogUtils.d("DEBUG00","No data payload received");
            return;
        }

        LogUtils.d("DEBUG00","[FirebaseMessagingService] onMessageReceived getData: " + data);

        // 메시지 데이터 처리
        handleMessageData(data);
    }

    /**
     * 메시지 데이터를 처리하는 메서드
     *
     * @param data 메시지 데이터
     */
    private void handleMessageData(Map<String, String> data) {
        String type = data.get("type");

        // isNullOrEmpty trims first, so a type made only of spaces counts as missing too.
        if (isNullOrEmpty(type)) {
            LogUtils.w("DEBUG00","Message type is null or empty");
            return;
        }

        // Matching is exact and case-sensitive: for example "Netplay" goes to the default branch
        // and is only logged.
        switch (type) {
            case "netplay":
                handleNetplayMessage(data);
                break;
            case "thost":
                handleNotificationMessage(data);
                break;
            default:
                LogUtils.w("DEBUG00","Unknown message type: " + type);
                break;
        }
    }

    /**
     * Netplay 메시지를 처리하는 메서드
     *
     * @param data 메시지 데이터
     */
    private void handleNetplayMessage(Map<String, String> data) {
        String hostLocalIp = data.get("host_local_ip");
        String romName = data.get("rom_name");
        String romSize = data.get("rom_size");
        String title = data.get("title");
        String body = data.get("body");

        // Only the host IP and ROM size are required; romName, title and body are passed on even
        // when null.
        if (isNullOrEmpty(hostLocalIp)) {
            LogUtils.w("DEBUG00","Host local IP is required for netplay message");
            return;
        }

        if (isNullOrEmpty(romSize)) {
            LogUtils.w("DEBUG00","ROM size is required for netplay message");
            return;
        }

        try {
            // rom_size must be a plain decimal long, e.g. "1048576" gives 1048576L; a value such
            // as "1.5MB" throws, is logged, and no popup opens.
            long size = Long.parseLong(romSize);
            sendMultiPopup(title, body, hostLocalIp, romName, size);
        } catch (NumberFormatException e) {
            LogUtils.e("DEBUG00","Invalid ROM size format: " + romSize, e);
        }
    }

    /**
     * Notification 메시지를 처리하는 메서드
     *
     * @param data 메시지 데이터
     */
    private void handleNotificationMessage(Map<String, String> data) {
        String message = data.get("message");

        if (isNullOrEmpty(message)) {
            LogUtils.w("DEBUG00","Message content is empty for notification");
            return;
        }

        // onMessageReceived runs off the main thread, so the Toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show()
        );
    }

    /**
     * 문자열이 null 또는 빈 문자열인지 확인하는 유틸리티 메서드
     *
     * @param str 확인할 문자열
     * @return null 또는 빈 문자열 여부
     */
    private boolean isNullOrEmpty(String str) {
        // True for null, "" and whitespace-only strings such as "  ".
        return str == null || str.trim().isEmpty();
    }

    @Override
    public void onNewToken(String s) {
        LogUtils.d("DEBUG00","Refreshed token: " + s);

        // With nothing stored yet the default is empty, so any non-empty token counts as changed.
        String push_token = Prefs.getString("push_token_id", "");

        // 이전과 token값이 다를 경우에만 토큰 재생성
        if(!s.equals(push_token)){
            // Saved before the server call, so a later callback with the same token is skipped
            // whatever that call did.
            Prefs.putString("push_token_id", s); // 토큰 저장
            push_token = s;
            Utils.sendRegistrationToServer (Prefs.getString("UUID"), push_token);	// 발송할 서버에 토큰 업데이트
            LogUtils.d("DEBUG00","[FirebaseMessagingService] onNewToken FCM 토큰생성 UUID 서버 업데이트 : " + Prefs.getString("UUID") + " : "+ push_token);
        }
    }



    /**
     * PopupActivity receives only message, hostLocalIp, romName and romSize, the last as a long
     * extra.
     */
    private void sendMultiPopup(String title,String message,String hostLocalIp,String romName,long romSize) {
        LogUtils.d("DEBUG00","[FirebaseMessagingService] sendMultiPopup : " + hostLocalIp);
        Intent intent = new Intent(this, PopupActivity.class);
        // A Service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start an
        // activity from it; SINGLE_TOP reuses a PopupActivity already on top instead of stacking
        // another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("message", message);
        intent.putExtra("hostLocalIp", hostLocalIp);
        intent.putExtra("romName", romName);
        intent.putExtra("romSize", romSize);
        startActivity(intent);
    }

    private void sendPopup(String title,String message){
        LogUtils.d("DEBUG00","[FirebaseMessagingService] sendPopup" + title);
        channelId = getString(R.string.default_notification_channel_id);

        Intent intent = new Intent(this, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added there; older versions get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =  new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.noti_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed NOTIFICATION_ID makes each new notification replace the one shown before.
        // Request code 0 with FLAG_UPDATE_CURRENT likewise reuses one PendingIntent.
        notificationManager.notify(Constants.NOTIFICATION_ID, notificationBuilder.build());
        // After the notification, PopupActivity is also opened, with the text under the "text"
        // extra rather than "message".
        Intent mIntent = new Intent(this, PopupActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra("text", message);
        startActivity(mIntent);
    }

    private void sendNotification(String title,String message, String image) {
        LogUtils.d("DEBUG00","[FirebaseMessagingService] sendNotification" + title);
        channelId = getString(R.string.default_notification_channel_id);

        Intent intent = new Intent(this, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,PendingIntent.FLAG_UPDATE_CURRENT);


        // Failures of any kind are caught and printed, so bigPicture keeps whatever it held
        // before.
        try {
            URL url = new URL(image);
            bigPicture = BitmapFactory.decodeStream(url.openConnection().getInputStream());
        }catch(Exception e){
            e.printStackTrace();
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder;
        // A null or empty image gives a plain text notification; otherwise the picture is shown
        // expanded, with message as summary text and a fixed prompt as the collapsed text.
        if( TextUtils.isEmpty(image) ){
            notificationBuilder =  new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.noti_icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(null)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(Constants.NOTIFICATION_ID, notificationBuilder.build());
        }else{
            notificationBuilder =  new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.noti_icon)
                    .setContentTitle(title)
                    .setContentText("아래로 당겨 주세요▼")
                    .setAutoCancel(true)
                    .setSound(null)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bigPicture)
                            .setBigContentTitle(title)
                            .setSummaryText(message))
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(Constants.NOTIFICATION_ID, notificationBuilder.build());
        }
    }



}
