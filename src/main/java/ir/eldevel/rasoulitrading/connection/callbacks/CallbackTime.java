/*
 * Holds a status and a list of Time objects, both initialized empty.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Time;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackTime implements Serializable {

    public String status = "";
    public List<Time> times = new ArrayList<>();

}
