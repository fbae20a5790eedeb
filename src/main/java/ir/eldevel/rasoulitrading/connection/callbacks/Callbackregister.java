/*
 * Holds status and message, both empty by default, and a user_id left null until set.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import java.io.Serializable;

public class Callbackregister implements Serializable {

    public String status = "";
    public String message = "";
    public String user_id;
}
