/*
 * Holds a status, seven further string fields, a list of strings named chart and a list of
 * DataModel objects. Each field starts as an empty string or an empty list.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.DataModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackTahlil implements Serializable {

    public String status = "";
    public String mande = "";
    public String position = "";
    public String price = "";
    public String txt = "";
    public List<String> chart = new ArrayList<>();
    public String nopass = "";
    public String ret = "";
    public String current = "";
    public List<DataModel> datamodel = new ArrayList<>();

}
