/*
 * Serializable notification record whose ids, text fields and created value are all stored as
 * strings.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Notification implements Serializable {

    public String id;
    public String user_id;
    public String itemtype;
    public String text;
    public String title;
    public String body;
    public String created;
}
