/*
 * A login screen that posts a mobile number and password with the action "Login". A progress bar
 * replaces the login button until either Volley callback restores it. On a JSON reply with status
 * "success", the user's id, name, mobile and email are saved to the session; the address is saved
 * only when long enough. The server's message is shown, and the back stack is popped to leave the
 * screen. Other links open the forgot password and register screens on the same container.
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

public class LoginFragment extends Fragment implements View.OnClickListener{
    UserPreferences session;
    private TextInputEditText usernameEdit,passwordEdit;
    private FloatingActionButton loginButton;
    private LinearLayout forgotPasswordLayout;
    private LinearLayout registerLayout;
    private ProgressBar progressBar;
    /**
     * Set in onCreateView to the activity's content view, so Snackbars outlive this fragment when
     * a login pops it.
     */
    private View rootView;

    public LoginFragment() {
        getActivity();
    }

    private void attemptLogin(){
        progressBar.setVisibility(View.VISIBLE);
        // The button stays hidden behind the progress bar until one of the two callbacks makes it
        // opaque again.
        loginButton.setAlpha(0.0f);

        StringRequest stringRequest = new StringRequest
                (
                        Request.Method.POST,
                        "https://api.grocery-app.example/app/app_user_login_register.php",
                        new Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressBar.setVisibility(View.GONE);
                                loginButton.setAlpha(1.0f);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getString("status");
                                    String message = jsonObject.getString("message");

                                    if (status.equals("success")) {
                                        // "data" is read as text and parsed a second time.
                                        // getString turns a nested object into its JSON text, so
                                        // this works whether the server sends an object or an
                                        // encoded string. Missing keys throw into the catch.
                                        JSONObject jobj = new JSONObject(jsonObject.getString("data"));
                                        int id = jobj.getInt("id");
                                        String fullName = jobj.getString("full_name");
                                        String email = jobj.getString("email");
                                        String mobile = jobj.getString("mobile");

                                        String address = jobj.getString("address");
                                        // The session is written before the screen is left, so
                                        // screens that read it, such as DeliveryAddressFragment,
                                        // see the new user.
                                        session.saveUser(id, fullName, mobile, email);
                                        // An address longer than ten characters is saved. One of
                                        // ten or fewer, say "Main St 12" with exactly ten, is
                                        // skipped and leaves the stored address unchanged.
                                        if (address.length() > 10)
                                            session.setAddress(address);

                                        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT)
                                                .show();

                                        // Returns to whichever screen opened the login. The
                                        // Snackbar above stays, because it is attached to the
                                        // activity's content view and not to this fragment.
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    } else {
                                        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                                catch (Exception e) {
                                    // A reply that cannot be parsed is only logged; the button and
                                    // progress bar were already restored above.
                                    Log.e("log_tag", "Error Parsing Data "+e.toString());
                                }
                            }
                        },
                        new ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.i("My error", ""+error);
                                progressBar.setVisibility(View.GONE);
                                loginButton.setAlpha(1.0f);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("action", "Login");
                        // The username field is sent under the name "mobile".
                        params.put("mobile", usernameEdit.getText().toString());
                        params.put("password", passwordEdit.getText().toString());
                        return params;
                    }
                };

        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        session = new UserPreferences(getActivity());
        // The field gets the activity's content view as the Snackbar anchor. The local rootView,
        // this fragment's layout, is what the lookups below and the return use.
        this.rootView = getActivity().findViewById(android.R.id.content);

        usernameEdit = (TextInputEditText) rootView.findViewById(R.id.user_login_edit_username);
        passwordEdit = (TextInputEditText) rootView.findViewById(R.id.user_login_edit_password);

        loginButton = (FloatingActionButton) rootView.findViewById(R.id.login_b_login);
        forgotPasswordLayout = (LinearLayout) rootView.findViewById(R.id.login_linear_forgot_password);
        registerLayout = (LinearLayout) rootView.findViewById(R.id.login_linear_register);
        progressBar = (ProgressBar) rootView.findViewById(R.id.login_progress_bar);

        // The root view must be focusable and hold focus for the back key to reach this listener.
        // Only the release of back pops the stack.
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
        loginButton.setOnClickListener(this);
        forgotPasswordLayout.setOnClickListener(this);
        registerLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(view==loginButton){
            View focusView;

            // Empty fields are checked in order, username then password. The first empty one gets
            // focus, with no error text and no request.
            if(usernameEdit.getText().length()==0){
                focusView = usernameEdit;
                focusView.requestFocus();
            }
            else if(passwordEdit.getText().length()==0){
                focusView = passwordEdit;
                focusView.requestFocus();
            }
            else{
                if(!NetworkUtils.isNetworkAvailable(getActivity())){
                    Toast.makeText(getActivity().getApplicationContext(),
                            "No Network Connection",
                            Toast.LENGTH_SHORT).show();
                }
                else{
                    attemptLogin();
                }
            }
        }
        if(view==forgotPasswordLayout){
            ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            ft.replace(R.id.fragment_container, forgotPasswordFragment, "KEY");
            // The forgot password and register screens replace this one under the back stack name
            // "Login", so back returns to the login form.
            ft.addToBackStack("Login");
            ft.commit();
        }
        if(view==registerLayout){
            RegisterFragment registerFragment = new RegisterFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            ft.replace(R.id.fragment_container, registerFragment, "KEY");
            ft.addToBackStack("Login");
            ft.commit();
        }
    }




}
