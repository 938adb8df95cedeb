/*
 * Shows a server-supplied list of offer products and lets the user re-sort it, open a product's
 * details, or add it to the cart. onCreateView wires the header and, when a network is available,
 * calls loadOffers, which POSTs a request through Volley and fills the products field and a new
 * adapter from the JSON array it gets back. sortProducts repeats that against another endpoint and
 * replaces the field only once a response parses. The adapter callbacks onItemClick and
 * onAddToCart index the products field by position, so it must stay the list behind the adapter on
 * screen. Adding to cart checks login, saved address and stock in that order, then opens a
 * quantity or weight dialog whose choice is sent by addToCart, with the shared progress dialog
 * shown before each request and dismissed in both its listeners.
 */
package com.fenvitia.freshlist.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ProductListAdapter;
import app.fragment.DeliveryLocationFragment;
import app.fragment.LoginFragment;
import app.fragment.ProductDetailFragment;
import app.model.Product;
import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.NetworkUtils;
import com.fenvitia.freshlist.utils.UserPreferences;

/**
 * Acts as the click listener for the two header icons and as the adapter's item and add-to-cart
 * listener, so every adapter tap comes back here with a list position.
 */
public class OffersFragment extends Fragment implements View.OnClickListener, ProductListAdapter.ItemClickListener, ProductListAdapter.AddToCartListener {

    private View rootView;
    private TextView titleText;
    private ImageView backButton, sortButton;

    /**
     * List the callbacks index by position; it is first created in loadOffers, so it stays null if
     * the network check in onCreateView skips the load.
     */
    private List<Product> products;
    /**
     * Rebuilt on every load and sort around a fresh list, so the adapter never holds items from an
     * earlier request.
     */
    private ProductListAdapter adapter;

