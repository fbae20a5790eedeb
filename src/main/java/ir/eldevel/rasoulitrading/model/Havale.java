/*
 * Flat serializable record with dozens of public fields, nearly all of them strings plus one Long
 * prstatus. The fields are grouped by prefixes such as check_, transfer_, eslah, ebtal, exit, ham_
 * and hcheck_. Only a handful of fields have initial values; every other field starts null until
 * it is filled in.
 */
package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class Havale implements Serializable {

    public String id;
    public String check_name;
    public String check_status;
    public String check_zaman;
    public String ersaldate;
    public String code;
    public String transfer_zaman;
    public String created_at;
    public String ebtalname;
    public String actimelimit;
    public String eslahstatus;
    public String eslahname;
    public String actime;
    public String barbarid;
    public String number;
    /**
     * olaviat starts as the string "1" rather than null.
     */
    public String olaviat="1";
    public String eslah;
    public String buyername;
    /**
     * This is the only non-string field; as a boxed Long it is null until set, and unboxing it
     * then throws a NullPointerException.
     */
    public Long prstatus;
    public String print_created_at;
    public String fullname;
    public String eslahtime;
    public String eslahnote;
    public String danger;
    public String sabtname;
    public String eslahid;
    public String acname;
    public String anbar;
    public String plastic;
    public String prtime;
    public String karton;
    public String acname2;
    public String exitimage;
    public String userid;
    public String cktime;
    public String barbarname;
    public String ckid;
    public String transfer_id;
    public String lastpoint;
    public String check_id;
    /**
     * acstatus starts as the string "0".
     */
    public String acstatus="0";
    public String prname;
    public String actime2;
    /**
     * Default color string used until a value is assigned.
     */
    public String color = "#E2E5E6";
    public String file;
    public String sum;
    /**
     * exitstatus starts as "0" and depoflag starts as an empty string, so neither is null on a new
     * instance.
     */
    public String exitstatus = "0";
    public String depoflag = "";
    public String transfer_name;
    public String customer;
    public String comment;
    public String ebtaltime;
    public String transfer_uniq;

    public String ham_id;
    public String exittime;
    public String hcheck_name;
    /**
     * exit, transfer_to and transfer_from all start as the string "0", and transfer_status starts
     * empty, so string comparisons on these fields do not hit null before assignment.
     */
    public String exit = "0";
    public String transfer_to = "0";
    public String havalenumber;
    public String ham_name;
    public String ham_status;
    public String ham_zaman;
    public String depo;
    public String transfer_from = "0";
    public String ckname;
    public String exitname;
    public String transfer_status = "";
    public String hcheck_id;
    public String exitid;
    public String ebtalnote;
    public String hcheck_zaman;
    public String ebtalid;
    public String hcheck_status;
}
