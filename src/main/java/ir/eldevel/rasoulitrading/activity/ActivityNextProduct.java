/*
 * Reuses ActivityNewProduct's paged product list, overriding only the toolbar title and the
 * request each page is fetched with.
 */
package ir.eldevel.rasoulitrading.activity;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackProduct;
import ir.eldevel.rasoulitrading.data.Constant;

import retrofit2.Call;

/**
 * Paged list of the "next" products: ActivityNewProduct with getNextProduct() and its own title.
 */
public class ActivityNextProduct extends ActivityNewProduct {

    @Override
    protected String toolbarTitle() {
        return getString(R.string.title_next);
    }

    @Override
    protected Call<CallbackProduct> requestProducts(int page_no) {
        // page_no comes from the superclass, and each request asks for
        // Constant.PRODUCT_PER_REQUEST items.
        return RestAdapter.createAPI().getNextProduct(page_no, Constant.PRODUCT_PER_REQUEST);
    }
}
