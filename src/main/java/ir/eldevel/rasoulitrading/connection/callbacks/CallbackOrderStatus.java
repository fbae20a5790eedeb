/*
 * Holds a status string and a list of Orderhistory entries, both initialized to empty values.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Orderhistory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackOrderStatus implements Serializable {

    public String status = "";
    public List<Orderhistory> orderhistoryList = new ArrayList<>();
}
