/*
 * Serializable product record with prices and hamprice variants, barcode, description, packing,
 * unit, sale count, three levels of category ids, stock qty and an image list. The fields are
 * public and are also exposed through plain getters. Each getter returns the stored value with no
 * default or conversion.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Product implements Serializable {
    public Long id;
    /**
     * vitrin starts as the string "1" and keeps that value unless it is overwritten.
     */
    public String vitrin = "1";
    public String name;
    public String image;
    public Double price;
    public Double price_discount;
    public Double hamprice_discount;
    public Double hamprice;
    public String barcode;
    public String description;
    public String is_pack;
    public String pack;
    public String unit;
    public Long sale;
    public Long maincat_id;
    public Long subcat_id;
    public Long lastcat_id;
    public Long qty;
    /**
     * Starts as an empty ArrayList, so the list is non-null on a freshly built Product.
     */
    public List<ProductImage> product_images = new ArrayList<>();


    /**
     * This is the only constructor; every field except vitrin and product_images stays null until
     * assigned.
     */
    public Product() {

    }


    public Long getId() {
        return id;
    }

    public String getVitrin() {
        return vitrin;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns a boxed Double that may be null; unboxing it into a double then throws
     * NullPointerException.
     */
    public Double getPrice() {
        return price;
    }

    public Double getPrice_discount() {
        return price_discount;
    }

    public Double getHamprice_discount() {
        return hamprice_discount;
    }

    public Double getHamprice() {
        return hamprice;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getDescription() {
        return description;
    }

    public String getIs_pack() {
        return is_pack;
    }

    public String getPack() {
        return pack;
    }

    public String getUnit() {
        return unit;
    }

    public Long getSale() {
        return sale;
    }

    public Long getMaincat_id() {
        return maincat_id;
    }

    public Long getSubcat_id() {
        return subcat_id;
    }

    public Long getLastcat_id() {
        return lastcat_id;
    }

    public Long getQty() {
        return qty;
    }
}
