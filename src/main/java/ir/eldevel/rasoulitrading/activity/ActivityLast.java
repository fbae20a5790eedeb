/*
 * Fetches the last purchase for the partner code stored in SharedPref and lists its lines, reusing
 * the order-history layout with its own empty-state text. The empty view is attached only after
 * the request ends, so while loading the screen shows the progress bar rather than the no-purchase
 * text. On a network failure the same view is reused with the failure text.
 */
package ir.eldevel.rasoulitrading.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackdetail;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Details;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The lines of the partner's last purchase, in the rows of an order's detail in
 * ActivityOrderHistory.
 */
public class ActivityLast extends ActivityFaq {

    public ActivityLast() {
        super(R.layout.activity_order_history, R.string.title_last);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPref sharedPref = new SharedPref(this);
        final ListView list = findViewById(R.id.list);
        final View progressBar = findViewById(R.id.progressBar);
        final TextView noItem = findViewById(R.id.lyt_no_item);
        // The layout is shared with ActivityOrderHistory, so its default empty text is replaced
        // here.
        noItem.setText(R.string.no_last);

        RestAdapter.createAPI().getLastPurchase(sharedPref.getcode()).enqueue(new Callback<Callbackdetail>() {
            @Override
            public void onResponse(Call<Callbackdetail> call, Response<Callbackdetail> response) {
                progressBar.setVisibility(View.GONE);
                // This is attached before the status check, so a null or non-success body leaves
                // the list without an adapter and shows the no-purchase text.
                list.setEmptyView(noItem);
                Callbackdetail resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    // The currency is read once per response and captured by every row.
                    final String currency = sharedPref.getInfoData().currency;
                    list.setAdapter(new ArrayAdapter<Details>(ActivityLast.this, R.layout.item_product_order, resp.details) {
                        @Override
                        public View getView(int position, View v, ViewGroup parent) {
                            if (v == null) v = getLayoutInflater().inflate(R.layout.item_product_order, parent, false);
                            Details d = getItem(position);
                            ((TextView) v.findViewById(R.id.order_name)).setText(d.product_name);
                            ((TextView) v.findViewById(R.id.order_count)).setText(d.amount + " " + d.unit);
                            ((TextView) v.findViewById(R.id.order_price)).setText(String.format(Locale.US, "%1$,.0f", d.price_item * d.amount) + " " + currency);
                            return v;
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Callbackdetail> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                noItem.setText(R.string.failed_text);
                list.setEmptyView(noItem);
            }
        });
    }
}
