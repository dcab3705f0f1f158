/*
 * Stand-in for the Rave checkout screen (Flutterwave's rave-android, a billing service not served here).
 * It takes no payment: it answers unpaid at once. Only a test's own call delivers a paid or failed result.
 */
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RavePayActivity extends Activity {
    public static final int RESULT_SUCCESS = RESULT_FIRST_USER + 110;
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 111;
    public static final int RESULT_CANCELLED = RESULT_FIRST_USER + 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELLED, new Intent().putExtra("response", "no payment taken: this checkout is a stand-in"));
        finish();
    }
}
