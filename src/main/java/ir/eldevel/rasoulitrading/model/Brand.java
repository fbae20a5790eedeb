/*
 * Holds a brand's id, name and image, plus a selected flag that starts as the string "0" until
 * something sets it.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Brand implements Serializable {
    public Long id;

    public Brand(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String selected = "0";
    public String name;
    public String image;
}
