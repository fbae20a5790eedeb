/*
 * Groups a status string with lists of Subcat, Brand and Tags objects. All start empty, so a fresh
 * instance can be looped over without null checks.
 */
package ir.eldevel.rasoulitrading.connection.callbacks;

import ir.eldevel.rasoulitrading.model.Brand;
import ir.eldevel.rasoulitrading.model.Subcat;
import ir.eldevel.rasoulitrading.model.Tags;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Callbacksubcategory implements Serializable {

    public String status = "";
    public List<Subcat> subcat = new ArrayList<>();
    public List<Brand> brands = new ArrayList<>();
    public List<Tags> tagsList = new ArrayList<>();
}
