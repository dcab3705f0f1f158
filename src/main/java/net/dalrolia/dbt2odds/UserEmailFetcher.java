/*
 * Decides whether the signed-in user holds an active subscription, from either a JSON subscriber
 * list fetched over HTTP or a per-user Firebase record. requestEmailDetails downloads the list on
 * an OkHttp background thread, parses it into mSubscribers, then calls the no-argument
 * hasActiveSubscription to match the user's email. The email overload reads one Firebase node
 * instead. Both paths end in isSubscriberActive and remainingDays, which count the days left from
 * a yyyyMMdd start string. Results are shared through static fields on MainActivity, so callers
 * read those fields once the asynchronous work has finished.
 */
package net.dalrolia.dbt2odds;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEmailFetcher {
    public boolean activeSubscriber = false;
    /**
     * Null until a successful HTTP response parses; written on the OkHttp callback thread and read
     * by hasActiveSubscription().
     */
    Subscribers[] mSubscribers;
    // URL to get subscribers JSON; the system property subscribers.url replaces it
    private String emailUrl = System.getProperty("subscribers.url", "https://tips-host.example/dailybettingtips/subscribers.json");
    private ArrayList<String> emails = new ArrayList<>();
    private Subscribers mSubscribersClass;
    private Context mContext;
    /**
     * Start string last seen by the Firebase listener; reset on every callback before the snapshot
     * is read.
     */
    String subscriptionDate;

    UserEmailFetcher(Context context) {
        this.mContext = context;
    }

    /**
     * Extracts the email of every entry in the JSON array.
     */
    private String[] getSubscriberEmails(String emailDetails) throws JSONException {
        // Create an array JSONArray
        JSONArray allEmails = new JSONArray(emailDetails);
        // One slot per array element; an element without an email key makes getString throw, so no
        // partial array is returned.
        String[] userEmail = new String[allEmails.length()];
        for (int i = 0; i < userEmail.length; i++) {
            JSONObject userObject = allEmails.getJSONObject(i);
            // Get the current user's email
            userEmail[i] = userObject.getString("email");
        }
        return userEmail;
    }

    /**
     * Parses the subscriber list JSON.
     *
     * @param subscDetails The subscription details to be parsed
     * @return The subscription details
     * @throws JSONException The exception for JSON parsing errors
     */
    private Subscribers[] getSubscribersDetails(String subscDetails) throws JSONException {
        JSONArray allSubscribers = new JSONArray(subscDetails);
        // Every element needs user, email, startDate and subPeriod; a missing key or a non-integer
        // subPeriod throws JSONException and the whole list is rejected.
        Subscribers[] subscriberDetails = new Subscribers[allSubscribers.length()];

        // Iterate through each of the subscribers
        for (int i = 0; i < subscriberDetails.length; i++) {
            JSONObject userObject = allSubscribers.getJSONObject(i);
            Subscribers subscriber = new Subscribers();
            subscriber.setUser(userObject.getString("user"));
            subscriber.setEmail(userObject.getString("email"));
            subscriber.setDateSubscribed(userObject.getString("startDate"));
            subscriber.setSubscriptionPeriod(userObject.getInt("subPeriod"));
            subscriberDetails[i] = subscriber;
        }
        return subscriberDetails;
    }

    boolean hasActiveSubscription() {
        if (mSubscribers != null) {
            // Entries with a null email are skipped; the first case-insensitive match against
            // MainActivity.userPrimaryEmail fills the MainActivity fields and stops the scan, so
            // later duplicates are ignored.
            for (Subscribers subscribers : mSubscribers) {
                if (subscribers.getEmail() != null) {
                    if (subscribers.getEmail().equalsIgnoreCase(MainActivity.userPrimaryEmail)) {
                        MainActivity.subscriberName = subscribers.getUser();
                        MainActivity.subscribPeriod = subscribers.getSubscriptionPeriod();
                        MainActivity.mSubscribedToDailyBettingTips = isSubscriberActive(subscribers.getDateSubscribed(), subscribers.getSubscriptionPeriod());
                        break;
                    }
                }
            }
        }
        // With no list or no match, this returns the value the flag already held.
        return MainActivity.mSubscribedToDailyBettingTips;
    }

    boolean hasActiveSubscription(final String email) {
        if (email != null) {
            // Dots are not allowed in Firebase keys, so they are stored as 999.
            // The lookup is asynchronous; its result lands in MainActivity.ravePaymentStatus.
            FirebaseDatabase.getInstance().getReference().child("users").child("dbt2").child(email.replace(".", "999")).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Defaults are set before the snapshot check: with no record, period 0 and a
                    // fixed early start give negative remaining days, so the status becomes false.
                    MainActivity.subscribPeriod = 0;
                    subscriptionDate = "19800101";
                    if (snapshot.exists()) {
                        Subscribers subscribers = snapshot.getValue(Subscribers.class);
                        MainActivity.subscriberName = subscribers.getUser();
                        MainActivity.subscribPeriod = subscribers.getSubscriptionPeriod();
                        subscriptionDate = subscribers.getDateSubscribed();
                    }
                    MainActivity.ravePaymentStatus = subscriptionDate != null && isSubscriberActive(subscriptionDate, MainActivity.subscribPeriod);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {}
            });
        } else {
            MainActivity.mSubscribedToDailyBettingTips = MainActivity.ravePaymentStatus;
        }
        // Runs right after the listener is registered, so the value returned is whatever
        // ravePaymentStatus held at call time; the listener's result shows up only on a later
        // call.
        MainActivity.mSubscribedToDailyBettingTips = MainActivity.ravePaymentStatus;
        return MainActivity.mSubscribedToDailyBettingTips;
    }

    //    Check if subscriber is still active
    public boolean isSubscriberActive(String startDate, int subscribPeriod) {
        // Also publishes the day count to MainActivity.remainingDays; zero counts as active, so
        // the last day of the period still passes.
        MainActivity.remainingDays = remainingDays(startDate, subscribPeriod);
        return MainActivity.remainingDays >= 0;
    }

    public int remainingDays(String firstDate, int subscribPeriod) {
        int remainingDays;
        if (firstDate != null) {
            String SIMPLE_DATE_FORMAT = "yyyyMMdd";
            SimpleDateFormat sdf = new SimpleDateFormat(SIMPLE_DATE_FORMAT, Locale.ENGLISH);
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            try {
                // If parsing fails, calendar1 stays at the current time, the elapsed difference is
                // about zero, and the result equals subscribPeriod.
                calendar1.setTime(sdf.parse(firstDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date date1 = calendar1.getTime();
            Date date2 = calendar2.getTime();
            long difference = date2.getTime() - date1.getTime();
            // Elapsed milliseconds become whole days by integer division, dropping partial days;
            // e.g. 10 days 5 hours elapsed with a 30-day period gives 30 - 10 = 20.
            remainingDays = (int) (subscribPeriod - difference / (1000 * 60 * 60 * 24));
        } else {
            // A null start always yields a negative count, which isSubscriberActive treats as
            // inactive.
            remainingDays = -4;
        }
        return remainingDays;
    }

    public void requestEmailDetails() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(emailUrl)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String userEmailData;
                try {
                    // The body is read and logged before the status check, so error responses are
                    // logged too but never parsed.
                    userEmailData = response.body().string();
                    Log.v(MainActivity.TAG, userEmailData);
                    if (response.isSuccessful()) {
                        // mSubscribers is reassigned only after the whole array parses, so a bad
                        // payload leaves the previous list in place.
                        mSubscribers = getSubscribersDetails(userEmailData);
                        // Skips the lookup when the flag is already true, so a match found by
                        // another path is not re-evaluated.
                        if (!MainActivity.mSubscribedToDailyBettingTips) {
                            hasActiveSubscription();
                        }
                    }
                } catch (IOException e) {
                    Log.e(MainActivity.TAG, "Exception caught: ", e);
                } catch (JSONException e) {
                    Log.e(MainActivity.TAG, "Exception caught: ", e);
                }
            }
        });
    }
}