    private ListView listView;
    /**
     * One progress helper shared by all requests; each request shows its dialog first and both the
     * success and error listeners dismiss it.
     */
    private DialogHelper progress;
    /**
     * Read only when adding to cart, for the login state, the saved delivery address and the user
     * id sent with the cart request.
     */
    private UserPreferences session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_offers, container, false);
        progress = new DialogHelper(getActivity());
        session = new UserPreferences(getActivity());

        titleText = (TextView) rootView.findViewById(R.id.layout_back_bar_2_txt_title);
        backButton = (ImageView) rootView.findViewById(R.id.layout_back_bar_2_img_back);
        sortButton = (ImageView) rootView.findViewById(R.id.layout_back_bar_2_img_sort_by);

        titleText.setText("Latest Offer");

        listView = (ListView) rootView.findViewById(R.id.offers_listview);

        // The connection is checked only here; with no network no request is made, the list stays
        // empty and products stays null.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity().getApplicationContext(), "No Network Connection ,Try Again", Toast.LENGTH_SHORT).show();
        } else {
            loadOffers();
        }

        // The root must be focusable and hold focus to receive key events at all; without these
        // two calls the back-key listener below would never fire.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP pops the back stack once per press rather than on both
                // the down and up events; returning true consumes the back key, and any other key
                // returns false so normal handling goes on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        getActivity().getSupportFragmentManager().popBackStack();
                        return true;
                    }
                }
                return false;
            }
        });
        backButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);

        return rootView;
    }

    private void loadOffers() {
        // The loading dialog goes up before the request is queued and is taken down first thing in
        // either listener.
        progress.showMessageDialog("Loading Product...");
        // The adapter is built on this same list, so adding parsed products to it is what fills
        // the adapter.
        products = new ArrayList<>();

        adapter = new ProductListAdapter(getActivity(), products);
        adapter.setItemClickListener(this);
        adapter.setAddToCartListener(this);

        // A POST whose form body comes from the getParams override below.
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/app/food_product_category_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismissLoadingDialog();

                        System.out.println("Res:" + response);
                        // The server answers with the plain word no_data when there are no offers;
                        // the sort icon is hidden since there is nothing to sort.
                        if (response.equals("no_data")) {

                            sortButton.setVisibility(View.INVISIBLE);
                            progress.showWarningMessage("Notify", "No Item List in Offers");

                        } else {
                            try {
                                // A body that is not a JSON array, or any item missing a field,
                                // jumps to the catch; products parsed before that point stay in
                                // the list, but the adapter is never attached, so nothing is
                                // shown.
                                JSONArray jArray = new JSONArray(response);

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jObj = jArray.getJSONObject(i);

                                    products.add(parseProduct(jObj));
                                }
                                // The adapter is attached only after the loop, so the list view
                                // first appears with the full parsed set.
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                Log.e("log_tag", "Error Parsing Data " + e.toString());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismissLoadingDialog();
                        // Network errors are only logged; the user sees the loading dialog close
                        // and an empty list.
                        Log.i("My error", "" + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "LatestOffer");
                return params;
            }
        };
        // Queued on the app-wide singleton's Volley queue, which delivers the listeners above on
        // the main thread, so they may touch views directly.
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(strRequest);
    }

    /**
     * Reads the seven fields each product needs; getInt and getString throw JSONException if a key
     * is missing or of the wrong type, which aborts the whole parse loop in the caller. For
     * example an item with old_price 120 and new_price 99 gives a Product carrying both prices,
     * and the new price is what later goes to the cart.
     */
    private Product parseProduct(JSONObject obj) throws JSONException {
        int item_id = obj.getInt("item_id");
        String item_name = obj.getString("item_name");
        String item_image = obj.getString("item_image");
        String label_rate = obj.getString("label_rate");
        int old_price = obj.getInt("old_price");
        int new_price = obj.getInt("new_price");
        String stock_status = obj.getString("stock_status");

        return new Product(item_id, item_name, item_image, label_rate, old_price, new_price, stock_status);
    }

    @Override
    public void onClick(View v) {
        // Two separate checks rather than else-if; a view can only match one of them.
        if (v == backButton) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (v == sortButton) {
            showSortDialog();
        }
    }

    private void showSortDialog() {
        // Each option in the sheet dismisses it and calls sortProducts with its own sort key and
        // the fixed category offer; the close icon only dismisses.
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_dialog_sort_by, null);
        dialog.setContentView(view);

        ImageView close = (ImageView) view.findViewById(R.id.bottom_sheet_dialog_img_close);
        TextView txt_default = (TextView) view.findViewById(R.id.bottom_sheet_dialog_txt_default);
        TextView txt_a_to_z = (TextView) view.findViewById(R.id.bottom_sheet_dialog_txt_a_to_z);
        TextView txt_z_to_a = (TextView) view.findViewById(R.id.bottom_sheet_dialog_txt_z_to_a);
        TextView txt_low_to_high = (TextView) view.findViewById(R.id.bottom_sheet_dialog_txt_low_to_high);
        TextView txt_high_to_low = (TextView) view.findViewById(R.id.bottom_sheet_dialog_txt_high_to_low);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txt_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // DEFAULT is sent as a sort key like the others, so the server's default order
                // comes back in a new request rather than the first load being reused.
                sortProducts("DEFAULT","offer");
            }
        });
        txt_a_to_z.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sortProducts("A_TO_Z","offer");
            }
        });
        txt_z_to_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sortProducts("Z_TO_A","offer");
            }
        });
        txt_low_to_high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sortProducts("LOW_TO_HIGH","offer");
            }
        });
        txt_high_to_low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sortProducts("HIGH_TO_LOW","offer");
            }
        });

        dialog.show();
    }
    private void sortProducts(final String action, final String category) {
        // Shown before the request so the user cannot tap while it runs.
        progress.showMessageDialog("Sorting Product...");
        // A new list and adapter are built on every sort, so the result replaces what was shown
        // rather than adding to it. The adapter is attached, and its list used for taps, only
        // after the whole response parses; until then taps index the list on screen.
        final List<Product> products = new ArrayList<>();

        adapter = new ProductListAdapter(getActivity(), products);
        adapter.setItemClickListener(this);
        adapter.setAddToCartListener(this);

        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/app/sort_by_product_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progress.dismissLoadingDialog();
                        // The fragment may have been detached while the request ran; everything
                        // below needs the activity or the views, so the response is dropped in
                        // that case.
                        if (getActivity() == null) {
                            return;
                        }

                        // An empty body means no results; the list on screen and the products
                        // field are left as they were.
                        if (response.equals("")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Not Data Found", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                JSONArray jArray = new JSONArray(response);

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jsonObject = jArray.getJSONObject(i);
                                    // Builds each product through its setters from the same seven
                                    // keys parseProduct reads.
                                    Product item_object = new Product();
                                    item_object.setId(jsonObject.getInt("item_id"));
                                    item_object.setName(jsonObject.getString("item_name"));
                                    item_object.setImage(jsonObject.getString("item_image"));
                                    item_object.setLabelRate(jsonObject.getString("label_rate"));
                                    item_object.setOldPrice(jsonObject.getInt("old_price"));
                                    item_object.setNewPrice(jsonObject.getInt("new_price"));
                                    item_object.setStockStatus(jsonObject.getString("stock_status"));
                                    products.add(item_object);
                                }
                                OffersFragment.this.products = products;
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                Log.e("log_tag", "Error Parsing " + e.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("My error", "" + error);
                progress.dismissLoadingDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The sort key chosen in the sheet and the fixed category offer make up the form
                // body.
                params.put("action",action);
                params.put("category",category);
                return params;
            }
        };
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(strRequest);

    }

    /**
     * The productId argument is not used; the id sent on comes from the product at that position.
     * The detail screen replaces this one in the container under the back-stack name Offers, so
     * back returns to this list.
     */
    @Override
    public void onItemClick(int position, int productId) {
        // The position indexes the list behind the adapter shown, from the load or the last sort
        // that parsed.
        Product item = products.get(position);
        Bundle bundle = new Bundle();
        bundle.putInt("product_id",item.getId());

        ProductDetailFragment fragment = new ProductDetailFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragment.setArguments(bundle);
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right).replace(R.id.fragment_container, fragment, "KEY").addToBackStack("Offers").commit();
    }
    /**
     * The product is read by position before any check, then the checks run in order: not logged
     * in asks to log in, no saved address opens the delivery location screen, out of stock warns,
     * and only then is a quantity or weight dialog shown.
     */
    @Override
    public void onAddToCart(int position, int productId) {
        Product item = products.get(position);
        if (!session.isLoggedIn()) {
            showLoginDialog("You Need To Login In. \n To add item into AddCart.");
        } else if(session.getAddress().equals("")){
            DeliveryLocationFragment deliveryFragment = new DeliveryLocationFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                    .replace(R.id.fragment_container, deliveryFragment, "KEY")
                    .addToBackStack("Home")
                    .commit();
        }else {
            // The server's stock_status value out_stock blocks adding; any other value is treated
            // as in stock.
            if (item.getStockStatus().equals("out_stock")) {
                progress.showWarningMessage("Out of Stock","This Item Currently Out of Stock");
            } else {
                // A label rate of exactly weight picks the kilogram and gram dialog; any other
                // label picks the count dialog. The user id, product id and new price are turned
                // into strings here because the cart request sends every field as a string.
                if (item.getLabelRate().equals("weight")) {
                    showWeightDialog(String.valueOf(session.getUserId()), String.valueOf(item.getId()), item.getName(), item.getImage(), item.getLabelRate(), String.valueOf(item.getNewPrice()));
                } else {
                    showQuantityDialog(String.valueOf(session.getUserId()), String.valueOf(item.getId()), item.getName(), item.getImage(), item.getLabelRate(), String.valueOf(item.getNewPrice()));
                }
            }
        }
    }

    /**
     * Cancel only closes the dialog; login closes it and replaces this screen with the login
     * screen, so back returns here.
     */
    private void showLoginDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogView = inflater.inflate(R.layout.dialog_for_login_notify, null);
        builder.setView(dialogView);

        TextView txt_msg = (TextView) dialogView.findViewById(R.id.dialog_login_notify_txt_message);
        Button cancel = (Button) dialogView.findViewById(R.id.dialog_login_notify_b_cancel);
        Button login = (Button) dialogView.findViewById(R.id.dialog_login_notify_b_login);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        txt_msg.setText(msg);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                LoginFragment loginFragment = new LoginFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right).replace(R.id.fragment_container, loginFragment, "KEY").addToBackStack("Home").commit();
            }
        });
        dialog.show();
    }

    /**
     * Shows a single radio group of counts; the label rate fills the title, and the chosen count
     * goes to addToCart with a gram amount of 0.
     */
    public void showQuantityDialog(String user_id, final String product_id, final String item_name, final String item_image, final String item_rate, String item_price) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_for_quantity_add_mycart, null);
        builder.setView(dialogView);

        TextView txt_title = (TextView) dialogView.findViewById(R.id.dialog_quantity_add_mycart_txt_title);
        txt_title.setText("Select Quantity in " + item_rate);
        final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.dialog_quantity_add_mycart_radioGroup1);
        TextView cancel = (TextView) dialogView.findViewById(R.id.dialog_quantity_add_mycart_txt_cancel);
        TextView select = (TextView) dialogView.findViewById(R.id.dialog_quantity_add_mycart_txt_select);

        final Dialog dialog = builder.create();
        // The window animation is set on the created dialog's window attributes before show so it
        // applies when the dialog is dismissed.
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;
        dialog.setCanceledOnTouchOutside(true);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked id of -1 means no radio button in the group is selected, so the dialog
                // stays open with a prompt.
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please Select Quantity", Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    int checkedId = radioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) dialogView.findViewById(checkedId);

                    // Each radio button carries its count in its tag; parsing it as an int turns a
                    // tag of 03 into 3, and a tag that is not a whole number throws
                    // NumberFormatException.
                    String quantity = String.valueOf(Integer.parseInt(radioButton.getTag().toString()));

                   // Count items always send a gram quantity of 0.
                   addToCart(user_id, product_id, item_name, item_image, item_rate, item_price, quantity, "0");
                }
            }
        });
        dialog.show();
    }
    /**
     * Shows two radio groups, one for kilograms and one for grams; either or both may be chosen,
     * and each group's tag text is sent as is.
     */
    public void showWeightDialog(String user_id, final String product_id, final String item_name, final String item_image, final String item_rate, String item_price) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_for_weight_add_mycart, null);
        builder.setView(dialogView);
        final RadioGroup radioGroup_1 = (RadioGroup) dialogView.findViewById(R.id.dialog_weight_add_mycart_radioGroup1);
        final RadioGroup radioGroup_2 = (RadioGroup) dialogView.findViewById(R.id.dialog_weight_add_mycart_radioGroup2);
        TextView cancel = (TextView) dialogView.findViewById(R.id.dialog_weight_add_mycart_txt_cancel);
        TextView select = (TextView) dialogView.findViewById(R.id.dialog_weight_add_mycart_txt_select);

        final Dialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;
        dialog.setCanceledOnTouchOutside(true);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only once at least one of the two groups has a selection.
                if (radioGroup_1.getCheckedRadioButtonId() == -1 && radioGroup_2.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please Select Weight", Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    // For a group with no selection the lookup uses -1 and gives no button; each
                    // button is read only in a branch where its group's checked id is positive.
                    int kg_checkedId = radioGroup_1.getCheckedRadioButtonId();
                    RadioButton kg_radioButton = (RadioButton) dialogView.findViewById(kg_checkedId);

                    int g_checkedId = radioGroup_2.getCheckedRadioButtonId();
                    RadioButton g_radioButton = (RadioButton) dialogView.findViewById(g_checkedId);

                    String quantity;
                    String quantity_gm;

                    // Both selected sends both tags, for example tags 1 and 500 send item_quantity
                    // 1 and quantity_gm 500; only kilograms sends the gram amount as 0, and only
                    // grams sends the kilogram amount as 0.
                    if (radioGroup_1.getCheckedRadioButtonId() > 0 && radioGroup_2.getCheckedRadioButtonId() > 0) {
                        quantity = kg_radioButton.getTag().toString();
                        quantity_gm = g_radioButton.getTag().toString();
                    } else if (radioGroup_1.getCheckedRadioButtonId() > 0) {
                        quantity = kg_radioButton.getTag().toString();
                        quantity_gm = "0";
                    } else if (radioGroup_2.getCheckedRadioButtonId() > 0) {
                        quantity = "0";
                        quantity_gm = g_radioButton.getTag().toString();
                    } else {
                        quantity = "0";
                        quantity_gm = "0";
                    }

                    addToCart(user_id, product_id, item_name, item_image, item_rate, item_price, quantity, quantity_gm);
                }
            }
        });
        dialog.show();
    }

    /**
     * Posts the chosen item and amounts to the cart endpoint; the server answers with a single
     * word that picks the toast shown.
     */
    private void addToCart(final String user_id, final String product_id, final String item_name, final String item_image, final String item_rate, final String item_price, final String quantity, final String quantity_gm) {
        progress.showMessageDialog("Updating Cart Product..");

        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/app/add_product_my_cart.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The dialog is dismissed before the detach check so it never stays up,
                        // and the toasts below need the activity.
                        progress.dismissLoadingDialog();
                        if (getActivity() == null) {
                            return;
                        }

                        // insert means a new cart line and update means an existing one was
                        // changed; error and any other body are shown to the user, the latter as
                        // the raw server text.
                        if (response.equals("insert")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Add Cart Success", Toast.LENGTH_LONG).show();
                        } else if (response.equals("update")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Update Cart Success", Toast.LENGTH_LONG).show();
                        } else if (response.equals("error")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Error in Add Cart Item", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getActivity().getApplicationContext(), response.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("My error", "" + error);
                progress.dismissLoadingDialog();
                // As in the success path, the dialog is closed first and the toast is skipped once
                // the fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity().getApplicationContext(), "Error in Add Cart Item", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // All eight values go as form fields; label_rate tells the server how to read
                // item_quantity and quantity_gm.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("product_id", product_id);
                params.put("item_name", item_name);
                params.put("item_image", item_image);
                params.put("label_rate", item_rate);
                params.put("item_price", item_price);
                params.put("item_quantity", quantity);
                params.put("quantity_gm", quantity_gm);
                return params;
            }

        };
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(strRequest);
    }

}
