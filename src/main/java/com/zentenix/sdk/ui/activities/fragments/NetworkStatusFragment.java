/*
 * Measures network delay for a status screen by running the system ping command on background
 * threads and showing the results as colour-coded icons and millisecond values. A click on the
 * test row resets pingNum and pings the game server. Each ping thread reports how its run ended as
 * a message to pingHandler, which runs on the thread that built it and picks the next host. An
 * average from a public host leads to a ping of the Wi-Fi gateway when one is known, and the final
 * update parses the stored delays and hides the loading state. hostUrl, delay and lost are shared
 * between the UI thread and the ping threads, and pingTest sets hostUrl before setPingThread reads
 * it.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.LDNetUtil;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.BaseFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NetworkStatusFragment extends BaseFragment {
    private ImageView networkDelayImage;
    private ImageView routerDelayImage;
    private TextView networkType;
    private TextView networkDelayNum;
    private TextView routerDelayNum;
    private RelativeLayout routerDelayLayout;

    /**
     * Integer parts of the last average delays in ms, from a public host (message 10) and from the
     * gateway (message 11), kept as text until updateNetworkDealy parses them.
     */
    private String netDealy = "";
    private String routerDealy = "";
    private String gatewayIP = ""; //the Wi-Fi gateway

    /**
     * Written by the ping thread: lost gets loss text such as "0%", delay gets the integer part of
     * the average, and result collects each stdout line.
     */
    private String lost = "";
    private String delay = "";
    private String result = "";
    private static final String tag = "TAG";
    /**
     * Built in onCreateView on that thread's looper, so handleMessage, and each pingTest it
     * starts, runs there rather than on a ping thread.
     */
    private Handler pingHandler = null;

    private String hostUrl = ""; // ping Web Url
    /**
     * Counts fallback and retry pings since the last test click; only handleMessage increments it,
     * and pingTest compares it against maxPingNum.
     */
    private Integer pingNum = 0; // ping Times
    private Integer maxPingNum = 5; // Max ping times; once exceeded, loading is hidden and pinging stops

    private NetworkStatusFragment.INetworkStatusFlowCallback flowCallback;

    public void setFlowCallback(NetworkStatusFragment.INetworkStatusFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_network_status"), container, false);

        ImageView backBtn = ResourceUtils.getViewByParent(layout, "R.id.ug_network_back");
        networkType = ResourceUtils.getViewByParent(layout, "R.id.ug_network_type_info");
        routerDelayLayout = ResourceUtils.getViewByParent(layout, "R.id.ug_layout_router_delay");

        RelativeLayout networkTest = ResourceUtils.getViewByParent(layout, "R.id.ug_network_test");
        networkDelayImage = ResourceUtils.getViewByParent(layout, "R.id.ug_image_network_delay");
        routerDelayImage = ResourceUtils.getViewByParent(layout, "R.id.ug_image_router_delay");
        networkDelayNum = ResourceUtils.getViewByParent(layout, "R.id.ug_num_network_delay");
        routerDelayNum = ResourceUtils.getViewByParent(layout, "R.id.ug_num_router_delay");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onBackClick();
                }
            }
        });

        networkTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKManager.getInstance().traceroute(activity, "www.game-server.example");
                // Refreshes the network type and gatewayIP before pinging, because case 10 reads
                // gatewayIP to decide whether the router is pinged.
                getNetworkType();
                showLoading();
                // ping the server first; if no delay is measured, ping google.com, and www.facebook.com for the last attempts
                pingNum = 0;
                pingTest("www.game-server.example");
            }
        });

        getNetworkType();

        // The message code sets the next step: 8 means ping wrote to stderr, 9 means it ended
        // without an average, 10 means an average from a public host, and 11 means an average from
        // the gateway.
        pingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String obj = (String) msg.obj;
                Log.i(tag, "==pingTest==handleMessage==what=:" + msg.what);
                Log.i(tag, "==pingTest==handleMessage==obj=:" + obj);

                switch (msg.what) {
                    case 8://ping错误
                        // Retries the same host. pingTest sees pingNum before the increment below.
                        pingTest(hostUrl);
                        pingNum++;
                        break;
                    case 9:

                        // With maxPingNum 5, a test where every run ends without an average or
                        // error goes: server at pingNum 0, first fallback host at 0, 1, 2 and 3,
                        // last fallback host at 4 and 5, and then at 6 pingTest sees 6 > 5, hides
                        // the loading state and stops, after seven pings in all.
                        if (pingNum > (maxPingNum - 2)) {
                            pingTest("www.facebook.com");
                        } else {
                            pingTest("google.com");
                        }
                        pingNum++;
                        break;
                    case 10:
                        // The internet result is kept so updateNetworkDealy can show it after the
                        // optional gateway ping; with no gateway the screen updates at once.
                        netDealy = (String) msg.obj;
                        if (gatewayIP.length() > 0) {
                            pingTest(gatewayIP);
                        } else {
                            updateNetworkDealy();
                        }
                        break;
                    case 11:
                        routerDealy = (String) msg.obj;
                        // Ends the chain: the router delay is stored and the screen is redrawn
                        // with both values.
                        updateNetworkDealy();
                        break;
                }
            }
        };

        // Must run after pingHandler is assigned, since the ping thread posts every result to it.
        setPingThread();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //网络类型
    private void getNetworkType() {
        String strNetworkType = LDNetUtil.getNetWorkType(activity);
        networkType.setText(strNetworkType);
        // The router row is shown only when the type is exactly "WIFI". gatewayIP, the router's
        // address, is set or cleared here, and case 10 uses it to decide whether it is pinged.
        if (strNetworkType.equals("WIFI")) {
            routerDelayLayout.setVisibility(View.VISIBLE);
            //获得IP地址
            gatewayIP = LDNetUtil.getGatewayByWifi(activity);
        } else {
            routerDelayLayout.setVisibility(View.GONE);
            gatewayIP = "";
        }
    }

    //ping test
    private void pingTest(String host) {
        hostUrl = host;
        // hostUrl is set before this check, so a chain that has run out still records the host
        // last asked for; past the limit no thread starts and loading is hidden.
        if (pingNum > maxPingNum) {
            hideLoading();
            return;
        }
        setPingThread();
    }

    //设置ping的线程
    private void setPingThread() {
        new Thread() {
            @Override
            public void run() {
                // delay and lost are fields shared across runs, so each run clears them before
                // reading new output.
                delay = "";
                lost = "";
                String line = null;
                // This run's own outcome: the next run, started from its message, resets delay.
                boolean measured = false;
                Process process = null;
                BufferedReader successReader = null;
                BufferedReader errorReader = null;
                // -c 2 sends two echo requests and -W 1 waits at most one second for each reply,
                // which limits how long a run blocks; hostUrl is read once here, so a later
                // pingTest cannot change this run's target.
                String command = "ping -c 2 -W 1 " + hostUrl;
                try {
                    process = Runtime.getRuntime().exec(command);
                    successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    while ((line = successReader.readLine()) != null) {
                        Log.i(tag, "====receive====:" + line);
                        result += line + "\n";
                        if (line.contains("packet loss")) {
                            // For a summary such as "2 packets transmitted, 2 received, 0% packet
                            // loss, time 1001ms", i + 10 skips "received, " and j + 1 keeps the
                            // percent sign, giving "0%".
                            int i = line.indexOf("received");
                            int j = line.indexOf("%");
                            lost = line.substring(i + 10, j + 1);
                        }
                        if (line.contains("avg")) {
                            // Searching for "/" from index 20 skips the slashes in the "rtt
                            // min/avg/max/mdev" label; for "rtt min/avg/max/mdev =
                            // 12.345/15.678/18.012/2.833 ms", i is 29, j is 32 and delay becomes
                            // "15", the whole milliseconds of the average.
                            int i = line.indexOf("/", 20);
                            int j = line.indexOf(".", i);
                            Log.i(tag, "====平均时延:====" + line.substring(i + 1, j));
                            delay = line.substring(i + 1, j);
                            measured = true;
                            //发送result消息
                            Message msg = pingHandler.obtainMessage();
                            msg.obj = delay;
                            // The three public hosts count as internet delay (10). Any other host,
                            // the Wi-Fi gateway, counts as router delay (11).
                            if (hostUrl.equals("www.game-server.example") || hostUrl.equals("google.com") || hostUrl.equals("www.facebook.com")) {
                                msg.what = 10;
                            } else {
                                msg.what = 11;
                            }
                            msg.sendToTarget();
                        }
                    }
                    // stderr is read only after stdout has ended. A run without an average posts
                    // one message, so one ping thread runs at a time: 8 when ping wrote an error.
                    boolean failed = false;
                    while ((line = errorReader.readLine()) != null) {
                        Log.i(tag, "==error======" + line);
                        if (!failed && !measured) {
                            failed = true;
                            Message msg = pingHandler.obtainMessage();
                            msg.obj = "error";
                            msg.what = 8;
                            msg.sendToTarget();
                        }
                    }
                    if (!failed && !measured) {
                        Message msg = pingHandler.obtainMessage();
                        msg.obj = "ping error";
                        msg.what = 9;
                        msg.sendToTarget();
                    }
                } catch (IOException e) {
                    // An exception from exec or from reading is only printed; this run posts no
                    // message, so the handler starts no further step.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (successReader != null) {
                            successReader.close();
                        }
                        if (errorReader != null) {
                            errorReader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Destroying the process after the readers close ends the ping child if it is
                    // still running, for example after an exception.
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        }.start();
    }

    //ping测试结束
    private void updateNetworkDealy() {
        // Loading is hidden before parsing, so it ends even when the parse below fails.
        hideLoading();

        // Reads the network type again, so the router row's visibility matches the connection at
        // the time of the result.
        getNetworkType();
        try {
            // An empty or non-numeric netDealy throws here, and the empty catch below leaves every
            // icon and number as it was.
            Integer netDelay = Integer.parseInt(netDealy);
            // With no router result the router value shows 10 ms; a parsed value of 0 or less is
            // raised to 1.
            Integer routerDelay = 10;
            if (routerDealy.length() > 0) {
                routerDelay = Integer.parseInt(routerDealy);
            }
            if (routerDelay <= 0) {
                routerDelay = 1;
            }

            // Bands: up to 200 ms is green, 201 to 400 is yellow, above 400 is red, so 250 ms
            // picks yellow; the router icon below uses the same bands.
            if (netDelay <= 200) {
                networkDelayImage.setImageDrawable(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_network_green")));
            } else if (netDelay <= 400) {
                networkDelayImage.setImageDrawable(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_network_yellow")));
            } else {
                networkDelayImage.setImageDrawable(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_network_red")));
            }

            if (routerDelay <= 200) {
                routerDelayImage.setImageDrawable(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_network_green")));
            } else if (routerDelay <= 400) {
                routerDelayImage.setImageDrawable(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_network_yellow")));
            } else {
                routerDelayImage.setImageDrawable(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_network_red")));
            }

            networkDelayNum.setText(netDelay + "ms");
            routerDelayNum.setText(routerDelay + "ms");

        } catch (Exception e) {
        }
    }

    /**
     * Lets the host screen handle the back button; the fragment calls it only when a callback has
     * been set.
     */
    public interface INetworkStatusFlowCallback {
        void onBackClick();
    }
}
