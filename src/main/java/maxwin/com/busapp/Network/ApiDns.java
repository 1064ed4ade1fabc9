/*
 * Resolves a host name through the platform resolver and reorders the results so IPv4 addresses
 * come before IPv6 ones, for OkHttp to try in list order.
 */
package maxwin.com.busapp.Network;

import com.squareup.okhttp.Dns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ApiDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // A null name is reported as an unknown host and never reaches the resolver.
        if (hostname == null) throw new UnknownHostException("hostname == null");

        try {
            List<InetAddress> result = new ArrayList<>();
            InetAddress[] inetAddresses = InetAddress.getAllByName(hostname);

            // Each IPv4 address is inserted at the front, so IPv4 entries end up reversed:
            // resolved [A4, B6, C4] gives [A4], then [A4, B6], then [C4, A4, B6].
            for (InetAddress inetAddress : inetAddresses) {
                if (inetAddress instanceof Inet4Address) {
                    result.add(0, inetAddress); // Prefer ipv4 connection.
                } else {
                    result.add(inetAddress);
                }
            }
            return result;
        } catch (NullPointerException e) {
            // A NullPointerException from the lookup is rethrown as the checked exception the Dns
            // contract declares, with the original kept as its cause.
            UnknownHostException unknownHostException =
                    new UnknownHostException("Broken system behaviour");
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
