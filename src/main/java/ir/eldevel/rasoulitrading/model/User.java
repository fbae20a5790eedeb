/*
 * Name and phone pair set at construction; the getters return public fields, so callers can still
 * change those fields directly.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class User implements Serializable {
    public String fullname;
    public String phone;

    public User(String fullname, String phone) {
        this.fullname = fullname;
        this.phone = phone;
    }

    public String getFullname() {
        return fullname;
    }

    public String getPhone() {
        return phone;
    }
}
