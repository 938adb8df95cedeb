/*
 * Shows an order's total, collects a payment choice and a terms agreement, and then either opens
 * online payment or posts a cash-on-delivery order to the server. onCreateView binds the views,
 * reads the argument bundle and registers this fragment as click listener; the order button runs
 * the checks in onClick, which hands the chosen radio button's tag to showConfirmDialog.
 * Confirming routes either to the OnlinePayment activity or to placeOrder, whose successful
 * response opens showThankYouDialog, and its OK button replaces this screen with HomeFragment. The
 * argument int "total_amount" is read at display, at request time and for the payment extra, and
 * progressHelper, userSession and orderArguments are only set in onCreateView, so every later call
 * depends on it having run.
 */
package app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.activity.HomeFragment;
import com.fenvitia.freshlist.activity.OnlinePayment;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.NetworkUtils;
import com.fenvitia.freshlist.utils.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderSummaryFragment extends Fragment implements View.OnClickListener {

    /**
     * Shows the loading dialog around the order request, the warning for a failed order status,
     * and the terms text.
     */
    DialogHelper progressHelper;
    UserPreferences userSession;

    /**
     * Argument bundle from onCreateView; its int "total_amount" feeds the displayed total, the
     * order_payment parameter and the "sub_payment" extra, and Bundle.getInt yields 0 when the key
     * is absent.
     */
    Bundle orderArguments;

    private ImageView backImage;
    private TextView titleText;
    private TextView totalText;
    private TextView termsText;
    private Button orderButton;

    private RadioGroup paymentRadioGroup;
    private CheckBox agreeCheckBox;

    /**
     * Assigned inside updateTotalText's condition as the total is read from the arguments.
     */
    private int totalAmount;
    View rootView;


    /**
     * Replaces the fragment container with a new HomeFragment tagged "KEY" and records the
     * transaction as "OrderSummary", so popping the back stack reverses it. The four animations
     * are enter, exit, pop-enter and pop-exit in that order.
     */
    private void showHomeFragment() {
        Fragment homeFragment = new HomeFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
        transaction.replace(R.id.fragment_container, homeFragment, "KEY");
        transaction.addToBackStack("OrderSummary");
        transaction.commit();
    }


    /**
     * Shows a loading dialog and queues a POST; every response path (success, non-success, parse
     * failure, network error) dismisses that dialog. The body is built by getParams when the
     * request is sent, not when it is created.
     */
    private void placeOrder(final String mPaymentMethod) {
        progressHelper.showLoadingDialog("Order in Progress");
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/app/order_product.php",
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so that a thrown JSONException cannot leave the
                        // loading dialog on screen.
                        progressHelper.dismissLoadingDialog();
                        try {
                            JSONObject json_data = new JSONObject(response);
                            String status = json_data.getString("status");
                            String msg = json_data.getString("message");
                            // Only the exact status "success" reaches the thank-you dialog; any
                            // other status shows the whole raw response as a warning. A body that
                            // isn't JSON or lacks "status" or "message" makes getString throw,
                            // which is only logged, so the user sees nothing further.
                            if (status.equals("success")) {
                                showThankYouDialog();
                            } else {
                                progressHelper.showWarningMessage("Error", response.toString());
                            }
                        } catch (Exception e) {
                            Log.e("log_tag", "Error Parsing Data " + e.toString());
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are logged and the dialog closed, with no message to
                // the user.
                Log.i("My error", "" + error.toString());
                progressHelper.dismissLoadingDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                String user_id = String.valueOf(userSession.getUserId());
                // The total is sent as decimal text, e.g. total_amount 450 becomes "450".
                String order_payment = String.valueOf(orderArguments.getInt("total_amount"));
                String payment_method = mPaymentMethod;
                Map<String, String> information = new HashMap<>();
                information.put("user_id", user_id);
                information.put("order_payment", order_payment);
                information.put("payment_method", payment_method);
                // In the shown code placeOrder is only reached from the cash branch of
                // showConfirmDialog, with "Cash On Delivery", and this fixed text goes with it as
                // payment_id.
                information.put("payment_id", "You Are Cash On Delivery Order");
                return information;
            }
        };

        //request
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(postRequest);

    }


    /**
     * Asks for confirmation before ordering; paymentMethod is the text of the selected radio
     * button's tag. Cancel and an outside tap only close the dialog, so nothing is sent.
     */
    private void showConfirmDialog(final String paymentMethod) {
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(getActivity());
        final View confirmDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_for_confirm_message, null);
        confirmDialogBuilder.setView(confirmDialogView);

        TextView dialogTitle = (TextView) confirmDialogView.findViewById(R.id.dialog_confirm_message_txt_title);
        TextView confirmMsg = (TextView) confirmDialogView.findViewById(R.id.dialog_confirm_message_txt_message);

        final TextView cancel = (TextView) confirmDialogView.findViewById(R.id.dialog_confirm_message_txt_cancel);
        final TextView confirm = (TextView) confirmDialogView.findViewById(R.id.dialog_confirm_message_txt_confirm);

        dialogTitle.setText("Order Confirmation");
        confirmMsg.setText("Are you Sure Want to Order?");

        final Dialog confirmDialog = confirmDialogBuilder.create();
        confirmDialog.setCanceledOnTouchOutside(true);

        // Closes the dialog popup
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.cancel();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();

                // Case-sensitive: only the tag "online" opens online payment, and every other tag
                // falls through to the cash-on-delivery order, whose server value is the fixed
                // "Cash On Delivery", not the tag text.
                if (paymentMethod.equals("online")){
                    // Passed as a string extra, e.g. total_amount 450 becomes "sub_payment" =
                    // "450"; no order request is made from this fragment on this path.
                    String s_total_payment = String.valueOf(orderArguments.getInt("total_amount"));

                    Intent i = new Intent(getActivity(), OnlinePayment.class);
                    i.putExtra("sub_payment", s_total_payment);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    placeOrder("Cash On Delivery");
                }
            }
        });

        confirmDialog.show();

    }

    /**
     * Tells the user the order succeeded, reusing the warning-message layout with new title and
     * text.
     */
    private void showThankYouDialog() {

        AlertDialog.Builder thankYouBuilder = new AlertDialog.Builder(getActivity());
        /* Inflate custom layout */
        final View thankYouDialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_for_warning_message, null);
        thankYouBuilder.setView(thankYouDialogView);

        /* Access views. */
        TextView dialogTitle = (TextView) thankYouDialogView.findViewById(R.id.dialog_warning_message_txt_title);
        TextView message = (TextView) thankYouDialogView.findViewById(R.id.dialog_warning_message_txt_message);
        TextView ok = (TextView) thankYouDialogView.findViewById(R.id.dialog_warning_message_txt_ok);

        final Dialog thankYouDialog = thankYouBuilder.create();
        // An outside tap cannot close this dialog, so OK is the way on to
        // showHomeFragment.
        thankYouDialog.setCanceledOnTouchOutside(false);

        /* Setup content */
        dialogTitle.setText("ThankYou");
        message.setText("Your Order has Confirmed");

        // Dismissed first, then navigation, so the dialog does not outlive the replaced fragment.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                thankYouDialog.dismiss();
                showHomeFragment();
            }
        });

        thankYouDialog.show();


    }

    /**
     * Turns the checkbox state into "agree" or "no_agree"; onClick blocks the order on "no_agree".
     */
    private String getAgreeStatus() {
        String agreeStatus = "";
        if (agreeCheckBox.isChecked()) {
            agreeStatus = "agree";
        } else {
            agreeStatus = "no_agree";
        }

        return agreeStatus;
    }

    /**
     * Reads total_amount into totalAmount and shows it after the rupee_symbol string resource with
     * a fixed ".00" suffix; e.g. 450 gives the symbol followed by "450.00", and a missing key
     * gives "0.00".
     */
    private void updateTotalText() {
        String rupeeSymbol = getActivity().getString(R.string.rupee_symbol);
        if ((totalAmount = orderArguments.getInt("total_amount")) == 0) {
            totalText.setText(rupeeSymbol + totalAmount + ".00");
        } else {
            totalText.setText(rupeeSymbol + totalAmount + ".00");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_order_summary, container, false);

        // The bundle is expected to hold total_amount, which updateTotalText reads before this
        // method returns.
        orderArguments = getArguments();
        // Get User Session
        userSession = new UserPreferences(getActivity());
        progressHelper = new DialogHelper(getActivity());

        backImage = (ImageView) rootView.findViewById(R.id.layout_back_bar_1_img_back);
        titleText = (TextView) rootView.findViewById(R.id.layout_back_bar_1_txt_title);
        titleText.setText("Order Summary");
        totalText = (TextView) rootView.findViewById(R.id.order_summary_lbl_total);
        termsText = (TextView) rootView.findViewById(R.id.order_summary_lbl_term_condition);

        paymentRadioGroup = (RadioGroup) rootView.findViewById(R.id.order_summary_radioGroup1);
        agreeCheckBox = (CheckBox) rootView.findViewById(R.id.order_summary_cb_agree);

        orderButton = (Button) rootView.findViewById(R.id.order_summary_b_order);
        backImage.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        termsText.setOnClickListener(this);

        // This is used so the back button will funtion
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts on ACTION_UP only and returns true, consuming the back key so it is not
                // handled a second time; ACTION_DOWN returns false and passes through.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });

        // Must come after orderArguments and totalText are set above, since it uses both.
        updateTotalText();

        return rootView;
    }

    /**
     * The order button checks network, then a payment selection, then the terms agreement,
     * stopping at the first failure with a toast; only when all pass does the confirmation dialog
     * open.
     */
    @Override
    public void onClick(View v) {
        if (v == backImage) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (v == termsText) {
            progressHelper.showTermsAndConditions();
        }


        if (v == orderButton) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity().getApplicationContext(), "No Network Connection", Toast.LENGTH_SHORT).show();
            } else {
                int selectId = paymentRadioGroup.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when no button in the group is checked.
                if (selectId == -1) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please Select Payment Method", Toast.LENGTH_SHORT).show();
                } else {
                    String agreeStatus = getAgreeStatus();
                    if (agreeStatus.equals("no_agree")) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please Agree Term and Condition", Toast.LENGTH_SHORT).show();
                    } else {
                        // Each payment radio button needs a tag in the layout, since toString is
                        // called on it directly and the tag text decides online versus cash.
                        RadioButton selectedButton = (RadioButton) rootView.findViewById(selectId);
                        showConfirmDialog(selectedButton.getTag().toString());
                    }
                }
            }
        }
    }
}
