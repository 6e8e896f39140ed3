// Stand-in for the platform SDK: device facts.
package com.dh.framework.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class DHDeviceUtils {
    private DHDeviceUtils() {
    }

    /** This device's first IPv4 address that is not a loopback one, else the loopback address. */
    public static String getLocalHostIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress address : Collections.list(nif.getInetAddresses()))
                    if (address instanceof Inet4Address && !address.isLoopbackAddress())
                        return address.getHostAddress();
        } catch (SocketException | NullPointerException e) {
            // no interface list: the loopback address below
        }
        return "127.0.0.1";
    }
}
