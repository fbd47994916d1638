/*
 * Collects the terminal's screen, client, identity and system details as strings. It has only
 * setters, each storing its value as given. clone makes a copy that can be changed separately.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * The terminal described by uploadTerminalInfo (its "terminalInfo" list).
 */
public class TerminalInfo implements Serializable, Cloneable {

    /**
     * Every field stays null until its setter runs; no value is checked or converted.
     */
    private String screenHeight;

    private String screenWidth;

    private String resolution;

    private String clientVersion;

    private String channelId;

    private String imei;

    private String macAddress;

    private String imsi;

    private String manufacturer;

    private String model;

    private String osName;

    private String osVersion;

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Object.clone copies each field reference. Because every field is an immutable String,
     * calling a setter on the copy never changes the original. Since the class implements
     * Cloneable, super.clone does not throw.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
