/*
 * Holds nine plain string fields, status included, each defaulting to empty, so no field is null
 * on a fresh instance and any number in them is kept as text.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import java.io.Serializable;

public class CallbackPayHistory implements Serializable {

    public String status = "";
    public String paytype = "";
    public String plevel = "";
    public String note = "";
    public String hdate = "";
    public String ref = "";
    public String sum = "";
    public String date = "";
    public String jam = "";
}
