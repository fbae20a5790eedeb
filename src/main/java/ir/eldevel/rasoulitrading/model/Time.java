/*
 * Serializable time interval whose IntervalID, StartTime, EndTime and IsActive strings all start
 * empty rather than null.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Time implements Serializable {

    public String IntervalID = "";
    public String StartTime = "";
    public String EndTime = "";
    public String IsActive = "";

}
