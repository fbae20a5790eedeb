/*
 * Serializable wishlist entry with a product id, name, image and creation time.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Wishlist implements Serializable {
    public Long product_id;
    public String name;
    public String image;
    public Long created_at=0L;

    public Wishlist() {
    }

    /**
     * Takes a primitive long id that is boxed into product_id; the empty constructor keeps
     * created_at at its default of 0.
     */
    public Wishlist(long id, String name, String image,Long created_at) {
        this.product_id = id;
        this.name = name;
        this.image = image;
        this.created_at = created_at;
    }
}
