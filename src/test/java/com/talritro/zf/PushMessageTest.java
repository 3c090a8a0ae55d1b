/*
 * Feeds the push messaging service the data maps a push delivery would carry, then checks the
 * result. The checks cover which activity the application started, the latest toast, Prefs and the
 * token registrations recorded by the test server.
 */
package com.talritro.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.firebase.OldGameFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Push messages and tokens, delivered to the service as the push service would. */
public class PushMessageTest extends AppTestBase {

    /**
     * Builds a complete netplay payload. A null hostIp or romSize leaves that key out, which gives
     * an incomplete message.
     */
    private static Map<String, String> netplay(String hostIp, String romSize) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "netplay");
        data.put("title", "친구랑함께하기");
        data.put("body", "친구가 함께하기를 요청했습니다.");
        data.put("rom_name", "dragonft.zip");
        if (hostIp != null) data.put("host_local_ip", hostIp);
        if (romSize != null) data.put("rom_size", romSize);
        return data;
    }

    private void deliver(Map<String, String> data) {
        // A new service instance is used for each delivery, so only Prefs and the application's
        // started-activity queue carry over between messages.
        OldGameFirebaseMessagingService service = Robolectric.buildService(OldGameFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", data));
        // Advances AppTestBase's clock by 10 so that work the service posted runs before the
        // assertions.
        advance(10);
    }

    @Test
    public void netplayMessageOpensTheMultiplayPopup() {
        deliver(netplay("192.168.0.7", "5822"));
        // The snake_case data keys come back as camelCase extras, and the rom_size string becomes
        // a long. FLAG_ACTIVITY_NEW_TASK is required because the start comes from a service, not
        // from an activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("192.168.0.7", intent.getStringExtra("hostLocalIp"));
        assertEquals("dragonft.zip", intent.getStringExtra("romName"));
        assertEquals(5822L, intent.getLongExtra("romSize", 0));
        assertEquals("친구가 함께하기를 요청했습니다.", intent.getStringExtra("message"));
    }

    @Test
    public void incompleteOrUnknownMessagesOpenNothing() {
        // Six messages are sent: no host IP, no size, a size that is not a number, a blank type,
        // an unknown type and an empty map. None of them may start anything, so one check of the
        // queue afterwards covers all six.
        deliver(netplay(null, "5822"));
        deliver(netplay("192.168.0.7", null));
        deliver(netplay("192.168.0.7", "12MB"));
        Map<String, String> blank = netplay("192.168.0.7", "5822");
        blank.put("type", " ");
        deliver(blank);
        Map<String, String> unknown = netplay("192.168.0.7", "5822");
        unknown.put("type", "promo");
        deliver(unknown);
        deliver(new HashMap<>());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void hostNoticeIsShownAsAToast() {
        Map<String, String> data = new HashMap<>();
        // The "thost" type shows its message field as a toast instead of opening a screen.
        data.put("type", "thost");
        data.put("message", "친구가 게임을 시작했습니다.");
        deliver(data);
        assertEquals("친구가 게임을 시작했습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newTokenIsStoredAndRegisteredOnce() throws Exception {
        startServer();
        OldGameFirebaseMessagingService service = Robolectric.buildService(OldGameFirebaseMessagingService.class).create().get();
        // The token is saved under push_token_id at once. Its registration with the server, keyed
        // by the UUID pref, arrives later, so the test polls for it.
        service.onNewToken("token-1");
        assertEquals("token-1", Prefs.getString("push_token_id"));
        waitFor(() -> "token-1".equals(server.pushTokens.get(Prefs.getString("UUID"))));

        // The same token is sent again. The test waits for any background request and runs posted
        // work, then counts exactly one app.pushToken.php request, which shows the repeat was not
        // registered a second time.
        service.onNewToken("token-1");
        Thread.sleep(200);
        advance(10);
        assertEquals(1, server.requests.stream().filter(r -> r.endsWith("app.pushToken.php")).count());
    }
}
