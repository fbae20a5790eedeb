/*
 * Carries a status and a message string, both empty by default.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import java.io.Serializable;

public class Callbackotp implements Serializable {

    public String status = "";
    public String message = "";
}
