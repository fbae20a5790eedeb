/*
 * Serializable category node with its own id, a name and a parent id; the constructor takes them
 * in that same order and sets all three.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Fcat implements Serializable {

    public Long fcat_id;
    public String fcat_name;
    public Long fcat_parent_id;


    public Fcat(Long fcat_id, String fcat_name, Long fcat_parent_id) {
        this.fcat_id = fcat_id;
        this.fcat_name = fcat_name;
        this.fcat_parent_id = fcat_parent_id;
    }
}
