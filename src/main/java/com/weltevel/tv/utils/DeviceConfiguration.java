/*
 * Returns the MAC of eth0 if it has one, else that of wlan0, as lowercase hex pairs joined by
 * colons, or "" when neither yields an address.
 */
package com.weltevel.tv.utils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The box's hardware address, wired first.
 */
public class DeviceConfiguration {

    public String getMac() {
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                // The whole interface list is read again for each name, so eth0 wins whenever both
                // have addresses.
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] address = ni.getHardwareAddress();
                    if (name.equals(ni.getName()) && address != null) {
                        StringBuilder mac = new StringBuilder();
                        for (byte b : address) {
                            // Each byte gives two hex digits and a colon goes between bytes, e.g.
                            // bytes 0x0a and -1 give "0a:ff".
                            mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
                        }
                        return mac.toString();
                    }
                }
            } catch (Exception e) {
                // A failure while listing interfaces skips only this name, and the next is still
                // tried.
                e.printStackTrace();
            }
        }
        return "";
    }
}
