/*
 * A contact screen that prefills name, mobile and email from the saved session and lets the user
 * dial the shown phone number, write to the shown address, or send an enquiry. Submitting runs a
 * fixed chain: onClick checks the required fields and the network, showConfirmDialog asks for
 * confirmation, and sendEnquiry posts the form with Volley. The two dialog steps share the
 * DialogHelper that onCreateView creates, so sendEnquiry relies on the view having been created
 * first. Both the back arrow and the hardware back key pop the fragment back stack.
 */
package app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.NetworkUtils;
import com.fenvitia.freshlist.utils.UserPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ContactUsFragment extends Fragment implements View.OnClickListener{

    TextView titleView;
    TextView callText,emailText;
    ImageView backImage;
    EditText nameEdit,mobileEdit,emailEdit,messageEdit;
    Button submitButton;
    /**
     * Created in onCreateView; its full name, mobile and email fill the form once, when the view
     * is built.
     */
    UserPreferences session;
    /**
     * Shared by the "Sending Enquiry" progress dialog and the success message, and created in
     * onCreateView, so it must exist before sendEnquiry runs.
     */
    DialogHelper dialogs;

    /**
     * Posts the form and compares the reply as plain text. "success" opens a message dialog,
     * "exist" means the server already holds this enquiry, and any other body is shown as it is in
     * a long toast; a failed request is told in a long toast too. The "Sending Enquiry" dialog is
     * dismissed in both callbacks, and nothing more is shown once the screen has been left.
     */
    private void sendEnquiry(){

        dialogs.showMessageDialog("Sending Enquiry");
        StringRequest stringRequest = new StringRequest
                (
                        Request.Method.POST,
                        "https://api.grocery-app.example/app/apps_contact_enquiry.php",
                        new Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                dialogs.dismissMessageDialog();
                                if (getActivity() == null) {
                                    return;
                                }
                                if(response.equals("success")){
                                    dialogs.showCustomMessage("Success","Your Enquiry Send Success");
                                }
                                else if(response.equals("exist")){
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            "You have Already Send This Enquiry",
                                            Toast.LENGTH_LONG).show();
                                }
                                else{
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            response.toString(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.i("My error", ""+error);
                                dialogs.dismissMessageDialog();
                                if (getActivity() == null) {
                                    return;
                                }
                                Toast.makeText(getActivity().getApplicationContext(),
                                        "Enquiry Not Send, Please Try Again",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Runs when Volley builds the request body, so the date is the day the
                        // request is sent. It is day, month and four-digit year joined by hyphens,
                        // with day and month padded to two digits.
                        String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("date",currentDate );
                        // Field text is read at send time, so edits made while the confirm dialog
                        // was open are included. Email may be empty, since onClick does not check
                        // it.
                        params.put("name", nameEdit.getText().toString());
                        params.put("mobile", mobileEdit.getText().toString());
                        params.put("email", emailEdit.getText().toString());
                        params.put("message", messageEdit.getText().toString());
                        return params;
                    }
                };

        // Only queues the request and returns at once; the result arrives later in one of the two
        // listeners above.
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Builds a confirm dialog from a custom layout. Cancel, or a touch outside, closes it without
     * sending. Confirm closes it first and then calls sendEnquiry, so the confirm dialog is gone
     * before the progress dialog appears.
     */
    private void showConfirmDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The parent is null because the AlertDialog supplies its own container for the view set
        // on the builder.
        View dialogView = inflater.inflate(R.layout.dialog_for_confirm_message, null);
        builder.setView(dialogView);

        TextView titleTextView = (TextView) dialogView.findViewById(R.id.dialog_confirm_message_txt_title);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.dialog_confirm_message_txt_message);
        TextView cancelTextView = (TextView) dialogView.findViewById(R.id.dialog_confirm_message_txt_cancel);
        TextView confirmTextView = (TextView) dialogView.findViewById(R.id.dialog_confirm_message_txt_confirm);

        titleTextView.setText("Enquiry Confirm");
        messageTextView.setText("Confirm to Send Contac Enquiry");

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sendEnquiry();
            }
        });
        dialog.show();
    }

    @Override
    public void onResume(){
        super.onResume();

        // The root view has to be focusable and hold focus for the key listener below to receive
        // the back key. This runs again on every resume, so focus is taken back each time the
        // screen returns.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key is handled. Its down event returns false and is left
                // unconsumed; the release pops the back stack once and is consumed. Every other
                // key returns false.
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        session = new UserPreferences(getActivity());
        dialogs = new DialogHelper(getActivity());
        titleView = (TextView) rootView.findViewById(R.id.layout_back_bar_1_txt_title);
        backImage = (ImageView) rootView.findViewById(R.id.layout_back_bar_1_img_back);
        titleView.setText("Contact Us");

        callText = (TextView) rootView.findViewById(R.id.contact_us_txt_call_2);
        emailText = (TextView) rootView.findViewById(R.id.contact_us_txt_email);
        nameEdit = (EditText) rootView.findViewById(R.id.contact_us_edit_name);
        mobileEdit = (EditText) rootView.findViewById(R.id.contact_us_edit_mobile);
        emailEdit = (EditText) rootView.findViewById(R.id.contact_us_edit_email);
        messageEdit = (EditText) rootView.findViewById(R.id.contact_us_edit_message);
        submitButton = (Button) rootView.findViewById(R.id.contact_us_b_submit);

        // These are only starting values, and the user may change them before submitting.
        nameEdit.setText(session.getFullName());
        mobileEdit.setText(session.getMobile());
        emailEdit.setText(session.getEmail());

        backImage.setOnClickListener(this);
        callText.setOnClickListener(this);
        emailText.setOnClickListener(this);
        submitButton.setOnClickListener(this);


        return rootView;
    }


    @Override
    public void onClick(View view) {
        // The checks are separate ifs rather than else-ifs, but each field holds a different view,
        // so a click matches at most one branch.
        if(view==backImage){
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if(view==callText){
            Intent call = new Intent(Intent.ACTION_DIAL,
                    Uri.fromParts("tel", callText.getText().toString(), null));
            startActivity(call);
        }
        if(view==emailText){

            String emailString = emailText.getText().toString();
            Intent email = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL expects an array of recipients, here holding only the shown address. The
            // message/rfc822 type and the chooser let the user pick the mail app.
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailString});
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email, "Choose an Email client:"));
        }
        if(view==submitButton){
            View focusView;
            // The checks run in order: name, then mobile, then message. Only the first empty field
            // gets an error and focus, so one error shows at a time. A field holding only spaces
            // passes, because its length is not zero.
            if(nameEdit.getText().toString().length()==0){
                nameEdit.setError("Enter Your Name");
                focusView = nameEdit;
                focusView.requestFocus();
            }
            else if(mobileEdit.getText().toString().length()==0){
                mobileEdit.setError("Enter Mobile Number");
                focusView = mobileEdit;
                focusView.requestFocus();
            }
            else if(messageEdit.getText().toString().length()==0){
                messageEdit.setError("Enter Message");
                focusView = messageEdit;
                focusView.requestFocus();
            }
            else{
                // The network is checked here, before the confirm dialog, and not again when the
                // request is sent.
                if(NetworkUtils.isNetworkAvailable(getActivity()))
                    showConfirmDialog();
                else{
                    Toast.makeText(getActivity().getApplicationContext(),
                            "No Network Connection",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

}
