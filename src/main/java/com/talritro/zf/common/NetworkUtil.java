package com.talritro.zf.common;

import android.net.Network;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The device's addresses for playing with a friend: its own address on the local network, and the
 * address the internet sees it under.
 */
public class NetworkUtil {
    /** Answers a plain-text request with the caller's public address. */
    public static final String PUBLIC_IP_URL = "http://api.ipify.org/";

    /** The first IPv4 address of an interface that is up and not loopback, or "" when none. */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("DEBUG00", "[NetworkUtil] 로컬 IP 조회 실패: " + e.getMessage());
        }
        return "";
    }

    /**
     * Asks the echo service over the given network. Blocks, so call it off the main thread. On any
     * failure it returns "", which Utils.isValidPublicIp rejects.
     */
    public static String getPublicIpAddress(Network network) {
        OkHttpClient client = new OkHttpClient.Builder()
                .socketFactory(network.getSocketFactory())
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(new Request.Builder().url(PUBLIC_IP_URL).build()).execute()) {
            return response.isSuccessful() ? response.body().string().trim() : "";
        } catch (IOException e) {
            LogUtils.e("DEBUG00", "[NetworkUtil] 공인 IP 조회 실패: " + e.getMessage());
            return "";
        }
    }
}
