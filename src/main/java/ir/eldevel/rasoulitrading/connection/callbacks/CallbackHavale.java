/*
 * Holds a status, a list of Havale entries and a count that defaults to -1, which keeps a count
 * that was never set apart from a real zero.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Havale;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackHavale implements Serializable {

    public String status = "";
    public int count_total = -1;
    public List<Havale> havale = new ArrayList<>();

}
