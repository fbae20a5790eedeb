/*
 * Serializable record of a buyer's name, address, phone and qeymat, all stored as strings.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class BuyerProfile implements Serializable {
    public String name;
    public String address;
    public String phone;
    public String qeymat;
}
