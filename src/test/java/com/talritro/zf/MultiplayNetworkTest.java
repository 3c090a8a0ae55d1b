/*
 * Covers two jobs of the main screen. On resume it reopens a multiplay request stored in Prefs, in
 * PopupActivity. When Wi-Fi becomes available it saves the device's local and public addresses and
 * reports them to app.multiplay.info.php. becomeAvailable hands a shadow network with one
 * transport type to every registered NetworkCallback, and infoRequests counts the reports the
 * local server got.
 */
package com.talritro.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.talritro.zf.common.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Resuming a multiplay request, and reporting this device's addresses on Wi-Fi. */
public class MultiplayNetworkTest extends AppTestBase {

    @Before
    public void notificationsAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** A friend's request as PopupActivity stores it for the main screen; size 0 leaves it incomplete. */
    private static void storeRequest(long romSize) {
        // These five keys make up the request; romSize must be above 0 for it to count as
        // complete.
        Prefs.putBoolean("isMultiPlay", true);
        Prefs.putString("message", "친구가 함께하기를 요청했습니다.");
        Prefs.putString("hostLocalIp", "192.168.0.7");
        Prefs.putString("romName", "dragonft.zip");
        Prefs.putLong("romSize", romSize);
    }

    @Test
    public void storedRequestReopensThePopupOnResume() {
        storeRequest(5822);
        MainTabActivity main = MainTabActivityTest.startMain();
        advance(500);

        // A complete request opens PopupActivity with the stored host address and size as extras,
        // and clears isMultiPlay.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("192.168.0.7", intent.getStringExtra("hostLocalIp"));
        assertEquals(5822L, intent.getLongExtra("romSize", 0));
        assertFalse(Prefs.getBoolean("isMultiPlay", false));
    }

    @Test
    public void incompleteStoredRequestOpensNothing() {
        storeRequest(0);
        MainTabActivity main = MainTabActivityTest.startMain();
        advance(500);
        // With romSize 0 nothing opens and isMultiPlay stays true, so the request remains stored.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(Prefs.getBoolean("isMultiPlay", false));
    }

    /** A network becoming available, as the system reports it to the main screen. */
    private Network becomeAvailable(int transport) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(100);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        // Capabilities are set before the callbacks run, so the transport type is already known
        // when they query it.
        shadowOf(cm).setNetworkCapabilities(network, caps);
        // Each registered callback is called directly, standing in for the system's notice of a
        // new network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        return network;
    }

    private long infoRequests() {
        return server.requests.stream().filter(r -> r.endsWith("app.multiplay.info.php")).count();
    }

    @Test
    public void wifiStoresBothAddressesAndReportsThemWhenTheyChange() throws Exception {
        startServer();
        MainTabActivityTest.startMain();
        String uuid = Prefs.getString("UUID");

        becomeAvailable(NetworkCapabilities.TRANSPORT_CELLULAR);
        // A cellular network leaves localIp empty.
        assertEquals("", Prefs.getString("localIp"));

        becomeAvailable(NetworkCapabilities.TRANSPORT_WIFI);
        // On Wi-Fi, localIp holds a dotted IPv4 address that is not loopback. The report stored
        // under the UUID carries the same local_ip.
        assertTrue(Prefs.getString("localIp").matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !Prefs.getString("localIp").startsWith("127."));
        waitFor(() -> server.devices.containsKey(uuid));
        assertEquals("203.0.113.50", Prefs.getString("publicIp"));
        assertEquals(Prefs.getString("localIp"), server.devices.get(uuid).getString("local_ip"));

        // A second Wi-Fi event with unchanged addresses sends no new report. The 300 ms sleep
        // gives background threads time to send one, and the count stays at 1.
        becomeAvailable(NetworkCapabilities.TRANSPORT_WIFI);
        Thread.sleep(300);
        advance(10);
        assertEquals(1, infoRequests());
    }

    @Test
    public void serversViewReplacesAnInvalidPublicAddress() throws Exception {
        startServer();
        // With ipEchoDown the public address lookup fails. publicIp is still filled with the
        // server's view of the device.
        server.settings.put("ipEchoDown", true);
        MainTabActivityTest.startMain();
        becomeAvailable(NetworkCapabilities.TRANSPORT_WIFI);
        waitFor(() -> "203.0.113.50".equals(Prefs.getString("publicIp")));
    }

    @Test
    public void withoutUuidNothingIsSent() throws Exception {
        startServer();
        // Without a UUID the public address is still looked up and stored, but no report is sent.
        Prefs.remove("UUID");
        MainTabActivityTest.startMain();
        becomeAvailable(NetworkCapabilities.TRANSPORT_WIFI);
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("api.ipify.org")));
        Thread.sleep(300);
        advance(10);
        assertEquals("203.0.113.50", Prefs.getString("publicIp"));
        assertEquals(0, infoRequests());
    }
}
