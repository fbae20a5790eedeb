/*
 * Serializable holder of a full name and a phone number.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Register implements Serializable {
    public String fullname;
    public String phone;
}
