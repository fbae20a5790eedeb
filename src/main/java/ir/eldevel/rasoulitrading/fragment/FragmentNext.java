package ir.eldevel.rasoulitrading.fragment;

import ir.eldevel.rasoulitrading.activity.MainActivity;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackProduct;
import ir.eldevel.rasoulitrading.data.Constant;

import retrofit2.Call;

/**
 * Home strip of the "next" products: FragmentNewProduct with the first page of getNextProduct()
 * and MainActivity's "next" section.
 */
public class FragmentNext extends FragmentNewProduct {

    @Override
    protected Call<CallbackProduct> requestProducts() {
        return RestAdapter.createAPI().getNextProduct(1, Constant.PRODUCT_PER_REQUEST);
    }

    @Override
    protected void showSection() {
        MainActivity.getInstance().shownext();
    }

    @Override
    protected void hideSection() {
        MainActivity.getInstance().hidenext();
    }
}
