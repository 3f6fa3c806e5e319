/*
 * execute starts a daemon thread that runs diagnose once. diagnose writes each step through step,
 * which appends to the shared log and reports the text, then reports the connect time and the
 * finished log. The cancelled flag is checked before each step, each connect attempt and each
 * final callback, so a cancel takes effect at the next of these points. Most constructor values
 * appear only in the header text, and appLabel is not kept.
 */
package com.zentenix.sdk.common.network;

import android.content.Context;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.LDNetUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;

/**
 * One-way network diagnosis of a domain, run on a background thread by execute(): the local
 * network type and address, a DNS lookup of the domain, and the TCP connect time to the first
 * resolved address (port 80, else 443). Each step goes to OnNetDiagnoUpdated, the connect time to
 * OnNetDealyUpdated, and the whole log to OnNetDiagnoFinished. After cancel() nothing is reported.
 */
public class LDNetDiagnoService {

    /**
     * Each connect attempt waits up to 5000 ms, so a host that answers on neither port can delay
     * the finished log by about 10 s.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private final Context context;
    private final String appCode;
    private final String appName;
    private final String appVersion;
    private final String userId;
    private final String dormain;
    private final String carrierName;
    private final String isoCountryCode;
    private final String mobileCountryCode;
    private final String mobileNetCode;
    private final LDNetDiagnoListener listener;

    /**
     * Every execute appends to this same builder, so a second run's finished log also holds the
     * first run's text.
     */
    private final StringBuilder log = new StringBuilder();
    /**
     * Volatile so that a cancel called from another thread is seen by the worker.
     */
    private volatile boolean cancelled = false;

    public LDNetDiagnoService(Context context, String appCode, String appName, String appVersion,
                              String appLabel, String userId, String dormain, String carrierName,
                              String isoCountryCode, String mobileCountryCode, String mobileNetCode,
                              LDNetDiagnoListener listener) {
        this.context = context;
        this.appCode = appCode;
        this.appName = appName;
        this.appVersion = appVersion;
        this.userId = userId;
        // A null domain is kept as "", so the header and DNS lines never show "null" for it.
        this.dormain = dormain == null ? "" : dormain;
        this.carrierName = carrierName;
        this.isoCountryCode = isoCountryCode;
        this.mobileCountryCode = mobileCountryCode;
        this.mobileNetCode = mobileNetCode;
        this.listener = listener;
    }

    public String get_dormain() {
        return dormain;
    }

    /** Only the Java diagnosis exists; asking for the native trace changes nothing. */
    public void setIfUseJNICTrace(boolean useJNICTrace) {
    }

    public void execute() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                diagnose();
            }
        }, "LDNetDiagno");
        // A daemon thread, so a diagnosis still running does not keep the JVM alive.
        worker.setDaemon(true);
        worker.start();
    }

    /** The DNS lookup and the connect cannot be interrupted; they finish unreported. */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
    }

    private void diagnose() {
        step("Diagnosis of " + dormain + "\nApp: " + appName + " (" + appCode + ") " + appVersion
                + "; user: " + userId + "\nCarrier: " + carrierName + " " + isoCountryCode + " "
                + mobileCountryCode + "/" + mobileNetCode + "\n");

        String type = LDNetUtil.getNetWorkType(context);
        // The Wi-Fi address comes from LDNetUtil; for any other type, the first non-loopback IPv4
        // address of any interface is used.
        String localIp = "WIFI".equals(type) ? LDNetUtil.getLocalIpByWifi(context) : localAddress();
        step("Network type: " + type + "\nLocal IP: " + localIp + "\n");

        InetAddress[] addresses = null;
        long begin = System.currentTimeMillis();
        try {
            addresses = InetAddress.getAllByName(dormain);
            StringBuilder ips = new StringBuilder();
            for (InetAddress a : addresses) {
                ips.append(ips.length() > 0 ? "," : "").append(a.getHostAddress());
            }
            // For example, two addresses resolved in 35 ms give "DNS: host -> a,b (35ms)".
            step("DNS: " + dormain + " -> " + ips + " (" + (System.currentTimeMillis() - begin) + "ms)\n");
        } catch (Exception e) {
            // A failed lookup leaves addresses null, so the connect step is skipped and only the
            // finished log follows.
            step("DNS: " + dormain + " failed: " + e.getMessage() + "\n");
        }

        if (addresses != null && addresses.length > 0) {
            // Only the first resolved address is tried.
            InetAddress target = addresses[0];
            int port = 80;
            long delay = connect(target, port);
            // Port 443 is tried only when port 80 fails, and port keeps the value that answered.
            // For example, if 80 is refused and 443 connects in 42 ms, the log shows ":443: 42ms"
            // and the listener gets "42".
            if (delay < 0) {
                port = 443;
                delay = connect(target, port);
            }
            if (delay >= 0) {
                step("TCP connect " + target.getHostAddress() + ":" + port + ": " + delay + "ms\n");
                // Checked again because cancel may have come during the connect, after step last
                // ran.
                if (!cancelled) {
                    listener.OnNetDealyUpdated(String.valueOf(delay));
                }
            } else {
                step("TCP connect " + target.getHostAddress() + ": failed on ports 80 and 443\n");
            }
        }

        if (!cancelled) {
            listener.OnNetDiagnoFinished(log.toString());
        }
    }

    private void step(String text) {
        // After a cancel the text is neither logged nor reported, so nothing more reaches the
        // listener.
        if (cancelled) {
            return;
        }
        log.append(text);
        listener.OnNetDiagnoUpdated(text);
    }

    /** Connect time in ms, or -1 when no connection could be made. */
    private long connect(InetAddress address, int port) {
        // A cancelled run returns -1 without connecting, which diagnose reads as a failure on both
        // ports; that failure line is also suppressed.
        if (cancelled) {
            return -1;
        }
        Socket socket = new Socket();
        long begin = System.currentTimeMillis();
        try {
            socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
            // Measures wall-clock time around connect; any exception, such as a refusal or a
            // timeout, gives -1.
            return System.currentTimeMillis() - begin;
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                // The socket is closed on both outcomes, and a close error is dropped so that it
                // cannot replace the result.
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static String localAddress() {
        try {
            // Interfaces and addresses are walked in the order the system lists them. The first
            // match wins; no match or a lookup error gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.w("UGSDK", "local address lookup failed: " + e.getMessage());
        }
        return "";
    }
}
