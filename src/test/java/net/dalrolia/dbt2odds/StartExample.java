/*
 * Launches MainActivity, builds the activity it started from the recorded intent, and prints that
 * screen's visible widgets one per line. The prices are seeded first because the payment screen
 * shows them from the database. print walks the view tree depth-first and skips hidden branches.
 */
package net.dalrolia.dbt2odds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app in its host, Robolectric, and prints what the payment screen shows:
 * mvn test -Dtest=StartExample (left out of the normal test run by its name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The database stand-in starts empty: the default prices that the server would hold
        Map<String, Object> prices = new HashMap<>();
        prices.put("currency", "USD");
        prices.put("oneMonth", 10);
        prices.put("threeMonths", 25);
        prices.put("sixMonths", 45);
        prices.put("oneYear", 80);
        FirebaseDatabase.getInstance().getReference().child("price").child("dbt2").setValue(prices);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the next screen is
        // built here from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Resolving the class from the intent's component means the example follows whatever
        // screen MainActivity starts.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity payment = Robolectric.buildActivity(screen, next).setup().get();
        // Idling delivers the queued database answers, so the prices are on screen before anything
        // is printed.
        shadowOf(Looper.getMainLooper()).idle();
        print(payment.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is GONE or INVISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof CheckBox) {
            System.out.println((((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) view).getText());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (text.getHint() != null) {
                System.out.println("(" + text.getHint() + ")");
            }
        }
    }
}
