/*
 * Holds a status string and a list of Notification objects named notif, both starting empty.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackNotification implements Serializable {

    public String status = "";
    public List<Notification> notif = new ArrayList<>();

}
