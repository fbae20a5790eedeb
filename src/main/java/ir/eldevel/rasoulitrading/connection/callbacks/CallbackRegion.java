/*
 * Holds a status string and a list of Region objects, each initialized empty.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Region;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackRegion implements Serializable {

    public String status = "";
    public List<Region> regions = new ArrayList<>();

}
