/*
 * Robolectric tests of the FlutterWavePayment screen against the in-memory FirebaseDatabase tree,
 * whose single-value listeners answer later, on the main looper. That tree and MainActivity's
 * static subscription fields last for the whole process, so setUp empties the tree, seeds the
 * prices again and resets the statics before every test. The helpers act as a user would: open
 * builds the screen and idles the looper so its reads are answered, pickEmail answers the account
 * picker, and startCheckout accepts the confirmation dialog and returns the RavePayActivity
 * request.
 */
package net.dalrolia.dbt2odds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.flutterwave.raveandroid.RavePayActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlutterWavePaymentTest {
    /**
     * Computed once, when the class loads, in the yyyyMMdd form that the screen writes to
     * dateSubscribed.
     */
    private static final String TODAY = UserEmailFetcherTest.daysAgo(0);
    private DatabaseReference database;

    @Before
    public void setUp() {
        database = FirebaseDatabase.getInstance().getReference();
        // A null at the root path empties the whole tree, so users and prices left by an earlier
        // test cannot reach this one.
        database.setValue(null);
        // These are the USD defaults: 10 a month, 25.0 for three months, 45.0 for six and 80 a
        // year. A country without its own node, such as gh, is expected to get them.
        database.child("price").child("dbt2").setValue(prices("USD", 10, 80));
        // This must run after the line above. The NGN node is written inside the USD node, so
        // writing price/dbt2 afterwards would replace it and drop NGN.
        database.child("price").child("dbt2").child("NGN").setValue(prices("NGN", 2000, 16000));
        MainActivity.userPrimaryEmail = null;
        MainActivity.remainingDays = 0;
        MainActivity.mSubscribedToDailyBettingTips = false;
        MainActivity.ravePaymentStatus = false;
    }

    /**
     * The three- and six-month prices are 2.5 and 4.5 times the monthly price: prices("NGN", 2000,
     * 16000) gives 5000.0 and 9000.0. Those two are stored as Double, while oneMonth and oneYear
     * stay Integer.
     */
    private static Map<String, Object> prices(String currency, int oneMonth, int oneYear) {
        Map<String, Object> prices = new HashMap<>();
        prices.put("currency", currency);
        prices.put("oneMonth", oneMonth);
        prices.put("threeMonths", oneMonth * 2.5);
        prices.put("sixMonths", oneMonth * 4.5);
        prices.put("oneYear", oneYear);
        return prices;
    }

    private void saveSubscriber(String email, String user, String dateSubscribed, int subscriptionPeriod) {
        Subscribers subscriber = new Subscribers();
        subscriber.setEmail(email);
        subscriber.setUser(user);
        subscriber.setDateSubscribed(dateSubscribed);
        subscriber.setSubscriptionPeriod(subscriptionPeriod);
        database.child("users").child("dbt2").child(email.replace(".", "999")).setValue(subscriber);
    }

    private Subscribers savedSubscriber(String email) {
        // A one-element array lets the anonymous listener pass its result out of the callback.
        Subscribers[] saved = new Subscribers[1];
        database.child("users").child("dbt2").child(email.replace(".", "999")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                saved[0] = snapshot.getValue(Subscribers.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {}
        });
        // The listener only runs once the main looper is idled; without this step saved[0] would
        // still be null. A missing node also gives null, which the cancelled-payment test checks
        // for.
        idle();
        return saved[0];
    }

    private static void idle() {
        // Runs every task queued on the main looper, which delivers pending database answers and
        // anything a click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setNetworkCountry(String country) {
        Context context = RuntimeEnvironment.getApplication();
        // The tests expect the screen to pick its price node by this country code: ng shows the
        // NGN prices, and gh has no node, so it shows the USD defaults.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(country);
    }

    private static FlutterWavePayment open() {
        // setup() takes the activity through create, start and resume; the idle that follows
        // answers the database reads the screen made while opening.
        FlutterWavePayment activity = Robolectric.buildActivity(FlutterWavePayment.class).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void pickEmail(FlutterWavePayment activity, String email) {
        click(activity, R.id.set_email);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The account picker must be started with request code 7712. The result sent back carries
        // the chosen address under KEY_ACCOUNT_NAME, as the platform's account chooser does.
        assertEquals(7712, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        idle();
    }

    /** Asks for a payment, confirms it and returns the checkout that was started. */
    private static ShadowActivity.IntentForResult startCheckout(FlutterWavePayment activity) {
        click(activity, R.id.make_payment);
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // With no network country set, the USD defaults apply and the one-month plan is
        // preselected, so the dialog asks for USD 10.0.
        assertEquals("USD 10.0 Payment Confirmation", shadowOf(confirmation).getTitle().toString());
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Takes the next activity started for a result that no earlier call has taken: here, the
        // checkout launched by accepting the dialog.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void pricesOfTheNetworkCountryAreShownWithTheOneMonthPlanChosen() {
        setNetworkCountry("ng");
        FlutterWavePayment activity = open();

        // Three months cost 2000 * 2.5 = 5000.0. One month is preselected, so the package fee
        // equals its price.
        assertEquals("NGN 2000.0", text(activity, R.id.one_month_access_paid));
        assertEquals("NGN 5000.0", text(activity, R.id.three_months_access_paid));
        assertEquals("NGN 16000.0", text(activity, R.id.one_year_access_paid));
        assertTrue(((CheckBox) activity.findViewById(R.id.one_month_access)).isChecked());
        assertEquals("NGN 2000.0", text(activity, R.id.package_fee));
    }

    @Test
    public void pricesFallBackToTheDefaultsAndNeedTheNetwork() {
        setNetworkCountry("gh");
        FlutterWavePayment activity = open();
        assertEquals("USD 10.0", text(activity, R.id.one_month_access_paid));
        assertEquals("USD 10.0", text(activity, R.id.package_fee));

        setNetworkCountry("ng");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen is expected to show a toast, and the price fields stay
        // empty even though an NGN node exists.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = open();
        assertEquals("Network is unavailable", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.one_month_access_paid));
    }

    @Test
    public void choosingAPlanLeavesOnlyItsBoxChecked() {
        FlutterWavePayment activity = open();
        CheckBox oneMonth = activity.findViewById(R.id.one_month_access);
        CheckBox threeMonths = activity.findViewById(R.id.three_months_access);
        CheckBox oneYear = activity.findViewById(R.id.one_year_access);

        // Three months at the USD defaults cost 10 * 2.5 = 25.0; the fee and the warning follow
        // the box just clicked.
        click(activity, R.id.three_months_access);
        assertTrue(threeMonths.isChecked());
        assertFalse(oneMonth.isChecked());
        assertEquals("USD 25.0", text(activity, R.id.package_fee));
        assertEquals("You've Selected One Three Months Package", text(activity, R.id.warning_text));

        click(activity, R.id.one_year_access);
        assertTrue(oneYear.isChecked());
        assertFalse(oneMonth.isChecked() || threeMonths.isChecked());
        assertEquals("USD 80.0", text(activity, R.id.package_fee));
        assertEquals("You've Selected One Year Package", text(activity, R.id.warning_text));
    }

    @Test
    public void emailFromTheAccountPickerShowsItsAddressAndStatus() {
        // Subscribed 10 days ago for 30 days, so 20 days remain and the subscription counts as
        // active.
        saveSubscriber("ada@mail.example", "Ada", UserEmailFetcherTest.daysAgo(10), 30);
        FlutterWavePayment activity = open();

        pickEmail(activity, "ada@mail.example");

        assertEquals("ada@mail.example", MainActivity.userPrimaryEmail);
        assertEquals("ada@mail.example", text(activity, R.id.email));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email).getVisibility());
        assertEquals("Change", text(activity, R.id.set_email));
        assertEquals("Your subscription is \nremaining 20 days", text(activity, R.id.subscriptionStatus));
        assertEquals(View.GONE, activity.findViewById(R.id.nameField).getVisibility());
        assertTrue(MainActivity.mSubscribedToDailyBettingTips);
    }

    @Test
    public void statusOfExpiredAndUnknownEmails() {
        // 40 days into a 30-day period is 10 days past its end, so the screen shows the
        // subscription as expired and does not count the user as subscribed.
        saveSubscriber("old@mail.example", "Old", UserEmailFetcherTest.daysAgo(40), 30);
        MainActivity.userPrimaryEmail = "old@mail.example";
        assertEquals("Your subscription has expired", text(open(), R.id.subscriptionStatus));
        assertFalse(MainActivity.mSubscribedToDailyBettingTips);

        MainActivity.userPrimaryEmail = "new@mail.example";
        FlutterWavePayment activity = open();
        // An address with no record leaves the name field visible, so a name can be entered.
        assertEquals("You have no active subscription", text(activity, R.id.subscriptionStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nameField).getVisibility());
    }

    @Test
    public void paymentNeedsAnEmailAndANameThenStartsTheCheckout() {
        FlutterWavePayment activity = open();
        // The email is checked before the name, so the first toast asks for the email even though
        // both are missing.
        click(activity, R.id.make_payment);
        assertEquals("Provide an email to continue", ShadowToast.getTextOfLatestToast());

        pickEmail(activity, "new@mail.example");
        click(activity, R.id.make_payment);
        assertEquals("Provide a name to continue", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.nameField)).setText("Ada");
        ShadowActivity.IntentForResult checkout = startCheckout(activity);

        assertEquals(RavePayActivity.class.getName(), checkout.intent.getComponent().getClassName());
        // 4199 is the request code RaveUiManager uses to start RavePayActivity. The extras carry
        // the one-month USD 10.0 plan, the picked address and the typed name.
        assertEquals(4199, checkout.requestCode);
        assertEquals(10.0, checkout.intent.getDoubleExtra("amount", 0), 0);
        assertEquals("USD", checkout.intent.getStringExtra("currency"));
        assertEquals("new@mail.example", checkout.intent.getStringExtra("email"));
        assertEquals("Ada", checkout.intent.getStringExtra("fName"));
    }

    @Test
    public void paidResultsWriteTheRecordThenCloseTheScreen() {
        MainActivity.userPrimaryEmail = "new@mail.example";
        FlutterWavePayment activity = open();
        ((TextView) activity.findViewById(R.id.nameField)).setText("Ada");
        pay(activity);

        Subscribers saved = savedSubscriber("new@mail.example");
        assertEquals("Ada", saved.getUser());
        assertEquals("new@mail.example", saved.getEmail());
        // One month is stored as a 30-day period starting today.
        assertEquals(30, saved.getSubscriptionPeriod());
        assertEquals(TODAY, saved.getDateSubscribed());

        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Payment Successful", shadowOf(success).getMessage().toString());
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the success dialog closes the screen and returns RESULT_OK to its caller.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A second payment adds its period to the record, from today
        database.child("users").child("dbt2").child("new@mail999example").child("dateSubscribed").setValue(UserEmailFetcherTest.daysAgo(50));
        // The start date was first moved 50 days back, so the expected TODAY shows the date is
        // reset. The period of 30 + 30 = 60 shows it is added to, not replaced. No name is typed
        // this time, yet the record keeps Ada.
        pay(open());
        saved = savedSubscriber("new@mail.example");
        assertEquals("Ada", saved.getUser());
        assertEquals(60, saved.getSubscriptionPeriod());
        assertEquals(TODAY, saved.getDateSubscribed());
    }

    private static void pay(FlutterWavePayment activity) {
        ShadowActivity.IntentForResult checkout = startCheckout(activity);
        // A success result whose response is an empty JSON object is enough for the screen to
        // write the record.
        shadowOf(activity).receiveResult(checkout.intent, RavePayActivity.RESULT_SUCCESS, new Intent().putExtra("response", "{}"));
        idle();
    }

    @Test
    public void failedAndCancelledPaymentsAreReported() {
        MainActivity.userPrimaryEmail = "new@mail.example";
        FlutterWavePayment activity = open();
        ((TextView) activity.findViewById(R.id.nameField)).setText("Ada");
        ShadowActivity.IntentForResult checkout = startCheckout(activity);

        shadowOf(activity).receiveResult(checkout.intent, RavePayActivity.RESULT_ERROR, new Intent().putExtra("response", "declined"));
        assertEquals("Unsuccessful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        checkout = startCheckout(activity);
        shadowOf(activity).receiveResult(checkout.intent, RavePayActivity.RESULT_CANCELLED, new Intent().putExtra("response", "closed"));
        // A cancelled result is reported as CANCELLED followed by the response text. The screen
        // stays open, and nothing is written for the address.
        assertEquals("CANCELLED closed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(savedSubscriber("new@mail.example") == null);
    }
}
