package com.jalrilio.openbleam.features.dory.utils

import java.net.Inet4Address
import java.net.NetworkInterface

object NetworkUtils {

    /**
     * The first address of this device that is not a loopback one, IPv4 or IPv6 as asked; "" when there is none.
     */
    fun getIPAddress(useIPv4: Boolean): String {
        try {
            for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
                for (address in networkInterface.inetAddresses) {
                    if (!address.isLoopbackAddress && (address is Inet4Address) == useIPv4) {
                        // An IPv6 address loses its zone suffix (%wlan0)
                        return address.hostAddress.substringBefore('%')
                    }
                }
            }
        } catch (ignored: Exception) {
        }
        return ""
    }
}
