/*
 * Gson fills this through its implicit no-argument constructor, so fields absent from the JSON
 * keep these defaults, such as count_total -1.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackProduct implements Serializable {

    public String status = "";
    public int count_total = -1;
    public List<Product> products = new ArrayList<>();

}
