/*
 * Holds a status and one Product object, which stays null until assigned.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Product;

import java.io.Serializable;

public class CallbackProductDetails implements Serializable {

    public String status = "";
    public Product product = null;

}
