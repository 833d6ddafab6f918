package com.elbelor.sdk.offerwall.innoclick.data;

import java.io.Serializable;
import java.util.Locale;

/**
 * User model Class
 */
public class InnovalueUser implements Serializable {
    private String userID;  //user created
    private String pid; // publisher id
    private String deviceID; // device id
    private String adID; // ad identifier
    private String localeCode = Locale.getDefault().getLanguage().toLowerCase();

    /**
     * @return ad identifier
     */
    public String getAdID() {
        return adID;
    }

    /**
     * @return device id
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * @return locale code
     */
    public String getLocaleCode() {
        return localeCode;
    }

    /**
     * @return publisher id
     */
    public String getPid() {

        return pid;
    }

    /**
     * @return user id user created
     */
    public String getUserID() {
        return userID;
    }

    /**
     * set ad identifier
     * @param adId : advertising id of the device
     */
    public void setAdID(String adId) {
        this.adID = adId;
    }

    /**
     * set device id
     * @param deviceId : device id
     */
    public void setDeviceID(String deviceId) {
        this.deviceID = deviceId;
    }

    /**
     *
     * @param localeCode : language code
     */
    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode;
    }

    /**
     * set publisher id
     * @param pid : publisher id
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     *
     * @param userID : user id created by client
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }
}
