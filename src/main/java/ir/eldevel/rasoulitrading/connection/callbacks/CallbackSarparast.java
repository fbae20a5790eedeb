/*
 * Holds a status and fourteen string fields that each default to "0" rather than empty. Parsing an
 * unset field as a number therefore yields zero instead of failing on an empty string.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import java.io.Serializable;

public class CallbackSarparast implements Serializable {

    public String status = "";
    public String hs1 = "0";
    public String hs2 = "0";
    public String hs3 = "0";
    public String ma1 = "0";
    public String ma2 = "0";
    public String ma3 = "0";
    public String ck1 = "0";
    public String ck2 = "0";
    public String ck3 = "0";
    public String mx1 = "0";
    public String mx2 = "0";
    public String mx3 = "0";
    public String mxt3 = "0";
    public String mxt1 = "0";
}
