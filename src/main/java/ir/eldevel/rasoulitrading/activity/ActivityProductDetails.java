/*
 * Converts a Product into a Products field by field and forwards it, with fromNotif unchanged, to
 * ActivityProductShow.navigate.
 */
package ir.eldevel.rasoulitrading.activity;

import android.app.Activity;

import ir.eldevel.rasoulitrading.model.Product;
import ir.eldevel.rasoulitrading.model.Products;

/**
 * The product page of the list screens, which work on Product: ActivityProductShow shows it, given
 * the same product as a Products.
 */
public class ActivityProductDetails {

    public static void navigate(Activity activity, Product obj, boolean fromNotif) {
        // Only the fields copied here reach the product page, so a field added to both models must
        // also be copied here or it keeps its default.
        Products products = new Products();
        // The numeric id becomes a string, so 42 becomes "42".
        products.id = String.valueOf(obj.id);
        products.title = obj.name;
        products.image = obj.image;
        products.barcode = obj.barcode;
        products.description = obj.description;
        products.qty = obj.qty;
        products.price = obj.price;
        products.price_discount = obj.price_discount;
        products.hamprice = obj.hamprice;
        products.hamprice_discount = obj.hamprice_discount;
        products.pack = obj.pack;
        products.is_pack = obj.is_pack;
        products.unit = obj.unit;
        products.vitrin = obj.vitrin;
        products.product_images = obj.product_images;
        ActivityProductShow.navigate(activity, products, fromNotif);
    }
}
