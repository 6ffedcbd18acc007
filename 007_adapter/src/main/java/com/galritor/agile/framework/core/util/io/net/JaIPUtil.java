/*
 * Finds this host's IPv4 address once and keeps it for later calls.
 */
package com.galritor.agile.framework.core.util.io.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import lombok.SneakyThrows;

public class JaIPUtil {

    private static volatile String localIP;

    private JaIPUtil() {
    }

    /**
     * This host's IPv4 address: the first that is no loopback, else the local host's.
     */
    @SneakyThrows
    public static String getLocalIP() {
        // Only the first call scans the interfaces; later calls return the kept value.
        if (null == localIP) {
            // Flattens every interface's addresses in enumeration order and keeps the first IPv4
            // one that is not loopback; socket errors escape unchecked through SneakyThrows.
            localIP = Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
                    .flatMap(face -> Collections.list(face.getInetAddresses()).stream())
                    .filter(address -> address instanceof Inet4Address && !address.isLoopbackAddress())
                    .map(InetAddress::getHostAddress)
                    .findFirst()
                    .orElse(InetAddress.getLocalHost().getHostAddress());
        }
        return localIP;
    }
}
