/*
 * Wraps a list of Gallery entries with a type string; the constructor stores the list reference as
 * given without copying it.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;
import java.util.List;

public class GallerySender implements Serializable {
    public List<Gallery> items;
    public String type;

    public GallerySender(List<Gallery> items, String type) {
        this.items = items;
        this.type = type;
    }
}
