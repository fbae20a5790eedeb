/*
 * Serializable category record with an id, name, image, a string haschild field and a group id.
 * The constructor fills only the id and name and leaves the other fields null.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Category implements Serializable {
    public Long cat_id;
    public String cat_name;
    public String cat_image;
    public String haschild;
    public Long group_id;

    public Category(Long cat_id, String cat_name) {
        this.cat_id = cat_id;
        this.cat_name = cat_name;
    }
}
