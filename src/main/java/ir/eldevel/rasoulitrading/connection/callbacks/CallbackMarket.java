/*
 * Holds a status and a list of Markets entries, both initialized empty instead of null.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Markets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackMarket implements Serializable {

    public String status = "";
    public List<Markets> markets = new ArrayList<>();

}
