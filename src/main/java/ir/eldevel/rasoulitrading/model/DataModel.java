/*
 * Serializable bean of eight private string fields: color, mah, jamf, retch, passch, ret, pos and
 * tahlil. Each field is read and written only through its own getter and setter. The accessors do
 * no checks or conversions, so any string, including null, passes through unchanged.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class DataModel implements Serializable {

    private String color;
    private String mah;
    private String jamf;
    private String retch;
    private String passch;
    private String ret;
    private String pos;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTahlil() {
        return tahlil;
    }

    public void setTahlil(String tahlil) {
        this.tahlil = tahlil;
    }

    /**
     * Declared after its accessors; field position inside a Java class does not affect the
     * getTahlil and setTahlil methods above, so the declaration can be moved freely.
     */
    private String tahlil;

    public String getMah() {
        return mah;
    }

    public void setMah(String mah) {
        this.mah = mah;
    }

    public String getJamf() {
        return jamf;
    }

    public void setJamf(String jamf) {
        this.jamf = jamf;
    }

    public String getRetch() {
        return retch;
    }

    public void setRetch(String retch) {
        this.retch = retch;
    }

    public String getPassch() {
        return passch;
    }

    public void setPassch(String passch) {
        this.passch = passch;
    }

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }
}
