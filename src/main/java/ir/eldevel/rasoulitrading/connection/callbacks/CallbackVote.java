/*
 * Holds only a status string, empty by default.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import java.io.Serializable;

public class CallbackVote implements Serializable {

    public String status = "";
}
