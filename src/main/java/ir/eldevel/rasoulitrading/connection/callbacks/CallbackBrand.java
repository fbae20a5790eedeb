/*
 * Holds a status string and a list of Brand objects, both starting empty rather than null when
 * created.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Brand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackBrand implements Serializable {

    public String status = "";
    public List<Brand> brands = new ArrayList<>();

}
