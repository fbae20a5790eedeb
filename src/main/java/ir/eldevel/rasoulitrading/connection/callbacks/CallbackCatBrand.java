/*
 * Holds a status string and a list of Category objects, both defaulting to empty rather than null.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Category;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackCatBrand implements Serializable {

    public String status = "";
    public List<Category> categories = new ArrayList<>();

}
