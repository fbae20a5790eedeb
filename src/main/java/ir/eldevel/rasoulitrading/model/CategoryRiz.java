/*
 * Gson-mapped category with its parent's id and name; it has no methods, so callers read the
 * public fields directly.
 */
package ir.eldevel.rasoulitrading.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryRiz implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("parent_id")
    public String parentId;

    @SerializedName("cat_riz_parent_name")
    public String parentName;
}
