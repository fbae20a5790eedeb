/*
 * Carries a status and a message string, both defaulting to empty.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import java.io.Serializable;

public class CallbackDevice implements Serializable {

    public String status = "";
    public String message = "";

}
