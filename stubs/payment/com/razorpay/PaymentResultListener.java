// Stand-in for the Razorpay payment gateway's listener (a billing service, not to be had here):
// the activity that opens Checkout implements it and hears how the payment ended.
package com.razorpay;

public interface PaymentResultListener {

    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String response);
}
