/*
 * Serializable tag with an id and name set by the constructor; cat_id is a string that stays null
 * until assigned.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Tags implements Serializable {
        public Long id;
        public String name;
        public String cat_id;

        public Tags(Long id, String name) {
                this.id = id;
                this.name = name;
        }
}
