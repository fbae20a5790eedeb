/*
 * Carries a status and a message string, both initialized empty.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import java.io.Serializable;

public class Callbackregid implements Serializable {

    public String status = "";
    public String message = "";
}
