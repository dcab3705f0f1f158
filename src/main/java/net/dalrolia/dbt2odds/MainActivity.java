/*
 * Starts the subscriber-list lookup for the current email, then opens FlutterWavePayment for a
 * result without waiting for that lookup. Its public static fields hold subscription state for the
 * whole process, which the lookup and the payment screen fill in and read, so that state outlives
 * any one activity.
 */
package net.dalrolia.dbt2odds;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    public static final String TAG = MainActivity.class.getSimpleName();
    private static final int REQUEST_CODE_PAYMENT = 1001;
    public static String userPrimaryEmail;
    public static String subscriberName;
    public static int subscribPeriod;
    public static int remainingDays;
    public static boolean mSubscribedToDailyBettingTips;
    public static boolean ravePaymentStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //CHECK THE SUBSCRIBER LIST, THEN OPEN THE VIP SUBSCRIPTION SCREEN
        new UserEmailFetcher(this).requestEmailDetails();
        startActivityForResult(new Intent(this, FlutterWavePayment.class), REQUEST_CODE_PAYMENT);
    }
}
