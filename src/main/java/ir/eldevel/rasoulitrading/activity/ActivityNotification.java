/*
 * Requests one page of notifications for the user id stored in SharedPref and binds them to a
 * ListView through an inline ArrayAdapter. Only page 1 is requested, so messages beyond one page's
 * worth are never shown. Errors go to ActivityFaq.onFailRequest, which picks between a load-failed
 * and a no-connection toast.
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
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackNotification;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Notification;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's messages from the server, the first page of Constant.NOTIFICATION_PAGE, newest first.
 */
public class ActivityNotification extends ActivityFaq {

    private ListView list;
    private View progressBar;

    public ActivityNotification() {
        super(R.layout.activity_notifications, R.string.title_nav_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = findViewById(R.id.list);
        progressBar = findViewById(R.id.progressBar);

        String userid = new SharedPref(this).getuserid();
        // Pages are numbered from 1 here, and the page size is the constant.
        RestAdapter.createAPI().getNotifications(userid, 1, Constant.NOTIFICATION_PAGE).enqueue(new Callback<CallbackNotification>() {
            @Override
            public void onResponse(Call<CallbackNotification> call, Response<CallbackNotification> response) {
                // The progress bar is hidden for every response before the body is checked.
                progressBar.setVisibility(View.GONE);
                CallbackNotification resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    // The empty view is set only on success, so after an error the screen stays
                    // blank apart from the toast.
                    list.setEmptyView(findViewById(R.id.lyt_no_item_notif));
                    list.setAdapter(new ArrayAdapter<Notification>(ActivityNotification.this, R.layout.item_notif, resp.notif) {
                        @Override
                        public View getView(int position, View v, ViewGroup parent) {
                            if (v == null) v = getLayoutInflater().inflate(R.layout.item_notif, parent, false);
                            Notification n = getItem(position);
                            ((TextView) v.findViewById(R.id.title)).setText(n.title);
                            ((TextView) v.findViewById(R.id.body)).setText(n.body);
                            ((TextView) v.findViewById(R.id.date)).setText(n.created);
                            return v;
                        }
                    });
                } else {
                    // A null body or a non-"success" status is handled like a network failure, so
                    // the same toast logic applies.
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackNotification> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                onFailRequest();
            }
        });
    }
}
