/*
 * Picks a LAN IPv4 address to advertise. It walks the interfaces that are up and not loopback, and
 * keeps their non-loopback private-range IPv4 addresses. It then returns the address whose
 * interface scores highest. It returns null when no interface list is available or no address
 * qualifies.
 */
package app.thumbnail

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Locale

object LocalAddressFinder {
    private fun isPrivateAddress(address: String): Boolean {
        return address.startsWith("10.") ||
            address.startsWith("192.168.") ||
            (
                address.startsWith("172.") &&
                    address
                        .split('.')
                        .getOrNull(1)
                        ?.toIntOrNull()
                        ?.let { it in 16..31 } == true
            )
    }

    // Prefers Wi-Fi interfaces and penalizes tunnels and mobile data.
    private fun scoreInterface(name: String, address: String): Int {
        val normalizedName = name.lowercase(Locale.ROOT)
        var score = 0

        if (normalizedName.contains("wlan") || normalizedName.contains("wifi") || normalizedName.contains("ap") || normalizedName.contains("swlan")) {
            score += 10
        }
        if (address.startsWith("192.168.")) {
            score += 3
        }
        if (
            normalizedName.contains("tun") ||
            normalizedName.contains("ppp") ||
            normalizedName.contains("rmnet") ||
            normalizedName.contains("dummy")
        ) {
            score -= 20
        }

        return score
    }

    fun findLocalAddress(): String? {
        val candidates = ArrayList<Pair<String, String>>()
        // The platform call may return null, in which case no address is reported.
        val interfaces = NetworkInterface.getNetworkInterfaces() ?: return null

        while (interfaces.hasMoreElements()) {
            val nif = interfaces.nextElement()
            if (!nif.isUp || nif.isLoopback) continue

            val name = nif.name ?: ""
            val addresses = nif.inetAddresses
            while (addresses.hasMoreElements()) {
                val address = addresses.nextElement()
                if (address !is Inet4Address || address.isLoopbackAddress) continue
                val hostAddress = address.hostAddress ?: continue
                if (!isPrivateAddress(hostAddress)) continue

                // Pair order is (address, name); scoring reads second as the name and first as
                // the address.
                candidates.add(hostAddress to name)
            }
        }

        // maxByOrNull keeps the first of equal scores, so interface enumeration order breaks ties;
        // an empty list yields null.
        val best = candidates.maxByOrNull { scoreInterface(it.second, it.first) }
        return best?.first
    }
}
