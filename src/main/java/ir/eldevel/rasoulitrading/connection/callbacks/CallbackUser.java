/*
 * Holds a status and one User object, which stays null until assigned.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.User;

import java.io.Serializable;

public class CallbackUser implements Serializable {

    public String status = "";
    public User user = null;

}
