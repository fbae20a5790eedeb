/*
 * Holds a status and a message string, each defaulting to empty.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import java.io.Serializable;

public class Callbackrecode implements Serializable {

    public String status = "";
    public String message = "";
}
