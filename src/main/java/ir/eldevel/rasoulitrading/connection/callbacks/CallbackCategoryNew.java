/*
 * Holds a reply's status and its list of CategoryNew items; both start non-null, as an empty
 * string and an empty list.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.CategoryNew;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackCategoryNew implements Serializable {

    public String status = "";

    public List<CategoryNew> categories = new ArrayList<>();
}
