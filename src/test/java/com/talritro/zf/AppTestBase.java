package com.talritro.zf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.talritro.zf.base.BaseActivity;
import com.talritro.zf.base.MyVolley;
import com.talritro.zf.common.Common;
import com.talritro.zf.common.DbControl;
import com.talritro.zf.common.Utils;
import com.talritro.zf.fragment.MobileFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import server.StandInServer;

/**
 * Runs each test on a fresh app as Android starts it, with the app's servers replaced by the
 * stand-in (reached through the standard HTTP proxy setting), and clears the app's static state
 * afterwards so the next test starts clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Utils builds its DbControl once per class loader; point it at this test's app.
        Utils.mDbControl = new DbControl(app);
        // Nothing leaves this machine: until a test starts the server stand-in, requests go nowhere.
        serverOutOfReach();
    }

    /** Starts the server stand-in and routes the app's HTTP traffic to it. */
    protected StandInServer startServer() throws Exception {
        server = StandInServer.start();
        setProxy(server.port());
        return server;
    }

    /** Routes the app's HTTP traffic to a local port where nothing answers. */
    protected void serverOutOfReach() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            setProxy(socket.getLocalPort());
        }
    }

    /** Routes the app's HTTP traffic to a local server that answers each request uri with this status and body. */
    protected static HttpServer answering(Function<String, String> body, int status) throws Exception {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] bytes = body.apply(exchange.getRequestURI().toString()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        proxy.start();
        setProxy(proxy.getAddress().getPort());
        return proxy;
    }

    private static void setProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void resetApp() throws Exception {
        if (server != null) server.stop();
        MyVolley.getRequestQueue().stop();
        setStatic(Common.class, "singleton", null);
        Common.adList.clear();
        Common.isNetworkTimeOut = false;
        Common.cur_cate = 0;
        BaseActivity.activityMap = null;
        BaseActivity.dialog = null;
        setStatic(MobileFragment.class, "sWebView", null);
        setStatic(MobileFragment.class, "webViewBundle", null);
        Emulator.calls.clear();
        Emulator.setEmulating(false);
        Emulator.setNeedRestart(false);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Makes the active network Wi-Fi (or not Wi-Fi). */
    protected void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (wifi) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** No network is connected. */
    protected void setOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** The launcher activity from the manifest, started as the launcher would. */
    @SuppressWarnings("unchecked")
    protected ActivityController<? extends Activity> launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The ROM file of that name in the app's roms folder. */
    protected File rom(String name) {
        return new File(app.getExternalFilesDir("roms"), name);
    }

    /** Puts a ROM of that size into the app's roms folder. */
    protected File writeRom(String name, int size) throws Exception {
        File rom = rom(name);
        try (FileOutputStream out = new FileOutputStream(rom)) {
            out.write(new byte[size]);
        }
        return rom;
    }

    /** Runs the main looper (where Volley and the app's tasks deliver) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            Thread.sleep(10);
        }
    }

    /** Clicks the view and runs what the click posted (dialog buttons post their handling). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
