package com.talritro.zf.common;

import android.net.Network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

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
        HttpURLConnection connection = null;
        try {
            URL url = new URL(PUBLIC_IP_URL);
            connection = (HttpURLConnection) network.openConnection(url);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String ip = reader.readLine();
                return ip == null ? "" : ip.trim();
            }
        } catch (Exception e) {
            LogUtils.e("DEBUG00", "[NetworkUtil] 공인 IP 조회 실패: " + e.getMessage());
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
