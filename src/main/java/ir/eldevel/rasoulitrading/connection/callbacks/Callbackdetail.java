/*
 * Holds a status string and a list of Details objects, both initialized empty rather than null.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Details;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Callbackdetail implements Serializable {

    public String status = "";
    public List<Details> details = new ArrayList<>();
}
