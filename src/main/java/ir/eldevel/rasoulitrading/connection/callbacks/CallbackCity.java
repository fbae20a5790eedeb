/*
 * Pairs a status string with a list of City objects, both initialized to empty values.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.City;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackCity implements Serializable {

    public String status = "";
    public List<City> cities = new ArrayList<>();

}
