/*
 * Requests a statement URL for the partner code stored in SharedPref as soon as the screen opens.
 * On a "success" body it passes the URL to RemotePDFActivity under the "url" extra and finishes
 * itself, so back skips this waiting screen. Any other outcome hides the progress bar and leaves a
 * message in place.
 */
package ir.eldevel.rasoulitrading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.connection.callbacks.Callbackurl;
import ir.eldevel.rasoulitrading.data.SharedPref;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for the partner's statement and opens its PDF in RemotePDFActivity; on failure the
 * server's message stays on screen.
 */
public class ActivityHesab extends ActivityFaq {

    public ActivityHesab() {
        super(R.layout.activityhesab, R.string.title_hesab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView message = findViewById(R.id.message);
        final View progressBar = findViewById(R.id.progressBar);

        RestAdapter.createAPI().getStatementUrl(new SharedPref(this).getcode()).enqueue(new Callback<Callbackurl>() {
            @Override
            public void onResponse(Call<Callbackurl> call, Response<Callbackurl> response) {
                Callbackurl resp = response.body();
                // Retrofit gives a null body for a non-2xx response, and that case falls through
                // to the generic failure text.
                if (resp != null && resp.status.equals("success")) {
                    Intent intent = new Intent(ActivityHesab.this, RemotePDFActivity.class);
                    intent.putExtra("url", resp.url);
                    startActivity(intent);
                    // The return skips the error display below, which applies only when no PDF was
                    // opened.
                    finish();
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (resp != null) {
                    // A non-success body carries the server's own message, which is shown as sent.
                    message.setText(resp.message);
                } else {
                    message.setText(R.string.failed_text);
                }
            }

            @Override
            public void onFailure(Call<Callbackurl> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                message.setText(R.string.failed_text);
            }
        });
    }
}
