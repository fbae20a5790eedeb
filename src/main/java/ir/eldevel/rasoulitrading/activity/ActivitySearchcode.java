/*
 * Fetches the havale records for the partner code stored in SharedPref and shows them in a
 * RecyclerView through AdapterHavale, which starts empty and is filled by setItems when the
 * response arrives. The no-item text stays hidden until the request ends. A tap passes the whole
 * Havale object under the "havalenumber" extra, so Havale has to be a type an Intent extra
 * accepts.
 */
package ir.eldevel.rasoulitrading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.adapter.AdapterHavale;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.CallbackHavale;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Havale;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The havale records of the partner's customer code. A tap opens the record's timeline in
 * Activityhavaledetail.
 */
public class ActivitySearchcode extends ActivityFaq {

    private ProgressBar progressBar;
    private TextView noItem;
    private AdapterHavale adapter;

    public ActivitySearchcode() {
        super(R.layout.activity_listhavale, R.string.title_havale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = findViewById(R.id.progressBar);
        noItem = findViewById(R.id.no_item);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterHavale(this, new ArrayList<Havale>());
        adapter.setOnItemClickListener(new AdapterHavale.OnAccept() {
            @Override
            public void onItemClick(View view, Havale obj, int position) {
                Intent intent = new Intent(ActivitySearchcode.this, Activityhavaledetail.class);
                intent.putExtra("havalenumber", obj);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        RestAdapter.createAPI().searchcode(new SharedPref(this).getcode()).enqueue(new Callback<CallbackHavale>() {
            @Override
            public void onResponse(Call<CallbackHavale> call, Response<CallbackHavale> response) {
                // The progress bar is hidden for every response before the body is checked.
                progressBar.setVisibility(View.GONE);
                CallbackHavale resp = response.body();
                // A success with an empty list is shown the same way as a null body or an error
                // status, with the layout's own no-item text.
                if (resp != null && resp.status.equals("success") && !resp.havale.isEmpty()) {
                    adapter.setItems(resp.havale);
                } else {
                    noItem.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CallbackHavale> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Only a network failure replaces that text with the failure message.
                noItem.setText(R.string.failed_text);
                noItem.setVisibility(View.VISIBLE);
            }
        });
    }
}
