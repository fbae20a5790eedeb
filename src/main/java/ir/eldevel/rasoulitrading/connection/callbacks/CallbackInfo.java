/*
 * Holds a status string and one Info object, which stays null until assigned.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Info;

import java.io.Serializable;

public class CallbackInfo implements Serializable {

    public String status = "";
    public Info info = null;

}
