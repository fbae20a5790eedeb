/*
 * Serializable order header with buyer, contact, location, delivery date, time, shift, olaviat,
 * totals, peyk and status. The long constructor fills every field except created_at and
 * last_update, which stay null.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class ProductOrder implements Serializable {
    /**
     * A primitive int, so it is 0 after the empty constructor, while every other field there is
     * null.
     */
    public int tp;

    public String ishamkar;
    public String buyer;
    public String sendtypehamkar;
    public String address;
    public String phone;
    public String comment;
    public String type;
    public Double total_fees;
    public Double total_check;
    public Double peyk;
    public String user_id;
    public String lat;
    public String lang;
    public String status;
    public String olaviat;
    public String ersaldate;
    public String ersaltime;
    public String ersalshift;
    public String created_at;
    public String last_update;

    public ProductOrder() {
    }

    /**
     * Parameter order differs from field order: tp comes first, then ersaltime, ersalshift,
     * olaviat and ersaldate, and sendtypehamkar comes last, so positional arguments must follow
     * this signature exactly.
     */
    public ProductOrder(int tp, String ersaltime, String ersalshift, String olaviat, String ersaldate, String ishamkar, String buyer, String address, String phone, String comment, String type, Double total_fees, Double total_check, Double peyk, String user_id, String lat, String lang, String status, String sendtypehamkar) {
        this.tp = tp;
        this.ishamkar = ishamkar;
        this.buyer = buyer;
        this.sendtypehamkar = sendtypehamkar;
        this.address = address;
        this.phone = phone;
        this.comment = comment;
        this.type = type;
        this.total_fees = total_fees;
        this.total_check = total_check;
        this.peyk = peyk;
        this.user_id = user_id;
        this.lat = lat;
        this.lang = lang;
        this.status = status;
        this.olaviat = olaviat;
        this.ersaldate = ersaldate;
        this.ersaltime = ersaltime;
        this.ersalshift = ersalshift;
    }

}
