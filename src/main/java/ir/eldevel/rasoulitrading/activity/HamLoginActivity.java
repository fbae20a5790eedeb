package ir.eldevel.rasoulitrading.activity;

/**
 * The partner (hamkar) twin of LoginActivity: the same login with the partner layout, the partner
 * sign-up, and the partner flag set before the code screen.
 */
public class HamLoginActivity extends LoginActivity {

    public HamLoginActivity() {
        super(true);
    }
}
