/*
 * Shows a grid menu of account and app actions and sends each tap to a screen swap, an outside
 * activity, a share sheet, a language dialog or a logout. onCreateView fills the parallel title
 * and icon lists, binds them to the grid, and wires the system back key, the back image and item
 * taps. Each tap is matched by the title resource stored at the tapped position, so both lists
 * must stay in the same order. Account screens check the session first and send guests to the
 * login screen instead. Confirming a language stores it in the session, finishes the hosting
 * activity and starts the splash activity.
 */
package com.fenvitia.freshlist.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.ExpandableHeightGridView;
import com.fenvitia.freshlist.utils.UserPreferences;
import app.adapter.ProfileGridAdapter;
import app.fragment.AboutUsFragment;
import app.fragment.ContactUsFragment;
import app.fragment.LoginFragment;
import app.fragment.NotificationFragment;
import app.fragment.OrderListFragment;
import app.fragment.WishListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener, but onClick reacts only to the back image; grid taps use
 * a separate listener.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    //Flag Variable For getting Session
    UserPreferences session;
    TextView titleView;
    ImageView backButton;
    /**
     * Holds the screen created by the latest item tap just before it is passed to replaceFragment.
     */
    Fragment selectedFragment = null;
    /**
     * Set to the stored language when the language dialog opens, then to each language checked in it.
     */
    String selectedLanguage = "";

    /* Adapter Variable */
    ProfileGridAdapter adapter;
    /**
     * Parallel lists: the title resource id at a position decides the action on tap, and the icon
     * id at the same position is drawn for it.
     */
    List<Integer> menuTitles, menuIcons;
    ExpandableHeightGridView profileGrid;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        // The session must exist before buildMenuItems runs, because that method reads the login
        // state to decide whether the last two entries are added.
        session = new UserPreferences(getActivity());
        titleView = (TextView) v.findViewById(R.id.layout_back_bar_1_txt_title);
        backButton = (ImageView) v.findViewById(R.id.layout_back_bar_1_img_back);
        titleView.setText("Profile");
        // Runs before the adapter is built so the adapter receives filled lists.
        buildMenuItems();
        adapter = new ProfileGridAdapter(getActivity(), menuTitles, menuIcons);
        profileGrid = (ExpandableHeightGridView) v.findViewById(R.id.profile_gridview_list);

        //Set Adapter to Grid View
        profileGrid.setAdapter(adapter);
        profileGrid.setExpanded(true);
        //Handle system back button
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one press pops one back stack entry instead
                // of reacting to both down and up.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    // Returning true consumes the back key so the activity does not handle it a
                    // second time.
                    return true;
                }
                return false;
            }
        });
        // Register click listeners for back button and grid view
        backButton.setOnClickListener(this);
        registerItemClickListener();
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    // Set Grid onItemClick Listener
    private void registerItemClickListener() {
        profileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each check compares the title id at the tapped position. A guest has eight
                // entries, so the notification and logout checks cannot match. For example,
                // position 2 holds the orders title, which opens the order list when logged in and
                // the login screen otherwise.
                if (menuTitles.get(position) == R.string.str_profile_list_lbl_my_profile) {
                    if (session.isLoggedIn()) {
                        // Replace Fragment to User Profile
                        selectedFragment = new app.fragment.ProfileFragment();
                        replaceFragment(selectedFragment);
                    }else {
                        openLoginFragment();
                    }
                }
                if (menuTitles.get(position) == R.string.str_profile_list_lbl_my_wishlist) {
                    if (session.isLoggedIn()) {
                        // Replace Fragment to Wishlist List
                        selectedFragment = new WishListFragment();
                        replaceFragment(selectedFragment);
                    }else {
                        openLoginFragment();
                    }
                }
                if (menuTitles.get(position) == R.string.str_profile_list_lbl_my_orders) {

                    if (session.isLoggedIn()) {
                        // Replace Fragment to Order List
                        selectedFragment = new OrderListFragment();
                        replaceFragment(selectedFragment);
                    }else {
                        openLoginFragment();
                    }
                }
                if (menuTitles.get(position) == R.string.str_profile_list_lbl_about_us) {

                    // Replace Fragment to About Us
                    selectedFragment = new AboutUsFragment();
                    replaceFragment(selectedFragment);
                }
                if (menuTitles.get(position) == R.string.str_profile_list_lbl_contact_us) {

                    // Replace Fragment to Contact Us
                    selectedFragment = new ContactUsFragment();
                    replaceFragment(selectedFragment);
                }
                if (menuTitles.get(position) == R.string.str_profile_list_lbl_rate_app) {
                    // Rate App To Play Store
                    try {
                        // The app's own package name is used as the store page id in both store
                        // URIs below.
                        String appName = getActivity().getPackageName();
                        try {
                            // The market URI needs an app that can open it. If none exists,
                            // ActivityNotFoundException is caught and the same page is opened
                            // through a web URI.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=" + appName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                        }

                    } catch (Exception e) {
                        // TODO: handle exception
                    }
                }
                if (menuTitles.get(position) == R.string.str_profile_list_lbl_change_language) {
                    // Show dialog to change application language
                    showLanguageDialog();
                }
                if (menuTitles.get(position) == R.string.str_profile_list_lbl_share_app) {
                    // The shared link is built from the package name, so it points at this app's
                    // store page.
                    String urlString = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, "Cleaned Vegetables & Fruits (Pune). Buy fresh vegetables online at Green Basket App. \n" + urlString);
                        intent.setType("text/plain");
                        // The chooser lets the user pick which app receives the plain-text
                        // message.
                        startActivity(Intent.createChooser(intent, "Share App Using"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (menuTitles.get(position) == R.string.str_profile_list_lbl_notification) {

                    // Replace Fragment to Notification
                    selectedFragment = new NotificationFragment();
                    replaceFragment(selectedFragment);
                }
                if (menuTitles.get(position) == R.string.str_profile_list_lbl_logout) {
                    // After the session is cleared, this screen is popped. The menu is rebuilt
                    // without the notification and logout entries the next time this fragment's
                    // view is created.
                    session.logout();
                    Toast.makeText(getActivity().getApplicationContext(), "LogOut Success", Toast.LENGTH_LONG).show();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });}

    //Dialog To Change Language
    private void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the dialog supplies the container once the view is set
        // on the builder.
        View alertLayout = inflater.inflate(R.layout.dialog_for_select_language, null);
        builder.setCancelable(true);
        builder.setView(alertLayout);
        RadioGroup rdoGroup = (RadioGroup) alertLayout.findViewById(R.id.dialog_select_language_radioGroup);
        RadioButton eng = (RadioButton) alertLayout.findViewById(R.id.dialog_select_language_rdo_english);
        RadioButton hindi = (RadioButton) alertLayout.findViewById(R.id.dialog_select_language_rdo_hindi);
        RadioButton marathi = (RadioButton) alertLayout.findViewById(R.id.dialog_select_language_rdo_marathi);
        TextView cancel = (TextView) alertLayout.findViewById(R.id.dialog_select_language_txt_cancel);
        TextView select = (TextView) alertLayout.findViewById(R.id.dialog_select_language_txt_select);

        // Create Dialog Box Instance
        final AlertDialog dialog = builder.create();
        // Set Dialog Down To Up Animation
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The exit animation style is written into the dialog window's layout parameters before
        // the dialog is shown.
        wlp.windowAnimations = R.style.CustomAnimations_down_up_exit;
        // Set RadioButton will selected according to language
        selectedLanguage = session.getLanguage();
        // Checks the stored code against en, hi and mr. Any other code leaves no button checked,
        // but selectedLanguage still holds that code, so pressing Select stores it unchanged.
        if (session.getLanguage().equalsIgnoreCase("en")) {
            eng.setChecked(true);
        } else {
            if (session.getLanguage().equalsIgnoreCase("hi")) {
                hindi.setChecked(true);
            } else {
                if (session.getLanguage().equalsIgnoreCase("mr")) {
                    marathi.setChecked(true);
                }
            }
        }
        // Get Selected Language
        rdoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Buttons are told apart by their tag text, not their ids. The tags English, Hindi
                // and Marathi map to en, hi and mr.
                RadioButton radioLanguage = group.findViewById(checkedId);
                if (radioLanguage.getTag().equals("English")) {
                    selectedLanguage = "en";
                }
                if (radioLanguage.getTag().equals("Hindi")) {
                    selectedLanguage = "hi";
                }
                if (radioLanguage.getTag().equals("Marathi")) {
                    selectedLanguage = "mr";
                }
            }
        });
        // Cancel Button Click To Call
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves the session untouched, so any button checked in the dialog is
                // discarded.
                dialog.cancel();
            }
        });
        // Select Button Click to set Language
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores whatever selectedLanguage holds at this moment, the stored language or
                // the last button the user checked.
                session.setLanguage(selectedLanguage);
                dialog.cancel();
                // The restart comes after the language is stored so the app starts again with the
                // new setting.
                restartApp();

            }
        });
        // Show Dialog
        dialog.show();
    }

    // Restart Application According to Language
    private void restartApp() {
        getActivity().getIntent();
        // The hosting activity is finished and the splash activity is started, so the app comes
        // back up from its entry screen.
        getActivity().finish();
        startActivity(new Intent(getActivity(), Splash.class));

    }

    // Add Menu item to Array List
    private void buildMenuItems() {
        // Both lists are created fresh on every call, so rebuilding the view never duplicates
        // entries.
        menuTitles = new ArrayList<>();
        menuTitles.add(R.string.str_profile_list_lbl_my_profile);
        menuTitles.add(R.string.str_profile_list_lbl_my_wishlist);
        menuTitles.add(R.string.str_profile_list_lbl_my_orders);
        menuTitles.add(R.string.str_profile_list_lbl_about_us);
        menuTitles.add(R.string.str_profile_list_lbl_contact_us);
        menuTitles.add(R.string.str_profile_list_lbl_rate_app);
        menuTitles.add(R.string.str_profile_list_lbl_change_language);
        menuTitles.add(R.string.str_profile_list_lbl_share_app);

        menuIcons = new ArrayList<>();
        menuIcons.add(R.mipmap.my_profile);
        menuIcons.add(R.mipmap.my_wishlist);
        menuIcons.add(R.mipmap.my_orders);
        menuIcons.add(R.mipmap.about_us);
        menuIcons.add(R.mipmap.contact_us);
        menuIcons.add(R.mipmap.rating_app);
        menuIcons.add(R.mipmap.change_language);
        menuIcons.add(R.mipmap.share_app_icon);

        // Logged-in users get two extra entries appended after the shared eight, ten in all. Title
        // and icon are added in pairs to keep positions aligned.
        if (session.isLoggedIn()) {
            menuTitles.add(R.string.str_profile_list_lbl_notification);

            menuIcons.add(R.mipmap.notification_icon);

            menuTitles.add(R.string.str_profile_list_lbl_logout);

            menuIcons.add(R.mipmap.logout_icon);
        }

    }

    //Replace Profile to Other Fragment
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Four animations are set: the first pair plays on the forward replace, and the second
        // pair plays in reverse when the entry is popped.
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
        // The new screen takes over the activity's container, replacing this fragment.
        transaction.replace(R.id.fragment_container, fragment, "KEY");
        // Adding the replace to the back stack lets the back key or back image pop it and return
        // to this menu.
        transaction.addToBackStack("Profile");
        transaction.commit();
    }



    private void openLoginFragment(){
        //To open login fragment when user is not login

        LoginFragment loginFragment = new LoginFragment();
        FragmentTransaction transaction  = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right,R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
        // Uses the same container and animations as replaceFragment, so the login screen slides in
        // like any other menu target.
        transaction.replace(R.id.fragment_container,loginFragment,"KEY");
        // The back stack entry is named differently from replaceFragment's entry, but popping it
        // still brings back this menu.
        transaction.addToBackStack("Home");
        transaction.commit();
    }

}
