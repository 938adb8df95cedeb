/*
 * Shows the stored delivery address and lets the user save a new one made from a building name and
 * a landmark. Save first checks that both fields are filled in, then sends a Volley POST with
 * action "UpdateAddress", the session user id and the two values joined as "building, landmark".
 * Only a JSON reply whose status is "success" writes that same joined string into UserPreferences
 * and pops this fragment off the back stack. Any other status shows the server's message in an
 * alert. The hardware back key and the back image both pop the back stack.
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

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered as the click listener for the back image, the save button and the areas text, and
 * onClick tells them apart by comparing the view reference.
 */
public class DeliveryLocationFragment extends Fragment implements View.OnClickListener {

    /**
     * The progress dialog is shown before the update request is queued and hidden in both the
     * success and the error callback.
     */
    private DialogHelper progressDialog ;

    /**
     * The session supplies the user id sent to the server and holds the address that is shown on
     * open and replaced after a successful save.
     */
    private UserPreferences session ;

    private View rootView ;
    private ImageView backButton ;
    private Button  saveButton ;
    private TextView titleText;
    private EditText buildingNameInput, landmarkInput;
    private TextView areasText, addressText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_my_delivery_location, container, false);

        session = new UserPreferences(getActivity());
        progressDialog = new DialogHelper(getActivity());
        getActivity();

        backButton = (ImageView) rootView.findViewById(R.id.layout_back_bar_1_img_back);
        titleText = (TextView) rootView.findViewById(R.id.layout_back_bar_1_txt_title);
        titleText.setText("Delivery Address");

        buildingNameInput = (EditText) rootView.findViewById(R.id.my_delivery_location_edit_building_name);
        landmarkInput = (EditText) rootView.findViewById(R.id.my_delivery_location_edit_landmark);

        areasText = (TextView) rootView.findViewById(R.id.my_delivery_location_txt_select_areas) ;
        addressText = (TextView) rootView.findViewById(R.id.my_delivery_location_txt_address) ;

        saveButton = (Button) rootView.findViewById(R.id.my_delivery_location_b_save_address);

        // The root view has to be focusable in touch mode and hold focus, otherwise its key
        // listener never receives the hardware back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press pops the back stack once instead of once
                // for the down event and once for the up event.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button's click listener
                        getActivity().getSupportFragmentManager().popBackStack();
                        // Returning true consumes the back key so the activity does not handle the
                        // same press as well.
                        return true;
                    }
                }
                return false;
            }
        });

        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        areasText.setOnClickListener(this);

        // Runs after addressText is bound, because loadAddress writes into it.
        loadAddress();

        return rootView ;
    }

    /**
     * The field values are read twice: in getParams when Volley builds the request body, and again
     * in onResponse, so the stored address is whatever the fields hold when the reply arrives.
     */
    private void saveAddress() {

        progressDialog.showProgress("Update Address in Progress");

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.shop.example/app/app_user_login_register.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.hideProgress();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            // Example: building "Rose Court" and landmark "Near Park" are stored
                            // as "Rose Court, Near Park", the same string that getParams sent.
                            if(status.equals("success")){
                                String landmark = landmarkInput.getText().toString() ;
                                String buildingName = buildingNameInput.getText().toString() ;
                                String address = buildingName + ", " + landmark ;
                                session.setAddress(address);
                                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                            else{
                                progressDialog.showAlert("Error", message);
                            }
                        } catch (Exception e) {
                            // A reply that is not JSON or has no "status" or "message" key is only
                            // logged, and the fragment stays open with the progress dialog already
                            // hidden.
                            Log.e("log_tag", "Error Parsing Data " + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the progress dialog is hidden and nothing is shown to
                // the user.
                Log.i("My error",""+error);
                progressDialog.hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form body, so these values come from
                // the fields at send time.
                int id = session.getUserId();
                String landmark = landmarkInput.getText().toString() ;
                String buildingName = buildingNameInput.getText().toString() ;

                // Defining Post parameters in map
                Map<String,String> params = new HashMap<String,String>();
                params.put("action", "UpdateAddress");
                params.put("user_id",String.valueOf(id));
                params.put("address", buildingName + ", " + landmark);

                return params;
            }
        };
        // Adding request to request queue
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    private void loadAddress() {
        String address = session.getAddress();
        addressText.setText(address);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if(v == saveButton){

            EditText focusView = null ;

            String landmark = landmarkInput.getText().toString() ;

            // Only the length is checked, so text made of spaces counts as filled in. Building
            // name is checked first, so at most one field shows an error per tap, and the request
            // is sent only when both fields are non-empty.
            if(buildingNameInput.getText().length() == 0)
            {
                buildingNameInput.setError("Please enter building name");
                focusView = buildingNameInput;
            }
            else if(landmark.length() == 0)
            {
                landmarkInput.setError("Please enter Complete Address");
                focusView = landmarkInput;
            }
            else{

                saveAddress();
            }

            // Moves focus to the field that shows the error.
            if (focusView != null) {
                // focus the form field with the error
                focusView.requestFocus();
                return;
            }

        }
    }
}
