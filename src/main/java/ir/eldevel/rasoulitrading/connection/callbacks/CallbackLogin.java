/*
 * Holds login fields with empty-string defaults, except user_id, which stays null until set.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import java.io.Serializable;

public class CallbackLogin implements Serializable {

    public String status = "";
    public String user_id;
    public String isham = "";
    public String message = "";

    public CallbackLogin() {
    }

}
