/*
 * Serializable holder of a user id and a phone number, both strings.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Recode implements Serializable {
    public String user_id;
    public String phone;
}
