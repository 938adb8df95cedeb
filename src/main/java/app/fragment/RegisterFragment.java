/*
 * Collects registration details, checks them, and asks the server whether the mobile number is
 * free before moving to code confirmation. onClick validates the fields and connectivity, stores a
 * fresh five-digit code in otp, then calls verifyMobile, which POSTs the mobile number with that
 * code. On a "verify" reply, navigateToConfirm passes the code and all form values to
 * OtpVerificationFragment as arguments. The otp field is shared by these steps, so it must be set
 * before the request is queued.
 */
package app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.NetworkUtils;
import com.fenvitia.freshlist.utils.UserPreferences;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends Fragment implements View.OnClickListener {

    TextInputEditText usernameInput, mobileInput, emailInput, passwordInput;
    FloatingActionButton submitButton;
    LinearLayout loginLink;
    private ProgressBar progressBar;
    /**
     * The activity's content view, used as the Snackbar anchor for server replies.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        new UserPreferences(getActivity());
        rootView = getActivity().findViewById(android.R.id.content);
        usernameInput = v.findViewById(R.id.register_edit_username);
        mobileInput = v.findViewById(R.id.register_edit_mobile);
        emailInput = v.findViewById(R.id.register_edit_email);
        passwordInput = v.findViewById(R.id.register_edit_password);
        submitButton = v.findViewById(R.id.register_b_sign_up);
        loginLink = v.findViewById(R.id.register_linear_login);
        progressBar = v.findViewById(R.id.register_progress_bar);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // The root view is made focusable above so that BACK reaches this listener; acting only on
        // ACTION_UP pops one entry per press.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
         public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
        loginLink.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        return v;
    }

    /**
     * Set just before verifyMobile, read by getParams when the request body is built, and passed
     * on by navigateToConfirm.
     */
    String otp = "";

    @Override
    public void onClick(View view) {
        if (view == loginLink) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (view == submitButton) {

            // Only the first failing check acts, and email is never checked, so it may be empty.
            if (usernameInput.getText().length() == 0) {
                usernameInput.requestFocus();
            } else if (mobileInput.getText().length() == 0) {
                mobileInput.requestFocus();
            } else if (mobileInput.getText().toString().length() < 10 || mobileInput.getText().toString().length() > 12) {
                Toast.makeText(getActivity().getApplicationContext(), "Invalid number", Toast.LENGTH_SHORT).show();
            } else if (passwordInput.getText().length() == 0) {
                passwordInput.requestFocus();
            } else {
                if (NetworkUtils.isConnected(getActivity())) {
                    // A new code is drawn on every valid submit, so a repeat tap replaces the code
                    // sent earlier.
                    otp = generateOtp();
                    verifyMobile();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "No Network Connection ,Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void verifyMobile() {
        // The progress bar shows while the request runs, and the button is hidden by alpha until
        // either listener restores it.
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setAlpha(0.0f);

        // Check on the server whether the mobile number is already registered; if not, continue to OTP verification
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/store/app/otp_verification_for_mobile.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        submitButton.setAlpha(1.0f);
                        // The user may have pressed back before the answer came.
                        if (getActivity() == null) {
                            return;
                        }
                        // "verify" means the number is free, "exist" means it is taken, and any
                        // other reply is shown as it stands.
                        if (response.equals("verify")) {
                            // Navigate to OTP verification fragment
                            navigateToConfirm();
                        } else if (response.equals("exist")) {
                            Snackbar.make(rootView, "This Mobile Already Register, Enter Another Mobile", Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(rootView, response.toString(), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("My error", "" + error);
                        progressBar.setVisibility(View.GONE);
                        submitButton.setAlpha(1.0f);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "OTPVerifying");
                params.put("mobile", mobileInput.getText().toString());
                // The server receives the same code that navigateToConfirm later passes on.
                params.put("otp_value", otp);
                return params;
            }
        };
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private String generateOtp() {
        // Each of the five characters is picked by a uniform nextInt(10) index into the digit
        // string, and leading zeros are kept because the result is text, for example "04719".
        SecureRandom random = new SecureRandom();
        StringBuffer otpBuffer = new StringBuffer();
        char[] otp = new char[5];
        for (int i = 0; i < 5; i++) {
            otp[i] = "0123456789".charAt(random.nextInt(10));
            otpBuffer.append(otp[i]);
        }
        return otpBuffer.toString();
    }

    /**
     * The confirm screen gets the code and every form value, including the password, as fragment
     * arguments.
     */
    private void navigateToConfirm() {
        Bundle bundle = new Bundle();
        bundle.putString("confirm_otp", otp);  // Value of OTP
        bundle.putString("full_name", usernameInput.getText().toString());
        bundle.putString("mobile", mobileInput.getText().toString());
        bundle.putString("email", emailInput.getText().toString());
        bundle.putString("password", passwordInput.getText().toString());
        Fragment fragment = new OtpVerificationFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_from_right, // enter
                R.anim.slide_out_to_left,  // exit
                R.anim.slide_in_from_left, // popEnter
                R.anim.slide_out_to_right); // popExit
        fragmentTransaction.replace(R.id.fragment_container, fragment, "KEY");
        // The "Register" back-stack entry makes BACK on the confirm screen return to this form.
        fragmentTransaction.addToBackStack("Register");
        fragmentTransaction.commit();
    }
}
