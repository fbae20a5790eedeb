/*
 * Holds status, url and message strings, each defaulting to empty.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import java.io.Serializable;

public class Callbackurl implements Serializable {

    public String status = "";
    public String url = "";
    public String message = "";
}
