/*
 * Serializable category record with an id, parent id and name. The constructor takes the name
 * second and the parent id last, which differs from the field order.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Lastcat implements Serializable {

    public Long lastcat_id;
    public Long lastcat_parent_id;
    public String lastcat_name;

    public Lastcat(Long lastcat_id, String lastcat_name, Long lastcat_parent_id) {
        this.lastcat_id = lastcat_id;
        this.lastcat_parent_id = lastcat_parent_id;
        this.lastcat_name = lastcat_name;
    }
}
