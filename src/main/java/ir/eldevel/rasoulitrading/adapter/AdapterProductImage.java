/*
 * Feeds a ViewPager with one ImageView page per ProductImage. Each page is inflated from
 * item_product_image and shows the image at the URL built from the entry's name. Pages are added
 * to the container when the pager asks for them and removed when it drops them.
 */
package ir.eldevel.rasoulitrading.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.model.ProductImage;
import ir.eldevel.rasoulitrading.utils.Tools;

import java.util.List;

/**
 * Product image slider: one page per image, loaded from the product image folder.
 */
public class AdapterProductImage extends PagerAdapter {

    private final Activity act;
    private List<ProductImage> items;

    public AdapterProductImage(Activity act, List<ProductImage> items) {
        this.act = act;
        this.items = items;
    }

    public void setItems(List<ProductImage> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so an identity
        // comparison is enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = (ImageView) LayoutInflater.from(act).inflate(R.layout.item_product_image, container, false);
        Tools.displayImageOriginal(act, image, Constant.getURLimgProduct(items.get(position).name));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added and returned as the key.
        container.removeView((View) object);
    }
}
