/*
 * Serializable category node with an id, name and parent id, all three set by the constructor in
 * declaration order.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Subcat implements Serializable {


    public Long subcat_id;
    public String subcat_name;
    public Long subcat_parent_id;

    public Subcat(Long subcat_id, String subcat_name, Long subcat_parent_id) {
        this.subcat_id = subcat_id;
        this.subcat_name = subcat_name;
        this.subcat_parent_id = subcat_parent_id;
    }
}
