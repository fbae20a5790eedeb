/*
 * Serializable order line with product id and name, integer amount, unit price, cheki and naghdi
 * values, and unit.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class ProductOrderDetail implements Serializable {
    public Long product_id;
    public String product_name;
    public Integer amount;
    public Double price_item;
    public Double cheki;
    public Double naghdi;
    public String unit;
    public Long created_at;
    public Long last_update;

    public ProductOrderDetail() {
    }

    /**
     * naghdi is passed before cheki; created_at and last_update are not set here and stay null.
     */
    public ProductOrderDetail(Long product_id, String product_name, Integer amount, Double price_item, Double naghdi, Double cheki, String unit) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.amount = amount;
        this.price_item = price_item;
        this.cheki = cheki;
        this.naghdi = naghdi;
        this.unit = unit;
    }
}
