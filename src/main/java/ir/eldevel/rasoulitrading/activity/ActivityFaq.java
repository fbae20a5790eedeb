package ir.eldevel.rasoulitrading.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.utils.NetworkCheck;

/**
 * The shop's rules, a plain text page. Activityhelp shows the help text the same way, and the other
 * plain screens build on it for their layout, toolbar title and up arrow.
 */
public class ActivityFaq extends AppCompatActivity {

    private final int layout;
    private final int title;

    public ActivityFaq() {
        this(R.layout.activityfaq, R.string.str_ghavanin);
    }

    ActivityFaq(int layout, int title) {
        this.layout = layout;
        this.title = title;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A load that failed: a toast, telling a lost connection apart. */
    void onFailRequest() {
        if (NetworkCheck.isConnect(this)) {
            Toast.makeText(this, R.string.msg_failed_load_data, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.no_internet_text, Toast.LENGTH_SHORT).show();
        }
    }
}
