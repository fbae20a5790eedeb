/*
 * Holds one category record read by Gson, whose getters swap a missing name or image for an empty
 * string and a missing parent id for "0".
 */
package ir.eldevel.rasoulitrading.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryNew implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    /**
     * Starts as "0", so an object that never gets a value here reports no children.
     */
    @SerializedName("haschild")
    public String hasChild = "0"; // "1" یا "0"

    @SerializedName("image")
    public String image;

    @SerializedName("for_id")
    public String forId;

    public CategoryNew() {}

    public CategoryNew(String id, String name, String image, String forId) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.forId = forId;
    }

    // Getters
    public String getId() { return id; }
    public String getName() { return name != null ? name : ""; }
    public String getImage() { return image != null ? image : ""; }
    public String getForId() { return forId != null ? forId : "0"; }
    /**
     * Only the exact string "1" yields true, while null, "0" or any other text yields false.
     */
    public boolean hasChild() { return "1".equals(hasChild); }
}
