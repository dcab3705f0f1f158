/*
 * Runs a subscription checkout screen: on creation it reads the network country to choose a
 * currency, loads plan prices from the Firebase Realtime Database and, if an email is already
 * known, loads that user's subscription record. Checkbox clicks set the shared amount,
 * subscriptionPeriod and paymentNarration fields, which the pay button validates and passes to the
 * Rave checkout after a confirmation dialog. Results come back through onActivityResult: a picked
 * account email reloads the subscription status, and a successful payment adds the chosen period
 * to the user's database record. Prices and status arrive through asynchronous one-shot listeners,
 * so the fields keep their defaults until those callbacks run.
 */
package net.dalrolia.dbt2odds;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.flutterwave.raveandroid.RavePayActivity;
import com.flutterwave.raveandroid.RaveUiManager;
import com.google.android.gms.common.AccountPicker;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kinda.alert.KAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class FlutterWavePayment extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the account picker started from the email link; onActivityResult matches on
     * it to tell an email pick from a payment result.
     */
    private static final int REQUEST_CODE_EMAIL = 7712;
    // Request code used by the Rave checkout
    private static final int RAVE_REQUEST_CODE = 4199;
    private Button makePayment;
    private CheckBox oneMonth, threeMonths, oneYear;
    private String paymentNarration, firstName, email, country, currency;
    /**
     * Amount is the price of the currently selected plan; the four plan prices are filled only by
     * the database price callbacks.
     */
    private double amount, threeMonthsPrice, oneMonthPrice, sixMonthsPrice, oneYearPrice;
    private TextView fee, changeEmail, warningMsg, subscriptionStatusMsg, oneMonthValue, threeMonthsValue, oneYearValue;
    /**
     * Length of the selected plan in days (30, 90 or 366); after a successful payment it is added
     * to the stored period.
     */
    private int subscriptionPeriod;
    private TextView emailAddress;
    private TextInputEditText name;
    private LinearLayout paymentLayout;
    private DatabaseReference mDatabaseReference;
    private KAlertDialog progressBar;

    /**
     * Starts amount at zero, so validateFields rejects payment until a plan has been selected.
     */
    public FlutterWavePayment() {
        amount = 0.0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flutter_wave_payment);

        makePayment = findViewById(R.id.make_payment);
        oneMonth = findViewById(R.id.one_month_access);
        threeMonths = findViewById(R.id.three_months_access);
        oneYear = findViewById(R.id.one_year_access);
        changeEmail = findViewById(R.id.set_email);
        emailAddress = findViewById(R.id.email);
        fee = findViewById(R.id.package_fee);
        subscriptionStatusMsg = findViewById(R.id.subscriptionStatus);
        warningMsg = findViewById(R.id.warning_text);
        name = findViewById(R.id.nameField);
        oneMonthValue = findViewById(R.id.one_month_access_paid);
        threeMonthsValue = findViewById(R.id.three_months_access_paid);
        oneYearValue = findViewById(R.id.one_year_access_paid);
        paymentLayout = findViewById(R.id.payment_layout);

        // Root reference shared by every read and write below; all paths hang off the "price" and
        // "users" nodes.
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();

        //GET USERS LOCAL COUNTRY
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The country comes from the mobile network, not from the device locale, so a device with
        // no network country falls through to the USD default.
        String countryCodeValue = telephonyManager.getNetworkCountryIso();
        // Upper-casing makes the switch in getCurrencyLabel match, for example "ng" becomes "NG"
        // and yields "NGN".
        String localCurrencyValue = getCurrencyLabel(countryCodeValue.toUpperCase(Locale.US)); //gets the three-letter currency label

        //UPDATE PRICE LIST
        updatePriceList(localCurrencyValue);

        //GET EMAIL
        if (MainActivity.userPrimaryEmail != null && !MainActivity.userPrimaryEmail.isEmpty()) {
            // A known email lets the screen load the existing subscription straight away instead
            // of waiting for the account picker.
            email = MainActivity.userPrimaryEmail;
            emailAddress.setText(MainActivity.userPrimaryEmail);
            emailAddress.setVisibility(View.VISIBLE);
            changeEmail.setText("Change");
            updateLastSubscriptionStatus();
        }

        //PROGRESS BAR FOR DIALOGS
        progressBar = new KAlertDialog(this);

        // One listener handles every clickable view; onClick tells them apart by view id.
        oneMonth.setOnClickListener(this);
        threeMonths.setOnClickListener(this);
        oneYear.setOnClickListener(this);
        makePayment.setOnClickListener(this);
        changeEmail.setOnClickListener(this);
    }

    /**
     * Checks email, then name, then amount, and stops at the first failure with a toast, so the
     * user sees only one message at a time.
     */
    public boolean validateFields() {

        if(email==null || email.isEmpty()){
            Toast.makeText(this, "Provide an email to continue", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (firstName==null || firstName.isEmpty()) {
            Toast.makeText(this, "Provide a name to continue", Toast.LENGTH_SHORT).show();
            return false;
        }

        // A zero amount means no plan is selected or that prices never loaded.
        if (amount <=0 ){
            Toast.makeText(this, "Please elect a payment plan", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // The three plan checkboxes act like radio buttons: checking one unchecks the other two
        // and overwrites amount, period and narration.
        switch (view.getId()) {
            case R.id.one_month_access:
                if (oneMonth.isChecked()) {
                    setDefaultPrice();
                }
                break;
            case R.id.three_months_access:
                if (threeMonths.isChecked()) {
                    // 90 days for the three-month plan.
                    subscriptionPeriod = 90;
                    oneMonth.setChecked(false);
                    oneYear.setChecked(false);
                    amount = threeMonthsPrice;
                    paymentNarration = "Three months VIP access";
                    warningMsg.setText("You've Selected One Three Months Package");
                }
                break;
            case R.id.one_year_access:
                if (oneYear.isChecked()) {
                    // 366 days for the one-year plan.
                    subscriptionPeriod = 366;
                    oneMonth.setChecked(false);
                    threeMonths.setChecked(false);
                    amount = oneYearPrice;
                    paymentNarration = "One year VIP access";
                    warningMsg.setText("You've Selected One Year Package");
                }
                break;
            case R.id.make_payment:
                // A name loaded from an existing subscription record is kept; otherwise the typed
                // name field is read at the moment of payment.
                if (firstName==null || firstName.isEmpty()){
                    firstName = name.getText().toString();
                }
                if (validateFields()) {
                    processPaymentRequest(amount);
                }
                break;
            case R.id.set_email:

                try {
                    // Opens the system account chooser limited to Google accounts; the chosen name
                    // comes back in onActivityResult under REQUEST_CODE_EMAIL.
                    Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                                new String[]{"com.google"}, false, null,
                            null, null, null);
                    startActivityForResult(intent, REQUEST_CODE_EMAIL);
                }catch (ActivityNotFoundException ignored){}

                break;

        }
        // Runs after every branch, so the fee label always reflects the latest amount.
        fee.setText(currency + " " + amount);

    }

    /**
     * Selects the one-month plan (30 days); it is also called by the price callbacks, which makes
     * one month the preselected plan once prices arrive.
     */
    private void setDefaultPrice() {
        subscriptionPeriod = 30;
        threeMonths.setChecked(false);
        oneYear.setChecked(false);
        amount = oneMonthPrice;
        paymentNarration = "30 days VIP access";
        warningMsg.setText("You've Selected One Month Package");
        fee.setText(currency + " " + amount);
    }

    /**
     * Maps a two-letter country code to a three-letter currency code and records a country value
     * as a side effect; any unlisted code gets "USD" and "US".
     */
    private String getCurrencyLabel(String s) {
        switch (s) {
            case "GH":
                country = "GH";
                return "GHS";
            case "KE":
                country = "KE";
                return "KES";
            case "NG":
                country = "NG";
                return "NGN";
            case "UG":
                country = "UG";
                return "UGX";
            case "ZM":
                country = "NG";
                return "ZMW";
            case "RW":
                country = "NG";
                return "RWF";
            default:
                country = "US";
                return "USD";
        }
    }

    /**
     * Non-USD currencies read price/dbt2/<currency>, while USD reads the price/dbt2 node itself; a
     * missing currency node also falls back to that default node.
     */
    private void updatePriceList(String currency) {

        //USD USES THE DEFAULT PRICES, OTHER CURRENCIES HAVE THEIR OWN NODE
        if (currency.equalsIgnoreCase("USD")) {
            getDefaultPrice();
        } else {
            // When offline, isNetworkAvailable shows a toast and no prices load, so amount stays
            // zero and payment stays blocked.
            if (isNetworkAvailable()) {

                //FETCH PRICES FROM THE DATABASE
                mDatabaseReference.child("price").child("dbt2").child(currency).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The node's own currency field overwrites the outer currency, so labels
                        // and the Rave checkout use whatever currency the database stores.
                        if (snapshot.exists()) {
                            PriceList priceList = snapshot.getValue(PriceList.class);
                            FlutterWavePayment.this.currency = priceList.getCurrency();
                            oneMonthPrice = priceList.getOneMonth();
                            threeMonthsPrice = priceList.getThreeMonths();
                            sixMonthsPrice = priceList.getSixMonths();
                            oneYearPrice = priceList.getOneYear();

                            oneMonthValue.setText(FlutterWavePayment.this.currency + " " + oneMonthPrice);
                            threeMonthsValue.setText(FlutterWavePayment.this.currency + " " + threeMonthsPrice);
                            oneYearValue.setText(FlutterWavePayment.this.currency + " " + oneYearPrice);

                            // Checking the box in code does not fire the click listener, so
                            // setDefaultPrice is called directly to set amount, period and the fee
                            // label.
                            oneMonth.setChecked(true);
                            setDefaultPrice();


                        } else {
                            //FALL BACK TO THE DEFAULT PRICES
                            getDefaultPrice();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        }

    }

    /**
     * Reads the default price node and applies it exactly like the per-currency branch.
     */
    private void getDefaultPrice() {
        if (isNetworkAvailable()) {

            //fetch default prices
            mDatabaseReference.child("price").child("dbt2").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        PriceList priceList = snapshot.getValue(PriceList.class);
                        currency = priceList.getCurrency();
                        oneMonthPrice = priceList.getOneMonth();
                        threeMonthsPrice = priceList.getThreeMonths();
                        sixMonthsPrice = priceList.getSixMonths();
                        oneYearPrice = priceList.getOneYear();

                        oneMonthValue.setText(currency + " " + oneMonthPrice);
                        threeMonthsValue.setText(currency + " " + threeMonthsPrice);
                        oneYearValue.setText(currency + " " + oneYearPrice);

                        oneMonth.setChecked(true);
                        setDefaultPrice();

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

    }

    /**
     * Loads the user's record to show remaining days, reuse the stored name and set MainActivity's
     * subscription flags.
     */
    private void updateLastSubscriptionStatus() {

        String userID = email.replace(".", "999");
        UserEmailFetcher storage = new UserEmailFetcher(this);

        if (isNetworkAvailable()) {

            //FETCH LATEST SUBSCRIPTION STATUS FROM THE DATABASE
            mDatabaseReference.child("users").child("dbt2").child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        Subscribers subscriber = snapshot.getValue(Subscribers.class);
                        firstName = subscriber.getUser();
                        // Remaining days come from the stored subscription date and period.
                        MainActivity.remainingDays = storage.remainingDays(subscriber.getDateSubscribed(), subscriber.getSubscriptionPeriod());
                        // Zero still shows as "remaining 0 days", but the flags below need a value
                        // above zero, so a subscription on its last counted day is treated as
                        // inactive.
                        if (MainActivity.remainingDays >= 0) {
                            subscriptionStatusMsg.setText("Your subscription is \n" + "remaining " + MainActivity.remainingDays + " days");
                        } else {
                            subscriptionStatusMsg.setText("Your subscription has expired");
                        }

                        if (firstName != null && !firstName.isEmpty()) {
                            name.setVisibility(View.GONE);
                        }
                        MainActivity.ravePaymentStatus = MainActivity.remainingDays > 0;
                        MainActivity.mSubscribedToDailyBettingTips = MainActivity.remainingDays > 0;
                   } else {
                        // No record under this key means the user has never paid with this email.
                        subscriptionStatusMsg.setText("You have no active subscription");
                        MainActivity.ravePaymentStatus = false;
                        MainActivity.mSubscribedToDailyBettingTips = false;

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                   }
            });

        }
    }

    /**
     * Shows a confirmation dialog with the amount and narration; only the Proceed button starts
     * the Rave checkout.
     */
    private void processPaymentRequest(final double amount) {
        if (amount == 0) {
            Snackbar.make(paymentLayout, "Please select an access package", Snackbar.LENGTH_SHORT).show();
        } else {
             // Currency, email, name and narration are read from the fields when Proceed is
             // tapped, not when the dialog is built.
             new KAlertDialog(this, KAlertDialog.WARNING_TYPE).setTitleText(currency + " " + amount + " Payment Confirmation")
                    .setContentText(paymentNarration)
                    .setConfirmText("Proceed")
                    .setCancelText("Cancel")
                    .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(KAlertDialog alertDialog) {
                            //Rave fields
                            new RaveUiManager(FlutterWavePayment.this)
                                    .setAmount(amount)
                                    .setCurrency(currency)
                                    .setEmail(email)
                                    .setfName(firstName)
                                    .setNarration(paymentNarration)
                                    .setPublicKey(getString(R.string.rav_public_key))
                                    .setEncryptionKey(getString(R.string.rav_encryption_key))
                                    .setTxRef("dbt-rave-checkout-" + UUID.randomUUID())
                                    .setPhoneNumber("", true)
                                    .acceptCardPayments(true)
                                    .acceptBankTransferPayments(true)
                                    .acceptMpesaPayments(true)
                                    .acceptGHMobileMoneyPayments(true)
                                    .acceptUgMobileMoneyPayments(true)
                                    .acceptZmMobileMoneyPayments(true)
                                    .acceptRwfMobileMoneyPayments(true)
                                    .onStagingEnv(false)
                                    .initialize();
                            // The dialog is closed right after the checkout starts; the outcome
                            // arrives later in onActivityResult.
                            alertDialog.cancel();
                        }
                    }).show();
        }

    }

    /**
     * Reports whether an active network is connected and shows a toast whenever it is not, so
     * callers need not warn the user themselves.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(!isConnected){
            Toast.makeText(this, R.string.network_is_unavailable, Toast.LENGTH_LONG).show();
        }
        return isConnected;
    }

    /**
     * Handles two independent results: an account pick and a Rave payment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        //EMAIL RESULT
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
            // The picked email is also stored on MainActivity so other screens and the next visit
            // reuse it.
            email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            MainActivity.userPrimaryEmail = email;
            emailAddress.setText(email);
            emailAddress.setVisibility(View.VISIBLE);
            if (email==null){
                changeEmail.setText("+ Add Email Address");
            }else{
                changeEmail.setText("Change");
            }
            // Reloads the subscription for the new email, which may also fill firstName and hide
            // the name field.
            updateLastSubscriptionStatus();
            }


        //PAYMENT RESULTS
        if (requestCode == RAVE_REQUEST_CODE && data != null) {

            // Only used in the cancelled branch, where it is appended to the toast.
            String message = data.getStringExtra("response");
            if (resultCode == RavePayActivity.RESULT_SUCCESS) {
                // The database write and the status update run before the success dialog, so the
                // record is updated even if the user never taps Okay.
                updateDatabase();
                UserEmailFetcher storage = new UserEmailFetcher(this);
                storage.hasActiveSubscription(email);

                // The same KAlertDialog instance built in onCreate is reused and switched to the
                // success or error style.
                progressBar.changeAlertType(KAlertDialog.SUCCESS_TYPE);
                progressBar.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
                progressBar.setContentText("Payment Successful")
                        .setConfirmText("Okay")
                        .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(KAlertDialog kAlertDialog) {
                                progressBar.cancel();
                                // RESULT_OK tells the caller that a payment went through before
                                // this screen closes.
                                setResult(RESULT_OK);
                                finish();
                            }
                        }).show();
             } else if (resultCode == RavePayActivity.RESULT_ERROR) {
                progressBar.changeAlertType(KAlertDialog.ERROR_TYPE);
                progressBar.setTitleText("Unsuccessful")
                        .setContentText("Payment was unsuccessful and you were not charged for the transaction").show();

            } else if (resultCode == RavePayActivity.RESULT_CANCELLED) {

                // A cancelled payment only shows a toast and leaves the screen open for another
                // try.
                Toast.makeText(this, "CANCELLED " + message, Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Reads the user's record once, then either extends it or creates it; it relies on email,
     * firstName and subscriptionPeriod set before the payment.
     */
    public void updateDatabase() {
        String userID = email.replace(".", "999");
        // Produces an eight-digit year-month-day string, with a fixed locale so the digits do not
        // depend on device settings.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        final String date = dateFormat.format(new Date());

        //DATABASE
        mDatabaseReference.child("users").child("dbt2").child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    Subscribers subscriber = snapshot.getValue(Subscribers.class);
                    // A negative stored period is treated as zero so it cannot shorten the new
                    // purchase.
                    int existingPeriod = Math.max(subscriber.getSubscriptionPeriod(), 0);
                    // Periods add up: a stored 30 days plus a newly bought 90 gives 120, counted
                    // from today's date written below.
                    subscriptionPeriod += existingPeriod;
                    subscriber.setSubscriptionPeriod(subscriptionPeriod);
                    subscriber.setDateSubscribed(date);
                    // Only the period and date children are written, so other fields of an
                    // existing record stay as they are.
                    mDatabaseReference.child("users").child("dbt2").child(userID).child("subscriptionPeriod").setValue(subscriptionPeriod);
                    mDatabaseReference.child("users").child("dbt2").child(userID).child("dateSubscribed").setValue(date);

                } else {

                    // A new record carries email, name, period and date in one write to the same
                    // key.
                    Subscribers subscribers = new Subscribers();
                    subscribers.setEmail(email);
                    subscribers.setUser(firstName);
                    subscribers.setSubscriptionPeriod(subscriptionPeriod);
                    subscribers.setDateSubscribed(date);
                    mDatabaseReference.child("users").child("dbt2").child(userID).setValue(subscribers);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
