/*
 * A checkout step that shows the signed-in user's name, email, mobile and saved address from the
 * session. From here the user either goes to the delivery location screen to change the address,
 * or continues to the order summary. Continuing is blocked while the saved address is empty.
 * Otherwise the shown email and mobile, plus the "total_amount" this fragment was given, are
 * passed on. The back arrow and the back key pop the back stack.
 */
package app.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.UserPreferences;

public class DeliveryAddressFragment extends Fragment implements View.OnClickListener{

    TextView titleView;
    ImageView backImage;
    TextView changeAddressText;
    TextView userNameText,emailText,mobileText,addressText;
    Button continueButton;
    UserPreferences session;
    DialogHelper dialogs;

    /**
     * The bundle the caller supplied; only its "total_amount" is read, when the user continues.
     */
    Bundle arguments;

    /**
     * Called only from onCreateView. Because the next screens replace this fragment and are added
     * to the back stack, its view is built again on return, so an address changed on the location
     * screen shows up then.
     */
    private void populateFields(){
        String fullName = session.getFullName();
        String email = session.getEmail();
        String mobile = session.getMobile();
        String address= session.getAddress();

        userNameText.setText(fullName);
        emailText.setText(email);
        mobileText.setText(mobile);
        addressText.setText(address);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_delivery_address, container, false);
        arguments = getArguments();
        session = new UserPreferences(getActivity());
        dialogs = new DialogHelper(getActivity());

        backImage = (ImageView) rootView.findViewById(R.id.layout_back_bar_1_img_back);

        titleView = (TextView) rootView.findViewById(R.id.layout_back_bar_1_txt_title);
        titleView.setText("Delivery Address");

        changeAddressText = (TextView) rootView.findViewById(R.id.delivery_address_txt_change_address);
        userNameText = (TextView) rootView.findViewById(R.id.delivery_address_txt_user_name);
        emailText = (TextView) rootView.findViewById(R.id.delivery_address_txt_email);
        mobileText = (TextView) rootView.findViewById(R.id.delivery_address_txt_mobile);
        addressText = (TextView) rootView.findViewById(R.id.delivery_address_txt_address);
        continueButton = (Button) rootView.findViewById(R.id.delivery_address_b_continue);


        backImage.setOnClickListener(this);
        changeAddressText.setOnClickListener(this);

        continueButton.setOnClickListener(this);
        // Focus must be on the root view for the key listener to see the back key. Only the
        // release of back pops; its down event and other keys are not consumed.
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

        populateFields();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(view==backImage){
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if(view==changeAddressText){
            DeliveryLocationFragment deliveryLocationFragment = new DeliveryLocationFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            // The back stack entry lets the back key return here from the location screen, and
            // that rebuilds this view with the new address.
            ft.replace(R.id.fragment_container, deliveryLocationFragment, "KEY");
            ft.addToBackStack("DeliveryAddress");
            ft.commit();
        }

        if(view==continueButton){
            // An empty saved address shows a warning and nothing is passed on. LoginFragment saves
            // the server's address only when it is longer than ten characters, so the saved
            // address can still be empty after a login.
            if(session.getAddress().equals("")){
                dialogs.showCustomMessage("Warning!","Please Select Delivery Address");
            }
            else{
                Bundle bundle = new Bundle();
                // Email and mobile come from the shown text, which populateFields filled from the
                // session. getInt gives 0 if the caller's bundle has no "total_amount".
                bundle.putString("email",emailText.getText().toString());
                bundle.putString("mobile",mobileText.getText().toString());
                bundle.putInt("total_amount",arguments.getInt("total_amount"));

                OrderSummaryFragment orderSummaryFragment = new OrderSummaryFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // The arguments are attached before commit, so OrderSummaryFragment can read them
                // once it is created.
                orderSummaryFragment.setArguments(bundle);
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

                ft.replace(R.id.fragment_container, orderSummaryFragment, "KEY");
                ft.addToBackStack("DeliveryAddress");
                ft.commit();
            }
        }
    }
}
