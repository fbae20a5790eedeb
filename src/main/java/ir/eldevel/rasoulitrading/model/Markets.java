/*
 * Serializable market record with group, region, delivery, peyk price and minimum-sale details.
 * The hour and day lists start as empty ArrayLists, so they are non-null unless reassigned.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Markets implements Serializable {
    public Long market_id;
    public Long market_groupid;
    public String market_groupname;
    public String market_name;
    public String address;
    public String mobile;
    public Long market_regionid;
    public String market_regionname;
    public Double minsell;
    public String status;
    public String market_deliver;
    public Double market_peyk_price;
    public List<String> hour = new ArrayList<>();
    public List<String> day = new ArrayList<>();
}
