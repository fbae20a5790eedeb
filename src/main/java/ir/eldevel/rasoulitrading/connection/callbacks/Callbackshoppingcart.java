/*
 * Holds a status, a list of Cart objects and a list of message strings, so message here is a list
 * rather than a single string.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Cart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Callbackshoppingcart implements Serializable {

    public String status = "";
    public List<Cart> mycart = new ArrayList<>();
    public List<String> message = new ArrayList<>();
}
