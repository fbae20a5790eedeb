/*
 * Serializable settings record with name, contact and address details, a currency, and numeric
 * peyk, tax and min values. The three string lists start as empty ArrayLists, so code can add to
 * them or iterate them without a null check unless they are replaced with null.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Info implements Serializable {
    public String name;
    public String phone;
    public Double peyk;
    public Double tax;
    public Double min;
    public String currency;
    public String city;
    public String address;
    public String telegram;
    public String whatsapp;
    public Boolean active;
    public String url;
    public List<String> shipping = new ArrayList<>();
    public List<String> hamkarshipping = new ArrayList<>();
    public List<String> hamkarsending = new ArrayList<>();

}
