/*
 * Takes a card payment through Razorpay Checkout. onCreate reads the amount extra in rupees and
 * shows it, and the pay button opens Checkout with the amount in paise. Checkout reports back
 * through the PaymentResultListener methods. A success posts the order with its payment id to the
 * server, and the reply decides between a thank-you dialog that returns to MainActivity and an
 * error dialog quoting the payment id.
 */
package com.fenvitia.freshlist.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.UserPreferences;
import com.razorpay.PaymentResultListener;
import com.razorpay.Checkout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OnlinePayment extends Activity implements PaymentResultListener
{
	private static final String TAG = OnlinePayment.class.getSimpleName();
	DialogHelper dialogs;
	UserPreferences session;
	Intent paymentIntent = null;
	TextView amountText;
	Button payButton;
	/**
	 * Whole rupees parsed from the "sub_payment" extra; startPayment scales this to paise.
	 */
	private int amount;

	private void returnToMain(){
		Intent mainIntent = new Intent(OnlinePayment.this, MainActivity.class);
		// CLEAR_TOP closes the activities above an existing MainActivity in the task, so back
		// won't reach this payment screen.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Shows a progress message, then posts the user id, a fixed delivery-charge flag, the amount
	 * string, the payment method and the payment id; both response paths dismiss the message
	 * first.
	 */
	private void submitOrder(final String payMethod, final String payId){

		dialogs.showMessageDialog("Order in Confirmation");

		StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.shop-backend.example/freshlist/app/order_product.php", new Response.Listener<String>() {
			@Override
			public void onResponse(final String response) {

				dialogs.dismissMessageDialog();
				try {

					JSONObject jsonObject = new JSONObject(response);

					String status = jsonObject.getString("status");
					// getString throws when "message" is missing, so such a reply lands in the
					// catch even when status is success.
					String msg = jsonObject.getString("message");

					if (status.equals("success")){
						showSuccessDialog();
					}
					else {
						// Any other status shows the raw server reply as the error text.
						dialogs.showWarningMessage("Error", response.toString());
					}

				} catch (Exception e) {
					Log.e("log_tag", "Error Parsing Data " + e.toString());
					// A parse failure still quotes the payment id, since this path runs only after
					// Checkout reported success.
					dialogs.showWarningMessage("Error", "Order Not Confirmed, Payment Id: " + payId);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//Failure Callback
				Log.i("My error", "" + error.toString());
				dialogs.dismissMessageDialog();
				dialogs.showWarningMessage("Error", "Order Not Confirmed, Payment Id: " + payId);
			}
		}
		) {
			@Override
			protected Map<String, String> getParams()  {

				String userID = String.valueOf(session.getUserId());
				Intent payIntent = getIntent();
				// The amount is read again from the intent as the original string rather than the
				// parsed int, so the server gets the extra exactly as passed.
				String payAmount = payIntent.getStringExtra("sub_payment");

				Map<String, String> params = new HashMap<>();
				//Adding Parameters
				params.put("user_id", userID);
				params.put("delivery_charge", "Applicable");
				params.put("order_payment", payAmount);
				params.put("payment_method", payMethod);
				params.put("payment_id", payId);

				return params;
			}
		};
		// Each order builds a new Volley request queue for this activity.
		Volley.newRequestQueue(this).add(postRequest);
	}

	/**
	 * Called when the payment succeeds.
	 */
	@Override
	public void onPaymentSuccess(String razorpayPaymentID) {
		// A null id submits nothing and shows nothing; exceptions while starting the order are
		// only logged.
		try {

			// Submit to server
			if (razorpayPaymentID != null){
				submitOrder("Online Payment", razorpayPaymentID);
			}
		}catch (Exception e){
			Log.e(TAG, "Exception in onPaymentSuccess", e);
		}
	}

	/**
	 * Called when the payment fails.
	 */
	@Override
	public void onPaymentError(int code, String response) {
		try {
			// Shows Checkout's error code and response text; no order is sent on this path.
			Toast.makeText(this, "Payment failed: " + code + " " + response, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e(TAG, "Exception in onPaymentError", e);
		}
	}

	public void showSuccessDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.dialog_for_warning_message, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		TextView titleText = view.findViewById(R.id.dialog_warning_message_txt_title);
		TextView message = view.findViewById(R.id.dialog_warning_message_txt_message);
		TextView button_ok = view.findViewById(R.id.dialog_warning_message_txt_ok);
		final Dialog dialog = builder.create();
		// Outside taps don't close it, so the user leaves through OK, which returns to
		// MainActivity.
		dialog.setCanceledOnTouchOutside(false);
		titleText.setText("ThankYou");
		message.setText("Your Order has Success to Confirmed");

		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				returnToMain();
			}
		});

		dialog.show();

	}

	public void startPayment() {
		final Checkout checkout = new Checkout();

		try {
			JSONObject options = new JSONObject();
			options.put("name", "Sample Shop");
			options.put("description", "Payment for Purchase");
			options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
			// The currency is INR, so the amount below is in paise: 250 rupees is sent as 25000.
			options.put("currency", "INR");

			// multiply amount by 100 to convert to paise
			options.put("amount", amount * 100);

			JSONObject preFill = new JSONObject();
			preFill.put("email", session.getEmail());
			preFill.put("contact", session.getMobile());

			options.put("prefill", preFill);

			// Opens the checkout screen; its result comes back through onPaymentSuccess or
			// onPaymentError on this activity.
			checkout.open(this, options);
		} catch (Exception e) {
			// A failure while building the options or opening checkout only shows a toast, and the
			// pay button stays usable.
			Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_payment);

		session = new UserPreferences(this);
		dialogs = new DialogHelper(this);

		// Warms up Checkout before the pay button is first used.
		Checkout.preload(getApplicationContext());

		paymentIntent = getIntent();
		String payAmount = paymentIntent.getStringExtra("sub_payment");
		// A missing or non-integer extra throws NumberFormatException here.
		amount = Integer.parseInt(payAmount);

		payButton = findViewById(R.id.online_payment_btn_pay);
		amountText = findViewById(R.id.online_payment_txt_payment);

		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPayment();
			}
		});

		amountText.setText("INR " + String.valueOf(amount));
	}
}
