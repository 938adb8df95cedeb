/*
 * Shows one product's details and lets the user add it to a local wishlist, share it as text, or
 * add it to the server-side cart. onCreateView binds the views and starts loadProductDetail, which
 * POSTs the product_id argument and, on reply, stores the product fields and renders them through
 * showProduct. Those fields are shared state that onClick reads later; while stockState is still
 * empty the wishlist and cart buttons do nothing. The cart path runs from a login check to a
 * saved-address check, then to the displayed stock label, then to a quantity or weight dialog
 * chosen by rateType, and ends in the addToCart POST.
 */
package app.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.fenvitia.freshlist.utils.RoundedImageView;
import com.fenvitia.freshlist.utils.UserPreferences;
import com.fenvitia.freshlist.utils.WishlistDatabaseHelper;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailFragment extends Fragment implements View.OnClickListener {

    TextView titleText;
    ImageView backButton,stockImage;
    TextView nameText, oldPriceText, newPriceText,savePriceText, stockStatusText, descriptionText, addWishlistButton, shareButton;
    Button addCartButton;
    /**
     * Filled by the detail response and read by showProduct, the wishlist insert and the cart
     * dialogs; the empty-string defaults are what onClick treats as "not loaded yet".
     */
    private String productName = "", productImage = "", rateType = "", stockState = "", features = "";
    /**
     * Whole-number prices; the price labels append ".00" and the cart request sends newPrice as
     * plain integer text.
     */
    private int oldPrice = 0, newPrice = 0;
    RoundedImageView itemImage;
    /**
     * Must carry the int "product_id"; Bundle.getInt returns 0 when the key is missing, so a
     * missing id is sent as "0".
     */
    Bundle arguments;
    UserPreferences session;
    DialogHelper loadingDialog;
    /**
     * Local store whose boolean result from addItemIfNotExists picks between the "added" and
     * "already in" toasts.
     */
    WishlistDatabaseHelper wishlist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every helper is built on the hosting activity, so this method expects the fragment to be
        // attached.
        View v = inflater.inflate(R.layout.fragment_product_detail, container, false);
        arguments = getArguments();
        session = new UserPreferences(getActivity());
        loadingDialog = new DialogHelper(getActivity());
        wishlist = new WishlistDatabaseHelper(getActivity());

        titleText = v.findViewById(R.id.layout_back_bar_1_txt_title);
        backButton = v.findViewById(R.id.layout_back_bar_1_img_back);
        titleText.setText("Soft List");
        itemImage = v.findViewById(R.id.product_detail_txt_item_image);
        nameText = v.findViewById(R.id.product_detail_txt_item_name);
        oldPriceText = v.findViewById(R.id.product_detail_txt_old_price);
        newPriceText = v.findViewById(R.id.product_detail_txt_new_price);
        savePriceText = v.findViewById(R.id.product_detail_txt_save_price);
        stockImage = v.findViewById(R.id.product_detail_img_stock_status);
        stockStatusText = v.findViewById(R.id.product_detail_txt_stock_status);
        descriptionText = v.findViewById(R.id.product_detail_txt_item_description);
        addWishlistButton = v.findViewById(R.id.product_detail_txt_add_wishlist);
        shareButton = v.findViewById(R.id.product_detail_txt_share);
        addCartButton = v.findViewById(R.id.product_detail_b_add_cart);
        // The root view must be focusable and hold focus to receive key events, so that the BACK
        // key reaches the listener below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP pops the back stack once per press instead of once for
                // the down event and again for the up event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
        backButton.setOnClickListener(this);
        addWishlistButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        addCartButton.setOnClickListener(this);
        // The request starts on every view creation, so returning to this fragment from the back
        // stack fetches the details again.
        loadProductDetail();

        return v;
    }

    /**
     * Shows the progress dialog, then queues a POST whose listener parses a JSON array of product
     * objects and hands the values to showProduct.
     */
    private void loadProductDetail() {
        loadingDialog.showProgressDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/store/app/product_more_detail.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A failure while dismissing is only logged, so parsing still goes
                            // ahead.
                            loadingDialog.dismissProgressDialog();
                        } catch (Exception e) {
                            Log.d("Error:", e.toString());
                        }
                        // The reply can arrive after the fragment has left its activity; returning
                        // here avoids building toasts and views on a null activity.
                        if (getActivity() == null) {
                            return;
                        }
                        // An empty body means no product, and the fields keep their empty
                        // defaults.
                        if (response.equals("")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Not Data Found", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                JSONArray jsonarray = new JSONArray(response);
                                // Each object overwrites the same fields, so with several objects
                                // the last one is shown; with "[]" the loop does nothing and
                                // showProduct renders the defaults, which read as "Out of Stock".
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonObject = jsonarray.getJSONObject(i);
                                    productName = jsonObject.getString("item_name");
                                    productImage = jsonObject.getString("item_image");
                                    features = jsonObject.getString("item_feature");
                                    rateType = jsonObject.getString("label_rate");
                                    oldPrice = jsonObject.getInt("old_price");
                                    newPrice = jsonObject.getInt("new_price");
                                    stockState = jsonObject.getString("stock_status");
                                }
                                // This runs only if every key parsed. A JSONException part-way
                                // leaves the fields assigned so far changed but renders nothing,
                                // and because stock_status is read last, stockState stays empty
                                // after a failed first load.
                                showProduct(productImage, productName, oldPrice, newPrice, stockState, features);

                            } catch (JSONException e) {
                                Log.e("log_tag", "Error Parsing Data " + e.toString());

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error only the dialog is closed; the screen keeps
                        // its layout placeholders and no message is shown.
                        Log.i("My error", "" + error);
                        loadingDialog.dismissProgressDialog();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the id is read from
                // the arguments at send time.
                params.put("product_id", String.valueOf(arguments.getInt("product_id")));
                return params;
            }

        };
        // The request goes on the shared queue held by the ImageCacheManager singleton; Volley
        // delivers both listeners on the main thread.
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Fills the detail views from the loaded values; it reads the resource strings through
     * getActivity, so it must run while the fragment is attached.
     */
    private void showProduct(String productImage, String productName, int oldPrice, int newPrice, String stockState, String items_features) {


        // The image value is a relative path that is joined to a fixed base address.
        String imageurl = "https://shop.example/store/" + productImage;
        String rupee = getActivity().getString(R.string.rupee_symbol);
        String save_txt = getActivity().getString(R.string.str_list_item_lbl_save_price);

        // Load product image
        if (productImage != null) {
            // Glide shows the launcher icon while loading and again on failure, and decodes the
            // image at 200x200 with a center crop.
            Glide
                    .with(getActivity())
                    .load(imageurl)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .centerCrop()
                    .override(200, 200)
                    .into(itemImage);
        }

        //-----Set Available ---------
        if (stockState.equals("in_stock")) {
            stockImage.setImageResource(R.drawable.in_stock);
            // This label text is what the cart path compares later against "Out of Stock", so both
            // strings must stay in step.
            stockStatusText.setText("In Stock");
            stockStatusText.setTextColor(Color.parseColor("#32AE49"));

        } else {
            // Any value other than exactly "in_stock", including the empty default, lands here.
            stockImage.setImageResource(R.drawable.out_of_stock);
            stockStatusText.setText("Out of Stock");
            stockStatusText.setTextColor(Color.parseColor("#FF0000"));
        }

        // For example, oldPrice 120 with the rupee symbol gives the rupee symbol followed by
        // "120.00".
        String oldPriceText = rupee + String.valueOf(oldPrice) + ".00";
        String newPriceText = rupee + String.valueOf(newPrice) + ".00";
        // The int difference goes through Float.toString, which yields one decimal, and a "0" is
        // appended: 120 − 100 gives "20.0", shown as "20.00".
        String savePriceText = save_txt + " " + rupee + Float.toString(oldPrice - newPrice) + "0";

        nameText.setText(productName);
        this.oldPriceText.setText(oldPriceText);
        this.newPriceText.setText(newPriceText);
        this.savePriceText.setText(savePriceText);
        // The feature text is rendered as HTML markup, not as plain text; the strike-through below
        // marks the old price as replaced.
        descriptionText.setText(Html.fromHtml(items_features));
        //--- Cut Old Text -----
        this.oldPriceText.setPaintFlags(this.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    }

    @Override
    public void onClick(View view) {
        // The checks are independent ifs, but a view matches at most one of them.
        if (view == backButton) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        // Wishlist and cart take the product only once its details have loaded (stockState comes last).
        if (view == addWishlistButton && !stockState.equals("")) {
            // Logged-out users get the login prompt instead of a local insert.
            if (session.isLoggedIn()) {
                int productId = arguments.getInt("product_id");
                // The id comes from the arguments and the rest from the fields filled by the
                // detail response, so the wishlist row mirrors what was loaded.
                if (wishlist.addItemIfNotExists(productId, productName, productImage, rateType, oldPrice, newPrice, stockState)) {
                    Toast.makeText(getActivity().getApplicationContext(), "Product Added to WishList", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Product Already in WishList", Toast.LENGTH_SHORT).show();
                }
            } else {
                showLoginDialog("You Need To Login In. \n To add item into wishlist.");
            }
        }
        if (view == shareButton) {
            // Uses the displayed name and the integer newPrice, so sharing before the load
            // finishes sends the layout's text and 0.
            String item_name = "Buy " + nameText.getText().toString() + " only at Rs. " + String.valueOf(newPrice) + "/- from FreshList. \n";
            String app_url = "Download Soft List App: https://play.google.com/store/apps/details?id=YOUR_APP_ID";
            try {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, item_name + app_url);
                i.setType("text/plain");
                // The chooser lets the user pick the target app; any exception is only printed,
                // and the user sees nothing.
                startActivity(Intent.createChooser(i, "Share Product Using"));
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        if (view == addCartButton && !stockState.equals("")) {
            if (!session.isLoggedIn()) {
                showLoginDialog("You Need To Login In. \n To add item into AddCart.");
            } else {
                // With an empty saved address the user is sent to DeliveryLocationFragment first;
                // pushing it on the back stack lets BACK return here.
                String myadd = session.getAddress();
                if (myadd.equals("")) {
                    DeliveryLocationFragment deliveryLocationFragment = new DeliveryLocationFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(
                            R.anim.slide_in_from_right, // enter
                            R.anim.slide_out_to_left,  // exit
                            R.anim.slide_in_from_left, // popEnter
                            R.anim.slide_out_to_right); // popExit
                    fragmentTransaction.replace(R.id.fragment_container, deliveryLocationFragment, "KEY");
                    fragmentTransaction.addToBackStack("Home");
                    fragmentTransaction.commit();
                } else {
                    // Stock is judged by the label set in showProduct, not by stockState directly.
                    String check_stock = stockStatusText.getText().toString();
                    if (check_stock.equals("Out of Stock")) {
                        loadingDialog.showWarningMessage("Out of Stock", "This Item Currently Out of Stock");
                    } else {
                        // Only rateType "weight" gets the two-group weight dialog; every other
                        // value gets the single quantity dialog. Both receive the ids and newPrice
                        // as strings.
                        if (rateType.equals("weight")) {
                            showWeightDialog(String.valueOf(session.getUserId()), String.valueOf(arguments.getInt("product_id")), productName, productImage, rateType, String.valueOf(newPrice));
                        } else {
                            showQuantityDialog(String.valueOf(session.getUserId()), String.valueOf(arguments.getInt("product_id")), productName, productImage, rateType, String.valueOf(newPrice));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a custom dialog with the given message; Login replaces this fragment with
     * LoginFragment on the "Home" back-stack entry, so BACK returns to the product.
     */
    private void showLoginDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater insta = LayoutInflater.from(getActivity());
        final View view = insta.inflate(R.layout.dialog_for_login_notify, null);
        builder.setView(view);
        TextView message_txt = view.findViewById(R.id.dialog_login_notify_txt_message);
        Button cancel_btn = view.findViewById(R.id.dialog_login_notify_b_cancel);
        Button login_btn = view.findViewById(R.id.dialog_login_notify_b_login);

        final AlertDialog dialog = builder.create();
        // The window animation is set on the created dialog before show() so that it applies when
        // the dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations;
        dialog.setCanceledOnTouchOutside(true);
        message_txt.setText(message);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                LoginFragment loginFragment = new LoginFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_from_right, // enter
                        R.anim.slide_out_to_left,  // exit
                        R.anim.slide_in_from_left, // popEnter
                        R.anim.slide_out_to_right); // popExit
                fragmentTransaction.replace(R.id.fragment_container, loginFragment, "KEY");
                fragmentTransaction.addToBackStack("Home");
                fragmentTransaction.commit();
            }
        });
        dialog.show();

    }

    /**
     * Asks for a count through one radio group whose buttons carry their quantity as a tag; the
     * title is "Select Quantity in " followed by rateType.
     */
    public void showQuantityDialog(final String userId, final String productId, final String productName, final String productImage, final String rateType, final String price) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater insta = getActivity().getLayoutInflater();
        final View view = insta.inflate(R.layout.dialog_for_quantity_add_mycart, null);
        builder.setView(view);
        TextView item_name_txt = view.findViewById(R.id.dialog_quantity_add_mycart_txt_title);
        final RadioGroup radioGroup1 = view.findViewById(R.id.dialog_quantity_add_mycart_radioGroup1);
        final TextView cancel_btn = view.findViewById(R.id.dialog_quantity_add_mycart_txt_cancel);
        final TextView select_btn = view.findViewById(R.id.dialog_quantity_add_mycart_txt_select);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;
        dialog.setCanceledOnTouchOutside(true);
        String item_name_text = "Select Quantity in " + rateType;
        item_name_txt.setText(item_name_text);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int radio_id1 = radioGroup1.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing is checked, and the dialog then
                // stays open.
                if (radio_id1 == -1) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please Select Quantity", Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    RadioButton radioButton1 = view.findViewById(radioGroup1.getCheckedRadioButtonId());
                    // The tag must be integer text; parsing and reformatting normalizes it (for
                    // example "05" becomes "5"), and a non-numeric tag throws
                    // NumberFormatException after the dialog has closed.
                    String quantity1 = String.valueOf(Integer.parseInt(radioButton1.getTag().toString()));
                    // Count-based items send zero grams.
                    String quantity_gm = "0";
                    addToCart(userId, productId, productName, productImage, rateType, price, quantity1, quantity_gm);
                }
            }
        });

        dialog.show();
    }

    /**
     * Offers two radio groups, the first for item quantity and the second for grams, and accepts a
     * choice in either group or in both.
     */
    public void showWeightDialog(final String userId, final String productId, final String productName, final String productImage, final String rateType, final String price) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater insta = getActivity().getLayoutInflater();
        final View view = insta.inflate(R.layout.dialog_for_weight_add_mycart, null);
        builder.setView(view);
        final RadioGroup radioGroup1 = view.findViewById(R.id.dialog_weight_add_mycart_radioGroup1);
        final RadioGroup radioGroup2 = view.findViewById(R.id.dialog_weight_add_mycart_radioGroup2);
        final TextView cancel_btn = view.findViewById(R.id.dialog_weight_add_mycart_txt_cancel);
        final TextView select_btn = view.findViewById(R.id.dialog_weight_add_mycart_txt_select);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;
        dialog.setCanceledOnTouchOutside(true);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int radio_id1 = radioGroup1.getCheckedRadioButtonId();
                int radio_id2 = radioGroup2.getCheckedRadioButtonId();
                // Only an empty choice in both groups is refused.
                if (radio_id1 == -1 && radio_id2 == -1) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please Select Weight", Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    // For an unchecked group the id is -1, and findViewById then returns null, so
                    // the branches below read a tag only from a group that has a checked button.
                    RadioButton rb1 = view.findViewById(radioGroup1.getCheckedRadioButtonId());
                    RadioButton rb2 = view.findViewById(radioGroup2.getCheckedRadioButtonId());
                    // First group gives the item quantity, second group the grams; an unselected group counts as "0"
                    String quantity1 = "0", quantity2 = "0";
                    if (radioGroup1.getCheckedRadioButtonId() >= 0 && radioGroup2.getCheckedRadioButtonId() > 0) {
                        quantity1 = rb1.getTag().toString();
                        quantity2 = rb2.getTag().toString();
                    } else {
                        if (radioGroup1.getCheckedRadioButtonId() > 0) {
                            quantity1 = rb1.getTag().toString();
                            quantity2 = "0";
                        } else {
                            if (radioGroup2.getCheckedRadioButtonId() > 0) {
                                quantity1 = "0";
                                quantity2 = rb2.getTag().toString();
                            }
                        }
                    }
                    // For example, a first-group tag "2" with no second choice sends quantity "2"
                    // and grams "0".
                    addToCart(userId, productId, productName, productImage, rateType, price, quantity1, quantity2);
                }
            }
        });
        dialog.show();
    }

    /**
     * POSTs the eight cart fields as form parameters and reports the server's one-word reply as a
     * toast.
     */
    private void addToCart(final String userId, final String productId, final String productName, final String productImage, final String rateType, final String productPrice, final String productQuantity, final String quantityGm) {
        // The message dialog stays up until either listener dismisses it.
        loadingDialog.showMessageDialog("Updating Cart Product..");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/store/app/add_product_my_cart.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissing comes before the attachment check so that the dialog closes
                        // even when the fragment has left.
                        loadingDialog.dismissMessageDialog();
                        if (getActivity() == null) {
                            return;
                        }
                        System.out.println("Response: " + response);
                        // The server answers "insert" for a new cart row, "update" for an existing
                        // one and "error" on failure; any other text is shown unchanged.
                        if (response.equals("insert")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Add Cart Success", Toast.LENGTH_LONG).show();
                        } else if (response.equals("update")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Update Cart Success", Toast.LENGTH_LONG).show();
                        } else if (response.equals("error")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Error in Add Cart Item", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), response.toString(), Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("My error", "" + error.toString());
                        loadingDialog.dismissMessageDialog();
                        // The error toast needs an attached activity; the log line and the
                        // dismissal above still run without one.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity().getApplicationContext(), "Error in Add Cart Item", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The quantity and gram values are passed as strings exactly as the dialogs
                // produced them.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("product_id", productId);
                params.put("item_name", productName);
                params.put("item_image", productImage);
                params.put("label_rate", rateType);
                params.put("item_price", productPrice);
                params.put("item_quantity", productQuantity);
                params.put("quantity_gm", quantityGm);
                return params;
            }
        };
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
}
