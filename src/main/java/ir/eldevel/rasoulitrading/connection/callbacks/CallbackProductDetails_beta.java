/*
 * Holds a reply status and one Products object; status starts as an empty string and product stays
 * null until it is filled.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Products;

import java.io.Serializable;

public class CallbackProductDetails_beta implements Serializable {

    public String status = "";

    // داده اصلی کالا
    public Products product = null;
}
