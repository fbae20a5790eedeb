/*
 * Serializable gallery entry that ties a barcode and an image to naghdiprice and chekiprice
 * values.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Gallery implements Serializable {
    public Long id;
    public String barcode;
    public Double naghdiprice;
    public Double chekiprice;
    public String image;

    /**
     * Leaves id null; the empty constructor below leaves every field null for code that fills the
     * public fields itself.
     */
    public Gallery(String barcode, Double naghdiprice, Double chekiprice, String image) {
        this.barcode = barcode;
        this.naghdiprice = naghdiprice;
        this.chekiprice = chekiprice;
        this.image = image;
    }

    public Gallery() {
    }
}
