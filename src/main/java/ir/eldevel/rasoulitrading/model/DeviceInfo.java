/*
 * Serializable set of device and app details, all strings, including regid, userid, serial and
 * ishamkar.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class  DeviceInfo implements Serializable {
    public String regid;
    public String userid;
    public String serial;
    public String os_version;
    public String device;
    public String app_version;
    public String ishamkar;
}
