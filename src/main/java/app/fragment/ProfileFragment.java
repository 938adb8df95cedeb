/*
 * Shows the user's profile from UserPreferences and sends edits to the server. Name and email can
 * be edited, while mobile is shown disabled and always taken from the session. When the view is
 * created, the fields are filled from the session and a Firebase device token is fetched into a
 * static field. Update checks the name, the address and the connection, then POSTs action
 * "UpdateProfile" with those values and the token. On status "success" the session is rewritten
 * from the fields as they read when the reply arrives. Tapping the address text opens
 * DeliveryLocationFragment on the back stack, and on return the view is built again from the
 * session.
 */
package app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.NetworkUtils;
import com.fenvitia.freshlist.utils.UserPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    DialogHelper progressDialog ;
    UserPreferences session ;

    /**
     * Static, so the token is shared by every instance and survives this fragment. A failed fetch
     * leaves the value from an earlier fetch, or null if there never was one.
     */
    private static String deviceToken;

    View rootView ;
    ImageView backButton ;
    Button  updateButton ;
    TextView titleText;
    EditText nameInput, emailInput, mobileInput;
    TextView areasText, addressText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);

        session = new UserPreferences(getActivity());
        progressDialog = new DialogHelper(getActivity());

        backButton = (ImageView) rootView.findViewById(R.id.layout_back_bar_1_img_back);
        titleText = (TextView) rootView.findViewById(R.id.layout_back_bar_1_txt_title);
        titleText.setText("My Profile");
        nameInput = (EditText) rootView.findViewById(R.id.my_profile_edit_user_name);
        emailInput = (EditText) rootView.findViewById(R.id.my_profile_edit_email);
        mobileInput = (EditText) rootView.findViewById(R.id.my_profile_edit_mobile);
        // Disabled because the update never sends the mobile, and the success branch writes back
        // the session's mobile, not this field.
        mobileInput.setEnabled(false);

        // The areas text doubles as the address tap target that opens DeliveryLocationFragment,
        // and its being empty blocks the update.
        areasText = (TextView) rootView.findViewById(R.id.my_profile_txt_select_areas) ;
        addressText = (TextView) rootView.findViewById(R.id.my_profile_txt_address) ;

        updateButton = (Button) rootView.findViewById(R.id.my_profile_b_update_profile);

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button's click listener
                        getActivity().getSupportFragmentManager().popBackStack();
                        return true;
                    }
                }
                return false;
            }
        });

        backButton.setOnClickListener(this);
        areasText.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        populateFields( ) ;

        // Runs every time the view is created, so each visit retries the token fetch.
        fetchDeviceToken() ;


        return rootView ;
    }

    private void populateFields() {
        String name = session.getFullName() ;
        String email = session.getEmail() ;
        String mobile = session.getMobile() ;
        String address = session.getAddress() ;

        nameInput.setText(name);
        emailInput.setText(email);
        mobileInput.setText(mobile);
        // The same session address fills both the tap target and the address display, and the
        // update sends addressText's copy.
        areasText.setText(address);
        addressText.setText(address);
    }

    private void fetchDeviceToken() {
        try{
            deviceToken = FirebaseInstanceId.getInstance().getToken();
        }catch(Exception e){
            // A failure is only printed to standard output. deviceToken keeps its previous value
            // and getParams deals with null.
            System.out.println("Error:"+e.toString());
        }
    }

    private void updateProfile() {

        progressDialog.showProgress("Update in Progress");

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.shop.example/app/app_user_login_register.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so a malformed reply still clears the progress
                        // dialog. Parse errors are only logged in the catch below.
                        progressDialog.hideProgress();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            if(status.equals("success")){

                                // Values are read when the reply arrives, not taken from what
                                // getParams sent.
                                int id = session.getUserId();
                                String name = nameInput.getText().toString() ;
                                String email = emailInput.getText().toString() ;
                                String mobile = session.getMobile();
                                String address = addressText.getText().toString() ;

                                // The arguments go in the order id, name, mobile, email.
                                session.updateUser(id, name, mobile, email);
                                session.setAddress(address);
                                // Success keeps the user on this screen with an alert; it does not
                                // pop the back stack.
                                progressDialog.showAlert("Update", message);
                            }
                            else{
                                progressDialog.showAlert("Error", message);
                            }
                        } catch (Exception e) {
                            Log.e("log_tag", "Error Parsing Data " + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("My error",""+error);
                progressDialog.hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                int id = session.getUserId();

                // Defining Post parameters in map
                Map<String,String> params = new HashMap<String,String>();
                params.put("action", "UpdateProfile");
                params.put("user_id",String.valueOf(id));
                params.put("full_name", nameInput.getText().toString());
                params.put("email",emailInput.getText().toString());
                params.put("address",addressText.getText().toString());
                // When no token was obtained, a fixed literal is sent instead of null, since the
                // form params map needs a non-null value.
                params.put("device_token",(deviceToken != null) ? deviceToken : "anyOtherDefaultValue" ) ;

                return params;
            }
        };
        // Adding request to request queue
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    @Override
    public void onClick(View v) {
        // Separate if statements rather than else-if; each view matches at most one branch.
        if(v == backButton){
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if(v == areasText){

            Fragment fragment = new DeliveryLocationFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            // Applying animation
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            transaction.replace(R.id.fragment_container, fragment, "KEY");

            // The back stack lets the delivery address screen pop back here. When this view is
            // rebuilt, populateFields shows any address saved there.
            transaction.addToBackStack("MyProfile");
            transaction.commit();
        }
        if(v == updateButton){
            String name = nameInput.getText().toString();

            // The checks run in order name, address, then connectivity, and only the first one
            // that fails gives feedback. Email is not validated.
            if (name.length() == 0) {
                nameInput.requestFocus();
                nameInput.setError("user name");
            }
            else if(areasText.getText().length() == 0)
            {
                Toast.makeText(getActivity().getApplicationContext(), "Please Select Address", Toast.LENGTH_SHORT).show();
            }
            else if(NetworkUtils.isConnected(getActivity())){
                updateProfile();
            }
            else{
                Toast.makeText(getActivity().getApplicationContext(), "No Network Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
