/*
 * Serializable region record with a numeric id and name, city and detail strings.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Region implements Serializable {
    public Long region_id;
    public String region_name;
    public String region_city;
    public String region_detail;
}
