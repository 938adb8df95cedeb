/*
 * Runs the final signup step: the user types the OTP that came in the arguments, and a match
 * registers the account on the server. onCreateView reads the arguments, wires the buttons and
 * back key, and starts a 60-second countdown that blocks resending. It also asks Firebase for a
 * device token in the background. A correct code leads to registerUser, which saves the new user
 * id in the session and replaces the screen with HomeFragment. Resending restarts the countdown,
 * and the login link switches to LoginFragment.
 */
package app.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.LoginFragment;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.activity.HomeFragment;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.UserPreferences;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OtpVerificationFragment extends Fragment implements View.OnClickListener {

    TextInputEditText otpInput;
    AppCompatButton resendButton, verifyButton;
    /**
     * Tapping it switches to the login screen.
     */
    LinearLayout loginLink;

    UserPreferences session;
    DialogHelper loader;
    /**
     * Counts down the resend lock; it starts in onCreateView, restarts after a resend and is
     * cancelled in onDestroyView.
     */
    private ResendTimer timer;
    /**
     * The code the user must type, taken once from the "confirm_otp" argument and also sent back
     * when resending.
     */
    private String otpValue;
    /**
     * Points at the activity's content view and anchors every Snackbar here.
     */
    private View rootView;
    Bundle extras;
    private String mobile;
    /**
     * Static, so a token fetched by an earlier instance stays available; it is null until the
     * first fetch succeeds.
     */
    private static String deviceToken;
    public OtpVerificationFragment() {
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_otpverification, container, false);
        // The arguments must hold confirm_otp and mobile, plus full_name, email and password for
        // registration.
        extras=getArguments();
        otpValue=extras.getString("confirm_otp");
        mobile=extras.getString("mobile");
        session = new UserPreferences(getActivity());
        loader = new DialogHelper(getActivity());
        // Inside this method the inflated local rootView hides this field, so the lookups below
        // search the fragment's own layout while the field keeps the activity content.
        this.rootView = getActivity().findViewById(android.R.id.content);
        otpInput = (TextInputEditText) rootView.findViewById(R.id.otp_verify_edit_otp_number);
        resendButton = (AppCompatButton) rootView.findViewById(R.id.otp_verify_b_countdown_timer);
        verifyButton = (AppCompatButton) rootView.findViewById(R.id.otp_verify_b_verify_now);
        loginLink = (LinearLayout) rootView.findViewById(R.id.otp_verify_linear_login);
        resendButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
        // Sixty seconds with a tick each second; the first tick disables the resend button.
        timer = new ResendTimer(60000, 1000);
        timer.start();
        // The token arrives asynchronously, so a quick verify may still send no token.
        fetchDeviceToken();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view == resendButton){
            resendOtp();
        }

        if (view == verifyButton){

            String receivedOtp=otpInput.getText().toString();
            // An empty entry puts an error on the field and sends no request.
            if (otpInput.getText().toString().length()==0) {
                otpInput.setError("Enter OTP Number");
                otpInput.requestFocus();
            } else if (!matchesOtp(otpValue, receivedOtp)){
                Snackbar.make(rootView,"OTP Value not Valid", BaseTransientBottomBar.LENGTH_SHORT).show();
            } else{
                final String fullName= extras.getString("full_name");
                final String email=extras.getString("email");
                final String password=extras.getString("password");
                // The arguments must stay in this order, because registerUser reads them by index.
                registerUser(fullName, mobile, email, password, deviceToken);
            }
        }

        if (view == loginLink){
            final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            LoginFragment loginFragment=new LoginFragment();
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            transaction.replace(R.id.fragment_container, loginFragment, "KEY");
            // Added to the back stack, so back from the login screen returns here.
            transaction.addToBackStack("OTPVerification");
            transaction.commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops ticks from writing to the button after its view has been destroyed.
        timer.cancel();
    }

    /**
     * The sent OTP must be non-null, and the match is exact and case-sensitive, with no trimming.
     */
    private boolean matchesOtp(String sentOtp, String receivedOtp) {return sentOtp.equals(receivedOtp);}

    private void openHome(){
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        HomeFragment homeFragment=new HomeFragment();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        transaction.replace(R.id.fragment_container, homeFragment, "KEY");
        // This transaction adds nothing to the back stack, so pressing back does not return to
        // this screen.
        transaction.commit();
    }

    /**
     * Inner class so its callbacks can reach resendButton; it shows the time left as mm:ss.
     */
    public class ResendTimer extends CountDownTimer {
        public ResendTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            resendButton.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0));
            resendButton.setText("RESEND");
            // Enabled only once the countdown ends; every tick disables it again.
            resendButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // With 59 000 ms left, 59 000 / 1000 = 59 seconds, giving 00:59; with 60 000 ms left
            // this gives 01:00.
            int minutes = (int) ((millisUntilFinished / 1000) / 60) % 60;
            int seconds = (int) (millisUntilFinished / 1000) % 60;
            resendButton.setText(String.format("%02d", minutes) + ":"
                    + String.format("%02d", seconds));
            resendButton.setEnabled(false);
        }
    }

    private void resendOtp() {
        loader.showMessageDialog("Re-Sending OTP...");
        final String connectionURL = "https://www.shop-backend.example/freshlist/app/otp_verification_for_mobile.php";
        final StringRequest request = new StringRequest(Request.Method.POST, connectionURL,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loader.dismissLoadingDialog();
                        // Only the exact reply "verify" counts as sent; any other body is shown to
                        // the user as it came.
                        if (response.equals("verify")) {
                            // Restarting gives a fresh 60 seconds and locks the button again on
                            // the next tick.
                            timer.start();
                            Snackbar.make(rootView,"OTP Send Success", BaseTransientBottomBar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(rootView,response.toString(), BaseTransientBottomBar.LENGTH_SHORT).show();
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("My error", error + "");
                loader.dismissLoadingDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "OTPVerifying");
                params.put("mobile", mobile);
                // Sends the same OTP held locally, so a resend never changes the code that
                // verification compares against.
                params.put("otp_value", otpValue);
                return params;
            }
        };
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(request);

    }


    /**
     * Stores the Firebase instance token in the static field when the task succeeds; a failure is
     * only logged and leaves the field as it was.
     */
    private void fetchDeviceToken(){
        try{
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w(VolleyLog.TAG, "getInstanceId failed", task.getException());
                                return;
                            }
                            deviceToken = task.getResult().getToken();
                            System.out.println("Device Token ID:"+deviceToken);
                        }
                    });
        }catch (Exception e){
            System.out.println("Error:"+e.toString());
        }
    }

    /**
     * The params are, by index: full name, mobile, email, password and device token.
     */
    private void registerUser(final String ... params) {
        loader.showMessageDialog("Verification in Progress");
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.shop-backend.example/freshlist/app/app_user_login_register.php",
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loader.dismissLoadingDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            if (status.equals("success")){
                                final String fullName = params[0];
                                final String mobile = params[1];
                                final String email = params[2];
                                // "data" is read as a string and parsed again, which works whether
                                // the server nests an object or sends it encoded as text.
                                JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                                int userId = jsonData.getInt("user_id");

                                // The session keeps the id, name, mobile and email, but not the
                                // password.
                                session.saveUser(userId, fullName, mobile, email);
                                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();

                                // Navigation happens only on success; a failure status just shows
                                // the server's message and stays here.
                                openHome();
                            }else{
                                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            Log.e("log_tag", "Error Parsing Data " + e.toString());
                        }
                    }
                }, new ErrorListener(){ @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("My error", error + "");
                // The dialog is closed before the toast, so the user can try again.
                loader.dismissLoadingDialog();
                Toast.makeText(getActivity().getApplicationContext(), "Registration Failed, Try Again", Toast.LENGTH_LONG).show();
            }}){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> postParams = new HashMap<>();
                postParams.put("action","Register");
                postParams.put("full_name", params[0]);
                postParams.put("mobile", params[1]);
                postParams.put("email", params[2]);
                postParams.put("password", params[3]);
                // With no token fetched yet, "-" is sent in place of the device token.
                postParams.put("device_token", params[4] != null ? params[4] : "-");

                return postParams;
            }
        };
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    }
