/*
 * Serializable pair of a city id and a city name, both public and null until set.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class City implements Serializable {
    public Long city_id;

    public String city_name;
}
