/*
 * Shows the active cart rows read from DatabaseHandler and their total, refreshing both through
 * displayData on each onResume and after every edit. A tap opens dialogCartAction, whose button
 * listeners share the chosen amount through the number_of_item field and then save it with
 * updateCart or delete the line. The options menu starts ActivityCheckout when the adapter has
 * rows, or asks before clearing the whole active cart. Whether the cash or the retail price
 * applies depends on SharedPref.ishamkar, checked both for the total and in the dialog.
 */
package ir.eldevel.rasoulitrading.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.adapter.AdapterShoppingCart;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Cart;
import ir.eldevel.rasoulitrading.model.Info;

import java.util.List;
import java.util.Locale;

/**
 * The active cart: its lines and total. A tap on a line changes its amount or removes it; the menu
 * empties the cart or goes on to checkout.
 */
public class ActivityShoppingCart extends ActivityFaq {

    private DatabaseHandler db;
    private SharedPref sharedPref;
    private Info info;
    private RecyclerView recyclerView;
    private AdapterShoppingCart adapter;
    private TextView total;
    /**
     * This is the working amount of the open dialog. It is reset from the cart line each time a
     * dialog opens, so the initial 1 is never shown.
     */
    private int number_of_item = 1;

    public ActivityShoppingCart() {
        super(R.layout.activity_shopping_cart, R.string.title_nav_cart);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        info = sharedPref.getInfoData();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        total = findViewById(R.id.total);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate re-reads the cart every time the screen comes back
        // to the front, for example after checkout.
        displayData();
    }

    /**
     * Re-reads the active cart, so the list and total follow every change.
     */
    private void displayData() {
        List<Cart> items = db.getActiveCartList();
        // A new adapter is built on every call, and the adapter field always refers to the latest
        // one, whose item count the menu checks.
        adapter = new AdapterShoppingCart(this, true, items);
        adapter.setOnItemClickListener(new AdapterShoppingCart.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Cart obj, int position) {
                dialogCartAction(obj);
            }
        });
        recyclerView.setAdapter(adapter);
        // Partners pay the cash (naghdi) price, others the retail price, as in ActivityCheckout.
        Double totalPrice = 0.00;
        for (Cart c : items) {
            // Two lines of 3 × 10000 and 1 × 5000 give 35000, shown as "35,000" plus the currency.
            totalPrice += c.amount * (sharedPref.ishamkar() ? c.naghdiprice : c.price_item);
        }
        total.setText(getString(R.string.checkout_total_order) + ": " + String.format(Locale.US, "%1$,.0f", totalPrice) + " " + info.currency);
        // The empty view and the list always take opposite visibilities.
        findViewById(R.id.lyt_no_item).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Amount dialog for one line, the same one the product lists use for a product in the cart:
     * the amount moves by one between 1 and the stock, save writes it, remove deletes the line.
     */
    private void dialogCartAction(final Cart cart) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_product_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The unit price is fixed when the dialog opens, so the shown total is always this price
        // times the working amount.
        final double price = sharedPref.ishamkar() ? cart.naghdiprice : cart.price_item;
        ((TextView) dialog.findViewById(R.id.title)).setText(cart.product_name);
        ((TextView) dialog.findViewById(R.id.unit)).setText("(" + cart.unit + ")");
        final TextView qty = dialog.findViewById(R.id.quantity);
        final TextView price_total = dialog.findViewById(R.id.price_total);
        // The count starts from the saved amount, say 4, so minus can go down to 1 and plus up to
        // cart.qty.
        number_of_item = cart.amount;
        qty.setText(String.valueOf(number_of_item));
        price_total.setText(" " + String.format(Locale.US, "%1$,.0f", price * number_of_item) + " " + info.currency);
        // The layout is shared with the product lists, and its review and similar-product parts do
        // not apply to a cart line.
        dialog.findViewById(R.id.nazarat).setVisibility(View.GONE);
        dialog.findViewById(R.id.sameproduct).setVisibility(View.GONE);

        dialog.findViewById(R.id.img_decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount never drops below 1, so removing a line has to go through the remove
                // button.
                if (number_of_item > 1) {
                    number_of_item--;
                    qty.setText(String.valueOf(number_of_item));
                    price_total.setText(" " + String.format(Locale.US, "%1$,.0f", price * number_of_item) + " " + info.currency);
                }
            }
        });
        dialog.findViewById(R.id.img_increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The line's stock qty is the upper bound, and at that limit a toast reports the
                // purchase limit instead of increasing.
                if (number_of_item < cart.qty) {
                    number_of_item++;
                    qty.setText(String.valueOf(number_of_item));
                    price_total.setText(" " + String.format(Locale.US, "%1$,.0f", price * number_of_item) + " " + info.currency);
                } else {
                    Toast.makeText(ActivityShoppingCart.this, "برای این محصول محدودیت خرید وجود دارد", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button select = dialog.findViewById(R.id.bt_save);
        select.setText("ویرایش تعداد محصول");
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only save writes the working amount into the Cart and persists it, so closing
                // the dialog any other way leaves the database unchanged.
                cart.amount = number_of_item;
                db.updateCart(cart);
                displayData();
                dialog.dismiss();
            }
        });
        Button delete = dialog.findViewById(R.id.bt_remove);
        delete.setText("حذف محصول از سبد");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal goes by product id, taking out that product's active line.
                db.deleteActiveCart(cart.product_id);
                displayData();
                dialog.dismiss();
            }
        });

        dialog.show();
        // The width and height in lp take effect only once applied after show.
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_shopping_cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_checkout) {
            // adapter is set by displayData in onResume, which runs before the menu can be used.
            if (adapter.getItemCount() > 0) {
                // The app reads no location: the order goes out with zero coordinates.
                ActivityCheckout.navigate(this, "0", "0");
            } else {
                Toast.makeText(this, R.string.msg_cart_empty, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_delete && adapter.getItemCount() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_delete_confirm);
            builder.setMessage(R.string.content_delete_confirm);
            builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The no-argument deleteActiveCart clears the active cart, and displayData
                    // then shows the empty state.
                    db.deleteActiveCart();
                    displayData();
                }
            });
            builder.setNegativeButton(R.string.NO, null);
            builder.show();
        }
        // The item still goes to super, so the home arrow keeps working through ActivityFaq.
        return super.onOptionsItemSelected(item);
    }
}
