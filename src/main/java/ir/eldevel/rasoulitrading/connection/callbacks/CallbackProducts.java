/*
 * Reply holder for a status word and a product list, both starting empty rather than null.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Products;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackProducts implements Serializable {

    public String status = "";
    public List<Products> products = new ArrayList<>();

}
