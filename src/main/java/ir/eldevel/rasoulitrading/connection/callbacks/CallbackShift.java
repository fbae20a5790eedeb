/*
 * Holds a status and a list of Shift objects under the name times, both empty by default.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Shift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackShift implements Serializable {

    public String status = "";
    public List<Shift> times = new ArrayList<>();

}
