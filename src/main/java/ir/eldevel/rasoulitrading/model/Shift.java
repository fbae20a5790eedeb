/*
 * Serializable shift entry whose IntervalID, name and IsActive strings all start empty rather than
 * null.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Shift implements Serializable {

    public String IntervalID = "";
    public String name = "";
    public String IsActive = "";
}
