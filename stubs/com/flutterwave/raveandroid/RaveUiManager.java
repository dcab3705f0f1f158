/*
 * Stand-in for the Rave checkout's RaveUiManager (Flutterwave's rave-android, a billing service not served here):
 * it keeps the values it is given and starts RavePayActivity for a result with them as extras.
 */
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RaveUiManager {
    private static final int RAVE_REQUEST_CODE = 4199;
    private final Activity activity;
    private final Bundle values = new Bundle();

    public RaveUiManager(Activity activity) {
        this.activity = activity;
    }

    public RaveUiManager setAmount(double amount) {
        values.putDouble("amount", amount);
        return this;
    }

    public RaveUiManager setCurrency(String currency) {
        values.putString("currency", currency);
        return this;
    }

    public RaveUiManager setEmail(String email) {
        values.putString("email", email);
        return this;
    }

    public RaveUiManager setfName(String fName) {
        values.putString("fName", fName);
        return this;
    }

    public RaveUiManager setNarration(String narration) {
        values.putString("narration", narration);
        return this;
    }

    public RaveUiManager setPublicKey(String publicKey) {
        values.putString("publicKey", publicKey);
        return this;
    }

    public RaveUiManager setEncryptionKey(String encryptionKey) {
        values.putString("encryptionKey", encryptionKey);
        return this;
    }

    public RaveUiManager setTxRef(String txRef) {
        values.putString("txRef", txRef);
        return this;
    }

    public RaveUiManager setPhoneNumber(String phoneNumber, boolean displayPhoneNumber) {
        values.putString("phoneNumber", phoneNumber);
        values.putBoolean("displayPhoneNumber", displayPhoneNumber);
        return this;
    }

    public RaveUiManager acceptCardPayments(boolean accept) {
        values.putBoolean("acceptCardPayments", accept);
        return this;
    }

    public RaveUiManager acceptBankTransferPayments(boolean accept) {
        values.putBoolean("acceptBankTransferPayments", accept);
        return this;
    }

    public RaveUiManager acceptMpesaPayments(boolean accept) {
        values.putBoolean("acceptMpesaPayments", accept);
        return this;
    }

    public RaveUiManager acceptGHMobileMoneyPayments(boolean accept) {
        values.putBoolean("acceptGHMobileMoneyPayments", accept);
        return this;
    }

    public RaveUiManager acceptUgMobileMoneyPayments(boolean accept) {
        values.putBoolean("acceptUgMobileMoneyPayments", accept);
        return this;
    }

    public RaveUiManager acceptZmMobileMoneyPayments(boolean accept) {
        values.putBoolean("acceptZmMobileMoneyPayments", accept);
        return this;
    }

    public RaveUiManager acceptRwfMobileMoneyPayments(boolean accept) {
        values.putBoolean("acceptRwfMobileMoneyPayments", accept);
        return this;
    }

    public RaveUiManager onStagingEnv(boolean staging) {
        values.putBoolean("staging", staging);
        return this;
    }

    public void initialize() {
        activity.startActivityForResult(new Intent(activity, RavePayActivity.class).putExtras(values), RAVE_REQUEST_CODE);
    }
}
