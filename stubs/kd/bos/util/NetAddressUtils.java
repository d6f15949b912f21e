// Stand-in for the platform's network helper: the address of this host as the system reports it.
package kd.bos.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetAddressUtils {
    public static String getLocalIpAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
