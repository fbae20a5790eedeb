/*
 * Loads the gallery rows from DatabaseHandler into a grid backed by AdapterGallery. showList is
 * the single refresh path: it runs once in onCreate and again after each deletion, re-reading the
 * rows and toggling the empty-state view. A tap opens a two-option dialog titled with the barcode.
 * The first option deletes by barcode, and the second builds a share text and hands it to
 * IntentShareHelper, with the tapped cell's image when one can be had.
 */
package ir.eldevel.rasoulitrading.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.adapter.AdapterGallery;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.model.Gallery;
import ir.eldevel.rasoulitrading.utils.IntentShareHelper;
import ir.eldevel.rasoulitrading.utils.Tools;
import ir.eldevel.rasoulitrading.utils.UtilityFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The products saved to the gallery, in a grid. A tap offers to delete the item or to share its
 * image with the barcode and the cash and cheque prices.
 */
public class ActivityGallery extends ActivityFaq {

    private DatabaseHandler db;
    private AdapterGallery adapter;
    private View noItem;

    public ActivityGallery() {
        super(R.layout.activity_gallery, R.string.product_gallery);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DatabaseHandler(this);
        noItem = findViewById(R.id.lyt_no_item);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, Tools.getGridSpanCount(this)));
        // The adapter starts empty, and the showList call at the end of onCreate fills it once the
        // click listener is in place.
        adapter = new AdapterGallery(this, true, new ArrayList<Gallery>());
        adapter.setOnItemClickListener(new AdapterGallery.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final Gallery obj) {
                // Option order matters: the click handler below treats index 0 as delete and any
                // other index as share.
                String[] options = {getString(R.string.gallery_delete), getString(R.string.shareimage)};
                new AlertDialog.Builder(ActivityGallery.this)
                        .setTitle(obj.barcode)
                        .setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // Deletion goes by barcode, not by grid position, and the list
                                    // is then re-read so the grid and empty view match the
                                    // database.
                                    db.deleteRowByBarcode(obj.barcode);
                                    showList();
                                } else {
                                    share(view, obj);
                                }
                            }
                        })
                        .show();
            }
        });
        recyclerView.setAdapter(adapter);
        showList();
    }

    private void showList() {
        List<Gallery> items = db.getActiveGalleryList();
        adapter.setItems(items);
        // The empty view shows exactly when the query returns no rows.
        noItem.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shares the image the row shows; without a loaded bitmap the text carries the image's URL.
     */
    private void share(View view, Gallery obj) {
        // Prices use Locale.US grouping and no decimals, so 1234567.4 becomes "1,234,567", each on
        // its own labelled line under the barcode.
        String text = obj.barcode
                + "\nنقدی: " + String.format(Locale.US, "%,.0f", obj.naghdiprice)
                + "\nچکی: " + String.format(Locale.US, "%,.0f", obj.chekiprice);
        // The Uri comes from the image currently shown in the tapped cell. When it is null the
        // text gets the product's remote image URL instead, so the share still points at the
        // picture.
        Uri uri = UtilityFile.getLocalBitmapUri(this, (ImageView) view.findViewById(R.id.image));
        if (uri == null) {
            text += "\n" + Constant.getURLimgProduct(obj.image);
        }
        IntentShareHelper.shareOnWhatsapp(this, text, uri);
    }
}
