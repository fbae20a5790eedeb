/*
 * Holds a status and a message string, both empty by default.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import java.io.Serializable;

public class Callbacksavepayment implements Serializable {

    public String status = "";
    public String message = "";
}
