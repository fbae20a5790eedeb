/*
 * Serializable line record with an id, product name, unit, unit price and integer amount.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Details implements Serializable {

    public Long id;
    public String product_name;
    public String unit;
    public Double price_item;
    public Integer amount;
}
