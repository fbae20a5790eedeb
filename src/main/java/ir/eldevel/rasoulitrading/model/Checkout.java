/*
 * Bundles one order header with its detail lines; neither field has a default.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;
import java.util.List;

public class Checkout implements Serializable {
    public ProductOrder product_order;
    public List<ProductOrderDetail> product_order_detail;
}
