/*
 * Holds a status and a code string, each defaulting to empty.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import java.io.Serializable;

public class Callbackactivity implements Serializable {

    public String status = "";
    public String code = "";

}
