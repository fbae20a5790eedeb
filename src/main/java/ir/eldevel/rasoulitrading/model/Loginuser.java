/*
 * Serializable holder for a single phone string.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Loginuser implements Serializable {

    public String phone;
}
