/*
 * A mutable holder for a device's channel id, int OS code, dpi, device id, device type and MAC
 * address, filled one field at a time through setters and read back through getters.
 */
package com.zentenix.sdk.data;

public class UGDevice {
    /**
     * Unset ints read 0 and unset strings read null; nothing here checks or defaults them.
     */
    private int channelID;
    private int deviceOS;
    private String deviceDpi;
    private String deviceID;
    private String deviceType;
    private String mac;

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public int getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(int deviceOS) {
        this.deviceOS = deviceOS;
    }

    public String getDeviceDpi() {
        return deviceDpi;
    }

    public void setDeviceDpi(String deviceDpi) {
        this.deviceDpi = deviceDpi;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
