/*
 * Serializable summary of a past order; only id is numeric, while total_fees, status and
 * created_at are strings.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Orderhistory implements Serializable {
    public Long id;
    public String type;
    public String phone;
    public String total_fees;
    public String status;
    public String code;
    public String marketname;
    public String created_at;
}
