package ir.eldevel.rasoulitrading.activity;

import ir.eldevel.rasoulitrading.R;

/**
 * The help page: ActivityFaq's plain text page with the help text.
 */
public class Activityhelp extends ActivityFaq {

    public Activityhelp() {
        super(R.layout.activity_help, R.string.str_nav_help);
    }
}
