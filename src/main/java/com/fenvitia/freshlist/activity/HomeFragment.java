/*
 * Runs the home screen. When the view is created it binds the toolbar, search field, section
 * headers and lists, then sends Volley POST requests for new launches, products and slider
 * banners. Each JSON array reply fills a fresh list and adapter, and the banner reply also starts
 * a Timer that pages the slider until onDestroyView cancels it. Add-to-cart taps from either
 * adapter pass login, delivery address and stock checks, then open a weight or quantity dialog
 * whose choice is posted by addProductToCart. Other taps replace the fragment container with
 * another screen and add that change to the back stack under "Home".
 */
package com.fenvitia.freshlist.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapter.HomeProductAdapter;
import app.adapter.HomeSliderAdapter;
import app.adapter.NewLaunchAdapter;
import app.fragment.DeliveryLocationFragment;
import app.fragment.LoginFragment;
import app.fragment.NotificationFragment;
import app.fragment.ProductDetailFragment;
import app.fragment.ProductListFragment;
import app.fragment.SearchProductFragment;
import app.model.Banner;
import app.model.Product;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ExpandableHeightListView;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.NetworkUtils;
import com.fenvitia.freshlist.utils.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class HomeFragment extends Fragment implements View.OnClickListener, NewLaunchAdapter.ItemClickListener, NewLaunchAdapter.AddToCartListener, HomeProductAdapter.ItemClickListener, HomeProductAdapter.AddToCartListener {

    /**
     * The layout inflated in onCreateView; every view field below is looked up in it.
     */
    private View rootView;
    /**
     * Opens and closes the loading and message dialogs around the requests, and shows the
     * out-of-stock warning.
     */
    private DialogHelper progressHelper;
    /**
     * Read by the add-to-cart callbacks and the notification button for the login state, the saved
     * address and the user id.
     */
    private UserPreferences sessionManager;
    private ImageView notificationButton;
    private ImageView phoneCallButton;
    private TextView toolbarTitle;

    private TextView searchText;
    private LinearLayout newLaunchesLayout;
    private LinearLayout latestOfferLayout;

    private ViewPager bannerPager;
    /**
     * Set from each banner reply that parses in full; the slider adapter is built on this list.
     */
    private List<Banner> bannerList;
    private HomeSliderAdapter bannerAdapter;

    private GridView newLaunchGrid;
    private NewLaunchAdapter newLaunchAdapter;
    /**
     * Each loadNewLaunches call makes a new list and adapter, so onItemClick2 and onAddToCart2
     * index the list the grid currently shows.
     */
    private List<Product> newLaunchList;

    private ExpandableHeightListView productListView;
    private HomeProductAdapter productAdapter;
    /**
     * Paired with productList the same way, through loadAllProducts, onItemClick and onAddToCart.
     */
    private List<Product> productList;

    private TextView viewAllNewLaunchesText;
    private Button viewAllProductsButton;

    /**
     * Static, so every instance of this fragment shares it and it keeps its value when the view is
     * rebuilt. A new slider resumes from the old page. With an old index of 4 and 3 banners, the
     * first tick finds 4 >= 2 and goes to page 0.
     */
    private static int bannerIndex = 0;

    /** Advances the banners while the view is shown. */
    private Timer swipeTimer;

    /**
     * The framework needs a public no-argument constructor to re-create a fragment; all setup
     * happens in onCreateView.
     */
    public HomeFragment() {

    }

    /**
     * Posts one cart line for the user and reports the server's reply as a toast. Only the select
     * buttons of the two quantity dialogs call it. The weight dialog passes the tags of its two
     * checked groups, and the quantity dialog passes a count and "0".
     */
    private void addProductToCart(final String user_id, final String product_id
            , final String item_name, final String item_image
            , final String label_rate, final String item_price
            , final String item_qty, final String qty_gm) {
        // The dialog opened here is closed in both the success listener and the error listener.
        progressHelper.showMessageDialog("Updating Cart Product..");
        StringRequest addToCartRequest = new StringRequest(Request.Method.POST, "https://www.grocery-shop.example/shop/app/add_product_my_cart.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is closed before the detach check, so a reply that comes late still
                // removes it.
                progressHelper.dismissMessageDialog();
                // A reply that arrives after the fragment has left its activity gets no toast,
                // because the toast needs the activity's context.
                if (getActivity() == null) {
                    return;
                }

                // The body is matched exactly. "insert" and "update" give success toasts and
                // "error" gives the failure toast. Any other text, an empty body included, is
                // shown as it is.
                if (response.equals("insert")) {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Add Cart Success", Toast.LENGTH_LONG);
                    toast.show();
                } else if (response.equals("update")) {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Update Cart Success", Toast.LENGTH_LONG);
                    toast.show();
                } else if (response.equals("error")) {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Error in Add Cart Item", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), response.toString(), Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress dialog is closed and the user is told the item
                // was not added.
                Log.i("My error", error + "");
                progressHelper.dismissMessageDialog();
                if (getActivity() == null) {
                    return;
                }
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Error in Add Cart Item", Toast.LENGTH_LONG);
                toast.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form-encoded POST body. The first quantity goes
                // under "item_quantity" and the second under "quantity_gm". item_price is the unit
                // price string passed in, not a computed total.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("product_id", product_id);
                params.put("item_name", item_name);
                params.put("item_image", item_image);
                params.put("label_rate", label_rate);
                params.put("item_price", item_price);
                params.put("item_quantity", item_qty);
                params.put("quantity_gm", qty_gm);
                return params;
            }
        };
        // Queued on the shared queue that ImageCacheManager holds. Volley runs the listeners on
        // the main thread, so they can work with dialogs and toasts directly.
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(addToCartRequest);

    }

    /**
     * Builds a Product from one array element. getString and getInt throw JSONException when a key
     * is missing. getInt also accepts a numeric string, so "old_price": "45" becomes 45. Any
     * exception ends the caller's whole loop.
     */
    private Product parseProduct(JSONObject json) throws JSONException {
        int productId = json.getInt("item_id");
        String productName = json.getString("item_name");
        String productImage = json.getString("item_image");
        String productLabelRate = json.getString("label_rate");
        int productOldPrice = json.getInt("old_price");
        int productNewPrice = json.getInt("new_price");
        String stockStatus = json.getString("stock_status");

        return new Product(productId,productName, productImage, productLabelRate, productOldPrice, productNewPrice, stockStatus);

    }

    /**
     * Reads the same seven keys as parseProduct, for the new-launch grid; a missing key throws the
     * same way.
     */
    private Product parseNewLaunch(JSONObject json) throws JSONException {
        int productId = json.getInt("item_id");
        String productName = json.getString("item_name");
        String productImage = json.getString("item_image");
        String productLabelRate = json.getString("label_rate");
        int productOldPrice = json.getInt("old_price");
        int productNewPrice = json.getInt("new_price");
        String stockStatus = json.getString("stock_status");

        return new Product(productId,productName, productImage, productLabelRate, productOldPrice, productNewPrice, stockStatus);

    }

    /**
     * Fetches the product list by posting action "AllProduct". The list and adapter are made
     * before the request goes out, so productList is non-null once this has run. It stays empty
     * until a good reply arrives.
     */
    private void loadAllProducts() {
        productList = new ArrayList<>();
        productAdapter = new HomeProductAdapter(getActivity(), productList);
        productAdapter.setItemClickListener(this);
        productAdapter.setAddToCartListener(this);
        StringRequest productRequest = new StringRequest(Request.Method.POST, "https://www.grocery-shop.example/shop/app/limit_food_product_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                // An empty body counts as no data. A body that is not a JSON array throws in the
                // parser and is only logged.
                if (response.equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Not Data Found", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONArray rootArray = new JSONArray(response);
                        // Elements are added in server order. If element 3 lacks a key, elements 1
                        // and 2 are already in the list, but the jump to the catch skips
                        // setAdapter and the list view shows nothing.
                        for (int i = 0; i < rootArray.length(); i++) {

                            JSONObject json = rootArray.getJSONObject(i);

                            Product product = parseProduct(json);

                            productList.add(product);
                        }

                        // The adapter is attached only after the loop finishes, and is then
                        // notified.
                        productListView.setAdapter(productAdapter);
                        productAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        Log.e("log_tag", "Error Parsing Data " + e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged; there is no toast and the list stays empty.
                Log.i("My error", error + "");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "AllProduct");
                return params;
            }
        };
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(productRequest);
    }

    /**
     * Uses the same endpoint as loadAllProducts with action "NewLaunches". It is the only load
     * that opens the loading dialog, and both of its listeners close it.
     */
    private void loadNewLaunches() {
        progressHelper.showLoadingDialog();
        newLaunchList = new ArrayList<>();
        newLaunchAdapter = new NewLaunchAdapter(getActivity(), newLaunchList);
        newLaunchAdapter.setItemClickListener(this);
        newLaunchAdapter.setAddToCartListener(this);
        StringRequest newLaunchRequest = new StringRequest(Request.Method.POST, "https://www.grocery-shop.example/shop/app/limit_food_product_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Any exception from closing the dialog is logged and swallowed, so the reply
                    // is still parsed.
                    progressHelper.dismissLoadingDialog();
                } catch (Exception ex) {
                    Log.d("Error:", ex.toString());
                }

                if (getActivity() == null) {
                    return;
                }

                if (response.equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Not Data Found", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONArray rootArray = new JSONArray(response);
                        for (int i = 0; i < rootArray.length(); i++) {

                            JSONObject json = rootArray.getJSONObject(i);

                            Product newLaunch = parseNewLaunch(json);

                            newLaunchList.add(newLaunch);
                        }

                        // The column count is set to the item count, so all items sit in one row.
                        // With 5 items the grid gets 5 columns of one cell each.
                        newLaunchGrid.setAdapter(newLaunchAdapter);
                        newLaunchGrid.setNumColumns(newLaunchAdapter.getCount());
                        newLaunchAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        Log.e("log_tag", "Error Parsing Data " + e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("My error", error + "");
                progressHelper.dismissLoadingDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "NewLaunches");
                return params;
            }
        };
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(newLaunchRequest);
    }

    /**
     * Fetches banners with action "Banner". On success it installs the slider adapter and starts
     * the auto-advance timer. It runs even when onCreateView found no network; in that case its
     * error listener only logs.
     */
    private void loadBanners() {
        StringRequest bannerRequest = new StringRequest(Request.Method.POST, "https://www.grocery-shop.example/shop/app/slider_banner_list.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A view already gone gets no slider: its timer could never be cancelled.
                if (getView() == null) {
                    return;
                }

                // This local list hides the field. It becomes the field only after the whole array
                // has parsed, so a bad element leaves the current banners and timer as they were.
                List<Banner> bannerList = new ArrayList<>();

                if (response.equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Not Data Found", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONArray rootArray = new JSONArray(response);
                        for (int i = 0; i < rootArray.length(); i++) {

                            JSONObject json = rootArray.getJSONObject(i);

                            int id = json.getInt("id");
                            // image_url is relative, so a fixed site root is put in front of it to
                            // make the full image address.
                            String image = "https://www.grocery-shop.example/shop/" + json.getString("image_url");
                            String title = json.getString("title");
                            Banner banner = new Banner();
                            banner.setId(id);
                            banner.setImageUrl(image);
                            banner.setTitle(title);

                            bannerList.add(banner);
                        }
                        // HomeFragment.this is needed here because the local name hides the field.
                        HomeFragment.this.bannerList = bannerList;
                        bannerAdapter = new HomeSliderAdapter(getActivity(), HomeFragment.this.bannerList);
                        bannerPager.setAdapter(bannerAdapter);

                        // advance the banner slider every 4 seconds, wrapping back to the first page
                        final Handler handler = new Handler();
                        // Update reads bannerAdapter and bannerPager when it runs, not when it is
                        // made, so it always pages the adapter that is current at that moment.
                        final Runnable Update = new Runnable() {
                            public void run() {
                                // Runs on the main thread through the handler. The counter wraps
                                // to 0 after the last page, so with 3 banners the pages requested
                                // go 1, 2, 0, 1 and so on.
                                if (bannerIndex >= bannerAdapter.getCount() - 1) {
                                    bannerIndex = 0;
                                } else {
                                    bannerIndex++;
                                }
                                bannerPager.setCurrentItem(bannerIndex, true);
                            }
                        };
                        // A view shown again before its first answer gets both answers: the
                        // second slider replaces the first, or the first would never be cancelled.
                        if (swipeTimer != null) {
                            swipeTimer.cancel();
                        }
                        swipeTimer = new Timer();

                        // The TimerTask runs on the Timer's own thread. It only posts Update to
                        // the handler created in this main-thread callback, so the pager is never
                        // touched off the main thread.
                        swipeTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                handler.post(Update);
                            }
                        }, 4000, 4000);

                    } catch (Exception e) {
                        Log.e("log_tag", "Error Parsing Data " + e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("My error", error + "");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "Banner");
                return params;
            }
        };
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(bannerRequest);
    }

    /**
     * Builds a custom alert with the given message. Cancel or a touch outside just closes it; the
     * login button closes it and opens the login screen. It is used for add-to-cart and
     * notification taps made while logged out.
     */
    private void showLoginDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        Button cancelButton;
        Button loginButton;
        TextView messageText;
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialoglayout = inflater.inflate(R.layout.dialog_for_login_notify, null);

        dialog.setView(dialoglayout);
        messageText = (TextView) dialoglayout.findViewById(R.id.dialog_login_notify_txt_message);
        cancelButton = (Button) dialoglayout.findViewById(R.id.dialog_login_notify_b_cancel);
        loginButton = (Button) dialoglayout.findViewById(R.id.dialog_login_notify_b_login);

        final Dialog realDialog = dialog.create();
        realDialog.setCanceledOnTouchOutside(true);

        messageText.setText(message);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                realDialog.dismiss();

            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the transaction, so it does not stay over the new
                // screen.
                realDialog.dismiss();
                LoginFragment loginFragment = new LoginFragment();

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The four animations are enter and exit, then the pop enter and pop exit that
                // play when Back undoes this change.
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right);
                fragmentTransaction.replace(R.id.fragment_container, loginFragment, "KEY");
                // Adding the change under "Home" lets Back return to this fragment. Every screen
                // change in this class does the same, and uses the tag "KEY".
                fragmentTransaction.addToBackStack("Home");
                fragmentTransaction.commit();
            }
        });

        realDialog.show();
    }

    /**
     * Shows a dialog with no title whose call button opens the dialer filled with the number from
     * a string resource.
     */
    private void showPhoneCallDialog() {
        final Dialog myDialog = new Dialog(getActivity());
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        myDialog.setCancelable(true);
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.setContentView(R.layout.dialog_for_notify_phone_call);
        // A transparent window background leaves only the layout's own shape visible.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button cancel = (Button) myDialog.findViewById(R.id.dialog_notify_phone_call_b_cancel);
        Button call = (Button) myDialog.findViewById(R.id.dialog_notify_phone_call_b_call);

        //---opening animation-----
        myDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations;

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        call.setOnClickListener(new View.OnClickListener() {


            @Override

            public void onClick(View v) {

                myDialog.dismiss();


                try {
                    String dial = getActivity().getString(R.string.str_contact_us_edit_contact_number);


                    // ACTION_DIAL only fills in the dialer; the user still places the call, so no
                    // call permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", dial, null));


                    startActivity(callIntent);

                } catch (Exception e) {
                    // Any failure, such as a device with no dialer, is shown as the exception text
                    // instead of crashing the screen.
                    Toast.makeText(getActivity().getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();


                }
            }
        });
        myDialog.show();

    }

    /**
     * Asks for an amount for items rated "weight", using two radio groups; at least one of them
     * must be checked. The tags of the checked buttons, not their labels, become the two quantity
     * strings that addProductToCart sends.
     */
    private void showWeightDialog(final String user_id, final String product_id
            , final String item_name, final String item_image
            , final String label_rate, final String item_price) {

        RadioGroup radioGroup1 = null;
        RadioGroup radioGroup2 = null;
        TextView cancel_tv;
        TextView select_tv;

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());


        final LayoutInflater inflater = getActivity().getLayoutInflater();


        final View dialogLayout = inflater.inflate(R.layout.dialog_for_weight_add_mycart, null);


        dialog.setView(dialogLayout);

        radioGroup1 = (RadioGroup) dialogLayout.findViewById(R.id.dialog_weight_add_mycart_radioGroup1);
        radioGroup2 = (RadioGroup) dialogLayout.findViewById(R.id.dialog_weight_add_mycart_radioGroup2);
        cancel_tv = (TextView) dialogLayout.findViewById(R.id.dialog_weight_add_mycart_txt_cancel);
        select_tv = (TextView) dialogLayout.findViewById(R.id.dialog_weight_add_mycart_txt_select);

        final Dialog weightDialog = dialog.create();

        //---opening animation-----
        weightDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;

        weightDialog.setCanceledOnTouchOutside(true);

        final RadioGroup finalRadioGroup1 = radioGroup1;
        final RadioGroup finalRadioGroup2 = radioGroup2;
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                weightDialog.cancel();
            }
        });

        select_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCheckedRadioButtonId returns -1 when nothing in a group is checked. The
                // dialog stays open with a hint until either group has a choice.
                if (finalRadioGroup1.getCheckedRadioButtonId() == -1
                        && finalRadioGroup2.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please Select Weight", Toast.LENGTH_LONG).show();
                } else {

                    weightDialog.dismiss();
                    // get selected radio button from radioGroup
                    int selectedId1 = finalRadioGroup1.getCheckedRadioButtonId();
                    // Looking up -1 finds nothing, so a group left unchecked gives null here. The
                    // branches below read a button only for a group whose id is positive.
                    RadioButton radioKgButton = (RadioButton) dialogLayout.findViewById(selectedId1);

                    int selectedId2 = finalRadioGroup2.getCheckedRadioButtonId();
                    RadioButton radioGmButton = (RadioButton) dialogLayout.findViewById(selectedId2);


                    String qtyKg = "0";
                    String qtyGm = "0";
                    // Example: with only the second group checked, qtyKg is "0" and qtyGm is that
                    // button's tag. With both checked, both tags are sent.
                    if (finalRadioGroup1.getCheckedRadioButtonId() > 0
                            && finalRadioGroup2.getCheckedRadioButtonId() > 0) {
                        qtyKg = radioKgButton.getTag().toString();
                        qtyGm = radioGmButton.getTag().toString();
                    } else if (finalRadioGroup1.getCheckedRadioButtonId() > 0) {
                        qtyKg = radioKgButton.getTag().toString();
                        qtyGm = "0";

                    } else if (finalRadioGroup2.getCheckedRadioButtonId() > 0) {

                        qtyKg = "0";
                        qtyGm = radioGmButton.getTag().toString();

                    } else {
                        qtyKg = "0";
                        qtyGm = "0";
                    }
                    addProductToCart(user_id, product_id
                            , item_name, item_image
                            , label_rate, item_price
                            , qtyKg, qtyGm);
                }
            }
        });
        weightDialog.show();
    }

    /**
     * Follows the same flow as showWeightDialog for items that are not rated "weight". It uses a
     * single radio group and a title that names label_rate.
     */
    public void showQuantityDialog(final String user_id, final String product_id
            , final String item_name, final String item_image
            , final String label_rate, final String item_price) {

        RadioGroup radioGroup = null;
        TextView cancel_tv;
        TextView select_tv;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());


        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.dialog_for_quantity_add_mycart, null);
        dialog.setView(dialoglayout);

        TextView title =(TextView) dialoglayout.findViewById(R.id.dialog_quantity_add_mycart_txt_title);
        title.setText("Select Quantity in "+label_rate);
        radioGroup = (RadioGroup) dialoglayout.findViewById(R.id.dialog_quantity_add_mycart_radioGroup1);
        cancel_tv = (TextView) dialoglayout.findViewById(R.id.dialog_quantity_add_mycart_txt_cancel);
        select_tv = (TextView) dialoglayout.findViewById(R.id.dialog_quantity_add_mycart_txt_select);

        final Dialog quantityDialog = dialog.create();

        quantityDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;
        quantityDialog.setCanceledOnTouchOutside(true);

        final RadioGroup finalRadioGroup = radioGroup;
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                quantityDialog.cancel();
            }
        });

        select_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // -1 means no button is checked, so the dialog stays open until one is.
                if (finalRadioGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please Select Quantity", Toast.LENGTH_LONG).show();
                } else {

                    quantityDialog.dismiss();
                    // get selected radio button from radioGroup
                    int selectedId1 = finalRadioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) dialoglayout.findViewById(selectedId1);
                    // The tag must parse as an int, or NumberFormatException is thrown. Parsing
                    // and then formatting normalises it, so a tag of "03" is sent as "3".
                    int quantity = Integer.parseInt(radioButton.getTag().toString());
                    String qty = String.valueOf(quantity);
                    // This path always sends "0" as the second quantity.
                    addProductToCart(user_id, product_id
                            , item_name, item_image
                            , label_rate, item_price
                            , qty,"0");
                }
            }
        });
        quantityDialog.show();
    }
    /**
     * Opens the detail screen for productList entry position. Only the numeric id travels in the
     * arguments, under "product_id".
     */
    @Override
    public void onItemClick(int position, int productId) {
        Product info = productList.get(position);

        Bundle bundle = new Bundle();
        bundle.putInt("product_id", info.getId());

        Fragment fr = new ProductDetailFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fr.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
        // Replace removes whatever is in the container and puts the detail screen there.
        fragmentTransaction.replace(R.id.fragment_container, fr, "KEY");
        fragmentTransaction.addToBackStack("Home");

        fragmentTransaction.commit();

    }

    /**
     * Add-to-cart callback from the new-launch grid; position indexes newLaunchList.
     */
    @Override
    public void onAddToCart2(int position, int productId) {
        // position must be a valid index into the current newLaunchList, or get throws
        // IndexOutOfBoundsException.
        Product info = newLaunchList.get(position);

        // The checks run in this order and stop at the first match: logged out, empty saved
        // address, "out_stock", then the label rate chooses the dialog. A logged-in user with an
        // address and an in-stock item rated "weight" sees the weight dialog.
        if(!sessionManager.isLoggedIn()){
            showLoginDialog("You Need To Login In. \n To add item into AddCart.");
        } else if(sessionManager.getAddress().equals("")){
            // With no saved address the user is sent to choose a delivery location, and the item
            // is not added.
            DeliveryLocationFragment fr = new DeliveryLocationFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right);
            fragmentTransaction.replace(R.id.fragment_container, fr, "KEY");
            fragmentTransaction.addToBackStack("Home");
            fragmentTransaction.commit();
        } else if(info.getStockStatus().equals("out_stock")){
            progressHelper.showWarningMessage("Out of Stock","This Item Currently Out of Stock");
        } else if(info.getLabelRate().equals("weight")){
            // The user id and the new price are turned into strings because addProductToCart sends
            // every field as text.
            showWeightDialog(String.valueOf(sessionManager.getUserId()),String.valueOf(info.getId()), info.getName(), info.getImage(), info.getLabelRate(), String.valueOf(info.getNewPrice()));
        } else{
            showQuantityDialog(String.valueOf(sessionManager.getUserId()),String.valueOf(info.getId()), info.getName(), info.getImage(), info.getLabelRate(), String.valueOf(info.getNewPrice()));
        }

    }

    /**
     * Add-to-cart callback from the product list; position indexes productList. It applies the same
     * checks as onAddToCart2.
     */
    @Override
    public void onAddToCart(int position, int productId) {
        // position must be a valid index into the current productList.
        Product info = productList.get(position);


        if(!sessionManager.isLoggedIn()){
            showLoginDialog("You Need To Login In. \n To add item into AddCart.");
        } else if(sessionManager.getAddress().equals("")){
            DeliveryLocationFragment fr = new DeliveryLocationFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right);
            fragmentTransaction.replace(R.id.fragment_container, fr, "KEY");
            fragmentTransaction.addToBackStack("Home");
            fragmentTransaction.commit();
        } else if(info.getStockStatus().equals("out_stock")){
            progressHelper.showWarningMessage("Out of Stock","This Item Currently Out of Stock");
        } else if(info.getLabelRate().equals("weight")){
            showWeightDialog(String.valueOf(sessionManager.getUserId()),String.valueOf(info.getId()), info.getName(), info.getImage(), info.getLabelRate(), String.valueOf(info.getNewPrice()));
        } else{
            showQuantityDialog(String.valueOf(sessionManager.getUserId()),String.valueOf(info.getId()), info.getName(), info.getImage(), info.getLabelRate(), String.valueOf(info.getNewPrice()));
        }
    }

    /**
     * Same as onItemClick, but position indexes newLaunchList.
     */
    @Override
    public void onItemClick2(int position, int productId) {
        Product info = newLaunchList.get(position);

        Bundle bundle = new Bundle();
        bundle.putInt("product_id", info.getId());

        Fragment fr = new ProductDetailFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fr.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left,
                R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
        fragmentTransaction.replace(R.id.fragment_container, fr, "KEY");
        fragmentTransaction.addToBackStack("Home");

        fragmentTransaction.commit();
    }

    /**
     * Cancelling the timer stops future ticks, so nothing keeps posting page changes for a pager
     * whose view is being destroyed.
     */
    @Override
    public void onDestroyView() {
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Inflates the layout, binds the controls and registers this fragment as their click listener,
     * then starts the loads.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Both helpers are rebuilt on every view creation, using the current activity.
        progressHelper = new DialogHelper(getActivity());
        sessionManager = new UserPreferences(getActivity());

        toolbarTitle = (TextView) rootView.findViewById(R.id.layout_tool_bar_lbl_title);
        notificationButton = (ImageView) rootView.findViewById(R.id.layout_tool_bar_img_notification);
        phoneCallButton = (ImageView) rootView.findViewById(R.id.layout_tool_bar_img_phone_call);

        toolbarTitle.setText("Soft List");

        searchText = (TextView) rootView.findViewById(R.id.home_txt_search_product);
        newLaunchesLayout = (LinearLayout) rootView.findViewById(R.id.home_linear_new_launches);
        latestOfferLayout = (LinearLayout) rootView.findViewById(R.id.home_linear_latest_offer);

        ImageCacheManager.getInstance(getActivity()).getRequestQueue();

        bannerPager = (ViewPager) rootView.findViewById(R.id.home_view_pager);

        newLaunchGrid = (GridView) rootView.findViewById(R.id.home_gridview_new_launches);

        productListView = (ExpandableHeightListView) rootView.findViewById(R.id.home_listview_all_product);

        productListView.setExpanded(true);

        viewAllNewLaunchesText = (TextView) rootView.findViewById(R.id.home_txt_new_launches_view_all);

        viewAllProductsButton = (Button) rootView.findViewById(R.id.home_b_view_all_product);

        notificationButton.setOnClickListener(this);
        phoneCallButton.setOnClickListener(this);

        searchText.setOnClickListener(this);
        newLaunchesLayout.setOnClickListener(this);
        latestOfferLayout.setOnClickListener(this);

        viewAllNewLaunchesText.setOnClickListener(this);

        viewAllProductsButton.setOnClickListener(this);

        // With no connection only a toast is shown. The grid and product list stay without
        // adapters, and their lists stay null until the view is created again. The banner request
        // is still sent.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity().getApplicationContext(), "No Network Connection ," +
                    "Try Again", Toast.LENGTH_SHORT).show();
        } else {
            loadNewLaunches();
            loadAllProducts();
        }

        loadBanners();


        return rootView;
    }

    /**
     * Each clicked view is compared by identity with the bound controls. The checks are separate
     * ifs, but a view matches at most one of them. Only the notification button needs a login. The
     * new-launch header, its view-all text and the view-all button all open ProductListFragment.
     */
    @Override
    public void onClick(View v) {
        if(v==notificationButton){
            if(!sessionManager.isLoggedIn()){
                showLoginDialog("You Need To Login In. \n To get Notification.");
            } else {
                NotificationFragment fr = new NotificationFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right);
                fragmentTransaction.replace(R.id.fragment_container, fr, "KEY");
                fragmentTransaction.addToBackStack("Home");
                fragmentTransaction.commit();
            }
        }

        if(v==phoneCallButton){
            showPhoneCallDialog();
        }

        if(v==searchText){
            SearchProductFragment fr = new SearchProductFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right);
            fragmentTransaction.replace(R.id.fragment_container, fr, "KEY");
            fragmentTransaction.addToBackStack("Home");
            fragmentTransaction.commit();
        }

        if(v==newLaunchesLayout){
            ProductListFragment fr = new ProductListFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right);
            fragmentTransaction.replace(R.id.fragment_container, fr, "KEY");
            fragmentTransaction.addToBackStack("Home");
            fragmentTransaction.commit();
        }

        if(v==latestOfferLayout){
            // No custom animations are set here, so this change uses the default transition.
            OffersFragment fr = new OffersFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fr, "KEY");
            fragmentTransaction.addToBackStack("Home");
            fragmentTransaction.commit();
        }

        if(v==viewAllNewLaunchesText){
            ProductListFragment fr = new ProductListFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right);
            fragmentTransaction.replace(R.id.fragment_container, fr, "KEY");
            fragmentTransaction.addToBackStack("Home");
            fragmentTransaction.commit();
        }

        if(v==viewAllProductsButton){
            ProductListFragment fr = new ProductListFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right);
            fragmentTransaction.replace(R.id.fragment_container, fr, "KEY");
            fragmentTransaction.addToBackStack("Home");
            fragmentTransaction.commit();
        }
    }

}
