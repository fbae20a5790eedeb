/*
 * Shows the stored shop details on a contact screen that takes ActivityFaq's toolbar, up arrow and
 * font wrapping by passing its own layout and title to the superclass constructor.
 */
package ir.eldevel.rasoulitrading.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.data.SharedPref;
import ir.eldevel.rasoulitrading.model.Info;

/**
 * Support: the shop's name, address and phone from the stored Info; the phone opens the dialer.
 */
public class ActivityContact extends ActivityFaq {

    public ActivityContact() {
        super(R.layout.activity_contact, R.string.title_contact);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Info is read once, and the click listener captures this same object, so the number
        // dialed is always the number shown.
        final Info info = new SharedPref(this).getInfoData();
        ((TextView) findViewById(R.id.name)).setText(info.name);
        ((TextView) findViewById(R.id.address)).setText(info.city + "، " + info.address);
        TextView phone = findViewById(R.id.phone);
        phone.setText(info.phone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.phone)));
            }
        });
    }
}
