/*
 * Loads the user's order list from the server, and on a tap makes a second request for that
 * order's lines, shown in a dialog. sharedPref and info are read once in onCreate and shared by
 * both requests, with info supplying the currency for every price. requestAction is the only list
 * loader: it runs at start and again from the refresh menu item, and each run replaces the list's
 * adapter. Both requests send a null or non-"success" body, and any network failure, to
 * onFailRequest.
 */
package ir.eldevel.rasoulitrading.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackOrderStatus;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackdetail;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Details;
import ir.eldevel.rasoulitrading.model.Info;
import ir.eldevel.rasoulitrading.model.Orderhistory;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's orders from the server, newest first as the server sends them. A tap on an order
 * shows its lines in a dialog.
 */
public class ActivityOrderHistory extends ActivityFaq {

    private SharedPref sharedPref;
    private Info info;
    private ListView list;
    private View progressBar;

    public ActivityOrderHistory() {
        super(R.layout.activity_order_history, R.string.title_nav_history);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = new SharedPref(this);
        info = sharedPref.getInfoData();
        list = findViewById(R.id.list);
        progressBar = findViewById(R.id.progressBar);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked order is read back from the adapter, so it is the Orderhistory bound
                // to that row.
                dialogOrderDetail((Orderhistory) parent.getItemAtPosition(position));
            }
        });
        requestAction();
    }

    private void requestAction() {
        // The progress bar is shown again so a refresh looks like the first load, and each outcome
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        RestAdapter.createAPI().getOrderHistory(sharedPref.getuserid()).enqueue(new Callback<CallbackOrderStatus>() {
            @Override
            public void onResponse(Call<CallbackOrderStatus> call, Response<CallbackOrderStatus> response) {
                progressBar.setVisibility(View.GONE);
                CallbackOrderStatus resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    // The empty view is attached only on success, so an error leaves just the
                    // toast.
                    list.setEmptyView(findViewById(R.id.lyt_no_item));
                    list.setAdapter(new ArrayAdapter<Orderhistory>(ActivityOrderHistory.this, R.layout.item_order, resp.orderhistoryList) {
                        @Override
                        public View getView(int position, View v, ViewGroup parent) {
                            if (v == null) v = getLayoutInflater().inflate(R.layout.item_order, parent, false);
                            Orderhistory o = getItem(position);
                            ((TextView) v.findViewById(R.id.ordercode)).setText("کد سفارش: " + o.code);
                            ((TextView) v.findViewById(R.id.orderdate)).setText(o.created_at);
                            ((TextView) v.findViewById(R.id.orderprice)).setText(String.format(Locale.US, "%1$,.0f", Double.parseDouble(o.total_fees)) + " " + info.currency);
                            ((TextView) v.findViewById(R.id.orderstatus)).setText(o.status.equals("wait") ? getString(R.string.step_waiting) : o.status);
                            return v;
                        }
                    });
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackOrderStatus> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                onFailRequest();
            }
        });
    }

    /**
     * The lines of one order: name, amount with unit, and line price.
     */
    private void dialogOrderDetail(Orderhistory order) {
        final Dialog dialog = new Dialog(this);
        // The title feature must be removed before setContentView, since Android rejects window
        // features requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_order_detail);
        // lp copies the window's current attributes and widens them to full width. They are
        // applied after show at the end of the method, so they replace the size the window gets
        // when shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((TextView) dialog.findViewById(R.id.title)).setText("سفارش " + order.code);
        final ListView lines = dialog.findViewById(R.id.list);
        final View progress = dialog.findViewById(R.id.progressBar);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Details are fetched by the order's id, not by the code shown in the title.
        RestAdapter.createAPI().getOrderDetail(order.id).enqueue(new Callback<Callbackdetail>() {
            @Override
            public void onResponse(Call<Callbackdetail> call, Response<Callbackdetail> response) {
                progress.setVisibility(View.GONE);
                Callbackdetail resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    lines.setAdapter(new ArrayAdapter<Details>(ActivityOrderHistory.this, R.layout.item_product_order, resp.details) {
                        @Override
                        public View getView(int position, View v, ViewGroup parent) {
                            if (v == null) v = getLayoutInflater().inflate(R.layout.item_product_order, parent, false);
                            Details d = getItem(position);
                            ((TextView) v.findViewById(R.id.order_name)).setText(d.product_name);
                            ((TextView) v.findViewById(R.id.order_count)).setText(d.amount + " " + d.unit);
                            ((TextView) v.findViewById(R.id.order_price)).setText(String.format(Locale.US, "%1$,.0f", d.price_item * d.amount) + " " + info.currency);
                            return v;
                        }
                    });
                } else {
                    // On error the dialog closes rather than staying empty, and the toast explains
                    // why.
                    dialog.dismiss();
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<Callbackdetail> call, Throwable t) {
                dialog.dismiss();
                onFailRequest();
            }
        });
        // The dialog appears at once, with its own progress bar, while the detail request is still
        // running.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_order_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // Refresh re-runs the same list request. The item still goes to super, so the home
            // arrow keeps working through ActivityFaq.
            requestAction();
        }
        return super.onOptionsItemSelected(item);
    }
}
