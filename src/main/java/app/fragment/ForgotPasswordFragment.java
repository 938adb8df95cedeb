/*
 * A password recovery screen that posts the typed mobile number or email with the action
 * "RecoverPassword". While the request runs, a progress bar replaces the send button. Both Volley
 * callbacks restore the button. A JSON reply is shown as a Snackbar with the server's message, and
 * a message panel stays visible only when the status is "success". Empty input only moves focus,
 * and no request is sent without a network.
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

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.NetworkUtils;
import com.fenvitia.freshlist.utils.UserPreferences;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onCreateView to the activity's content view, so Snackbars here are anchored there.
     */
    private View rootView;
    private TextInputEditText mobileEdit;
    private FloatingActionButton sendButton;
    private ProgressBar progressBar;
    /**
     * Hidden when the view is created, and shown only after a reply whose status is "success".
     */
    private LinearLayout messageLayout;

    private void sendRecoveryRequest(){
        progressBar.setVisibility(View.VISIBLE);
        // The button is made fully transparent while the progress bar shows. Both callbacks set it
        // back to opaque.
        sendButton.setAlpha(0.0f);

        StringRequest stringRequest = new StringRequest
                (
                        Request.Method.POST,
                        "https://api.grocery-app.example/app/app_user_login_register.php",
                        new Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressBar.setVisibility(View.GONE);
                                sendButton.setAlpha(1.0f);
                                System.out.println("Res: "+response);
                                try {
                                    JSONObject  jsonObject = new JSONObject(response);
                                    // getString throws if "status" or "message" is missing, and
                                    // that lands in the catch below.
                                    final String status = jsonObject.getString("status");
                                    final String message = jsonObject.getString("message");

                                    Snackbar snackbar;
                                    // Both branches make the same Snackbar with the server's
                                    // message. They differ only in showing or hiding the message
                                    // panel.
                                    if (status.equals("success")) {
                                        messageLayout.setVisibility(View.VISIBLE);
                                        snackbar = Snackbar
                                                .make(rootView, message, Snackbar.LENGTH_SHORT);

                                    } else {
                                        messageLayout.setVisibility(View.GONE);
                                        snackbar = Snackbar
                                                .make(rootView, message, Snackbar.LENGTH_SHORT);
                                    }

                                    snackbar.show();
                                }
                                catch (Exception e) {
                                    Log.e("log_tag", "Error Parsing Data "+e.toString());
                                    // A reply that cannot be parsed hides the message layout,
                                    // as a reply that is not a success does.
                                    messageLayout.setVisibility(View.GONE);
                                }
                            }
                        },
                        new ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.i("My error", ""+error);
                                progressBar.setVisibility(View.GONE);
                                sendButton.setAlpha(1.0f);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String>  params = new HashMap<String, String>();
                        // Every entry here, including the one named Content-Type, is sent as a
                        // form field in the POST body.
                        params.put("Content-Type", "application/json; charset=utf-8");
                        params.put("action", "RecoverPassword");
                        // One field carries either a mobile number or an email, sent as typed.
                        params.put("mobile_email", mobileEdit.getText().toString());
                        return params;
                    }
                };

        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        new UserPreferences(getActivity());
        // This field is the view with id android.R.id.content found through getActivity(), used as the
        // Snackbar anchor. The local rootView is this fragment's layout and shadows it.
        this.rootView = getActivity().findViewById(android.R.id.content);

        mobileEdit = (TextInputEditText) rootView.findViewById(R.id.forgot_password_edit_mobile);

        sendButton = (FloatingActionButton) rootView.findViewById(R.id.forgot_password_b_send);
        progressBar = (ProgressBar) rootView.findViewById(R.id.forgot_password_progress_bar);
        messageLayout = (LinearLayout) rootView.findViewById(R.id.forgot_password_linear_message);

        // Starts hidden, so the panel appears only after a successful reply.
        messageLayout.setVisibility(View.GONE);

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        return true;
                    } else {
                        return false;
                    }

                }
                return false;
            }
        } );

        sendButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(view==sendButton){
            // Empty input only moves focus to the field; no error text is set.
            if(mobileEdit.getText().length()==0){
                mobileEdit.requestFocus();
            }
            else{
                if(!NetworkUtils.isNetworkAvailable(getActivity())){
                    Snackbar snackBar = Snackbar
                            .make(rootView, "No Network Connection ,Try Again", Snackbar.LENGTH_SHORT);
                    snackBar.show();
                }
                else{
                    sendRecoveryRequest();
                }
            }
        }

    }
}
