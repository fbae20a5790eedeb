package ir.eldevel.rasoulitrading.model;

import java.io.Serializable;

public class ProductImage implements Serializable {
    public String name;
    public Long product_id;
}
