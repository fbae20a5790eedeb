/*
 * Serializable comment record whose fields, including the ids and created_at, are all kept as
 * strings rather than numbers.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Comment implements Serializable {
    public String id;
    public String user_id;
    public String product_id;
    public String title;
    public String detail;
    public String name;
    public String created_at;
    public String type;
}
