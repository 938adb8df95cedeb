// Stand-in for the Razorpay payment gateway (a billing service, not to be had here).
// No money moves: open() answers unpaid, through the activity's onPaymentError, unless a test
// has called approveNextPayment(); then that one next payment succeeds with a made-up payment id.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class Checkout {

    /** The code onPaymentError gets: the payment was not made. */
    public static final int PAYMENT_NOT_MADE = 0;

    private static boolean nextPaymentApproved = false;

    /** For tests only: makes the next open() succeed, once. */
    public static synchronized void approveNextPayment() {
        nextPaymentApproved = true;
    }

    private static synchronized boolean takeApproval() {
        boolean approved = nextPaymentApproved;
        nextPaymentApproved = false;
        return approved;
    }

    public static void preload(Context context) {
        // Nothing to load in the stand-in.
    }

    /**
     * Ignores the options and shows no checkout screen, unlike Razorpay. The outcome, set only by
     * approveNextPayment, is posted straight to the main looper.
     */
    public void open(final Activity activity, JSONObject options) {
        final boolean approved = takeApproval();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(activity instanceof PaymentResultListener)) {
                    return;
                }
                PaymentResultListener listener = (PaymentResultListener) activity;
                if (approved) {
                    listener.onPaymentSuccess("pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
                } else {
                    listener.onPaymentError(PAYMENT_NOT_MADE, "Payment not made: no payment service is available");
                }
            }
        });
    }
}
