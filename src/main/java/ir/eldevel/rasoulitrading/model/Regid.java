/*
 * Serializable pair of a phone string and a token string.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Regid implements Serializable {
    public String phone;
    public String token;
}
