/*
 * Holds a status and one NewsInfo object, which stays null until assigned.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.NewsInfo;

import java.io.Serializable;

public class CallbackNewsInfoDetails implements Serializable {

    public String status = "";

    public NewsInfo news_info = null;

}
