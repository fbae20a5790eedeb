/*
 * Serializable holder of a user id, a code and an isham string.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Otpcode implements Serializable {
    public String user_id;
    public String code;
    public String isham;
}
