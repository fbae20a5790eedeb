/*
 * Groups a status string with three lists, of Fcat, Brand and Tags objects, each starting empty so
 * code reading a fresh instance meets no null list.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Brand;
import ir.eldevel.rasoulitrading.model.Fcat;
import ir.eldevel.rasoulitrading.model.Tags;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackFcategory implements Serializable {

    public String status = "";
    public List<Fcat> fcats = new ArrayList<>();
    public List<Brand> brands = new ArrayList<>();
    public List<Tags> tagsList = new ArrayList<>();
}
