/*
 * Shows a product list fetched from a server, filters it as the user types, and lets the user open
 * a product or add it to the cart. onCreateView binds the views, a back-key handler and a text
 * watcher, then posts a load request if the network is up. The JSON reply becomes Product objects
 * in a new ProductListAdapter, and the list is stretched to show every row. Add-to-cart clicks
 * pass login, delivery-address and stock checks, then a quantity or weight dialog whose choice is
 * posted to the cart endpoint. The products field and the adapter are filled only by a finished
 * load, and the click handlers and filter rely on them.
 */
package app.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.adapter.ProductListAdapter;
import app.model.Product;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.NetworkUtils;
import com.fenvitia.freshlist.utils.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the back button's click listener in onCreateView, and as the adapter's
 * item-click and add-to-cart listener each time a load builds a new adapter.
 */
public class SearchProductFragment extends Fragment implements View.OnClickListener,ProductListAdapter.ItemClickListener,ProductListAdapter.AddToCartListener{
    TextView titleText;
    ImageView backButton;
    EditText searchField;
    ListView productList;
    /**
     * Stays null until the first reply parses, then is replaced whole by each successful load; the
     * click handlers look up rows here by position.
     */
    List<Product> products;
    /**
     * Null until a load completes; the text watcher's try/catch absorbs the resulting exception if
     * the user types earlier.
     */
    ProductListAdapter productAdapter;
    /**
     * Shows and dismisses the loading and cart-update dialogs that the network callbacks close.
     */
    DialogHelper progressHelper;
    /**
     * Supplies login state, saved address and user id for the add-to-cart checks.
     */
    UserPreferences sessionManager;
    // Expands the list view's height so that all of its rows are shown
    public static void setListViewHeight(ListView listView) {
        // With no adapter there is nothing to measure, so the list's layout is left as it is.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        // An AT_MOST width spec holds each row to the list's current width, so long text wraps as
        // it will on screen.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        // Each row view is passed back to getView as the convert view, so the adapter may reuse
        // one view for every row it measures.
        View view = null;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i,view,listView);
            // Only the first row gets explicit layout params; later rows arrive through the reused
            // view or come from the adapter as built.
            if (i == 0){
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // An UNSPECIFIED height lets each row report its full natural height instead of being
            // clipped.
            view.measure(desiredWidth,View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows, e.g. 3 rows of 100px with a 2px divider give
        // 300 + 2 * 2 = 304. updateListHeight calls this only with at least one row, so the
        // divider count never goes negative.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        // The new height takes effect only after a fresh layout pass.
        listView.requestLayout();
    }
    /**
     * Builds a dialog from a custom layout showing msg; Cancel only closes it, while Login closes
     * it and swaps in the login screen.
     */
    private void showLoginDialog(String msg) {
        final AlertDialog.Builder dialogBuilder =new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_for_login_notify, null);
        dialogBuilder.setView(dialogView);
        TextView message = (TextView)dialogView.findViewById(R.id.dialog_login_notify_txt_message);
        Button bCancel = (Button)dialogView.findViewById(R.id.dialog_login_notify_b_cancel);
        Button bLogin = (Button)dialogView.findViewById(R.id.dialog_login_notify_b_login);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        message.setText(msg);
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Fragment fragment = new LoginFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,R.anim.slide_out_to_left,R.anim.slide_in_from_left,R.anim.slide_out_to_right);
                // Replaces whatever fills the shared container, so this fragment's view is torn
                // down until the user comes back.
                fragmentTransaction.replace(R.id.fragment_container,fragment,"KEY");
                // Adding to the back stack lets the back key return from the login screen to this
                // list.
                fragmentTransaction.addToBackStack("Home");
                fragmentTransaction.commit();
            }
        });
        dialog.show();

    }
    /**
     * Posts one cart entry as form fields and reports the server's plain-text reply in a toast;
     * the progress dialog opened here is closed in both callbacks.
     */
    private void addToCart(final String userId, final String productId, final String itemName, final String itemImage, final String labelRate, final String itemPrice, final String itemQuantity, final String quantityGm){
        progressHelper.showMessageDialog("Updating Cart Product..");
        StringRequest postReq = new StringRequest(Request.Method.POST, "https://shop.example/app/add_product_my_cart.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before the getActivity check, so it closes even if the
                // fragment has been detached.
                progressHelper.dismissMessageDialog();
                if (getActivity() == null) {
                    return;
                }
                // The replies "insert", "update" and "error" map to fixed messages; any other
                // body, including an empty one, is shown as-is.
                if (response.equals("insert"))
                    Toast.makeText(getActivity().getApplicationContext(), "Add Cart Success", Toast.LENGTH_LONG).show();
                else if (response.equals("update"))
                    Toast.makeText(getActivity().getApplicationContext(), "Update Cart Success", Toast.LENGTH_LONG).show();
                else if (response.equals("error"))
                    Toast.makeText(getActivity().getApplicationContext(), "Error in Add Cart Item", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity().getApplicationContext(), response.toString(), Toast.LENGTH_LONG).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Logs the failure, then closes the dialog and shows a generic message if still
                // attached.
                Log.i("My error", volleyError+"");
                progressHelper.dismissMessageDialog();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity().getApplicationContext(), "Error in Add Cart Item", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Every value is a string captured from the caller; quantity items send
                // quantity_gm "0", weight items send kg and grams.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId );
                params.put("product_id",productId);
                params.put("item_name", itemName);
                params.put("item_image", itemImage);
                params.put("label_rate", labelRate);
                params.put("item_price", itemPrice);
                params.put("item_quantity", itemQuantity);
                params.put("quantity_gm", quantityGm);
                return params;
            }
        };
        // Sent through the shared request queue held by the ImageCacheManager singleton.
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(postReq);
    }
    private void updateListHeight(int count){
        // An empty result leaves the list's height as it was.
        if (count > 0){setListViewHeight(productList);}
    }
    /**
     * The request carries only action=SearchProduct, never the typed text; searching happens on
     * the adapter after the full list arrives.
     */
    private void loadSearchProducts(){
        progressHelper.showLoadingDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://shop.example/app/food_product_category_list.php", new Response.Listener<String>() {
            @Override public void onResponse(String response) {
                progressHelper.dismissLoadingDialog();
                if (getActivity() == null) {
                    return;
                }
                List<Product> data_list = new ArrayList<Product>();
                // An empty body only shows a toast, leaving products, the adapter and the list
                // from any earlier load in place.
                if (response.equals("")){
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(),"Not Data Found" , Toast.LENGTH_LONG);
                    toast.show();
                }else{
                    // A missing key or a non-numeric id or price makes a getter throw; the catch
                    // only logs, and the earlier list stays because the fields are assigned after
                    // the whole array parses.
                    try{
                        JSONArray jArray = new JSONArray(response);
                        for (int i=0; i<jArray.length(); i++){
                            JSONObject json_data = jArray.getJSONObject(i);
                            Product product  = new Product();
                            int itemId = json_data.getInt("item_id");
                            String itemName = json_data.getString("item_name");
                            String itemImage = json_data.getString("item_image");
                            String labelRate = json_data.getString("label_rate");
                            int oldPrice = json_data.getInt("old_price");
                            int newPrice = json_data.getInt("new_price");
                            String stockStatus = json_data.getString("stock_status");
                            product.setId(itemId);
                            product.setName(itemName);
                            product.setImage(itemImage);
                            product.setLabelRate(labelRate);
                            product.setOldPrice(oldPrice);
                            product.setNewPrice(newPrice);
                            product.setStockStatus(stockStatus);
                            data_list.add(product);
                        }
                        // Assigned only once every element has parsed, so the field and adapter
                        // never hold a partial list.
                        products = data_list;
                        // A new adapter per load discards any filter applied to the previous one.
                        productAdapter = new ProductListAdapter(getActivity(), products);
                        productList.setAdapter(productAdapter);
                        // Both listeners must be set on every new adapter, or row and cart clicks
                        // would not reach this fragment.
                        productAdapter.setItemClickListener(SearchProductFragment.this);
                        productAdapter.setAddToCartListener(SearchProductFragment.this);
                        updateListHeight(productAdapter.getCount());
                    }catch (Exception e){
                        Log.e("log_tag", "Error Parsing Data "+ e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            // A network failure only logs and closes the loading dialog; no toast is shown and the
            // list stays as it was.
            @Override public void onErrorResponse(VolleyError volleyError) { Log.i("My error", volleyError+""); progressHelper.dismissLoadingDialog();}
        }){@Override protected Map<String, String> getParams(){Map<String, String> params = new HashMap<String, String>(); params.put("action", "SearchProduct");return params;}};
        // Dispatch is asynchronous; the response listener runs later, so nothing after this line
        // can rely on products.
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(strReq);
    }
    /**
     * Asks how many units to add and posts the pick with quantity_gm "0"; labelRate fills the
     * title.
     */
    public void showQuantityDialog(final String userId, final String productId, final String itemName, final String itemImage, final String labelRate, final String itemPrice){
        AlertDialog.Builder alertDialog  = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_for_quantity_add_mycart, null);
        alertDialog.setView(dialogView);
        TextView message = (TextView)dialogView.findViewById(R.id.dialog_quantity_add_mycart_txt_title);
        message.setText("Select Quantity in "+labelRate);
        final RadioGroup rGroup = (RadioGroup)dialogView.findViewById(R.id.dialog_quantity_add_mycart_radioGroup1);
        TextView bCancel = (TextView)dialogView.findViewById(R.id.dialog_quantity_add_mycart_txt_cancel);
        TextView bSelect = (TextView)dialogView.findViewById(R.id.dialog_quantity_add_mycart_txt_select);
        final AlertDialog dialog = alertDialog.create();
        // The window animation is set on the created dialog before show so it applies when the
        // dialog opens and closes.
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;
        dialog.setCanceledOnTouchOutside(true);
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Cancelling sends nothing to the server.
                dialog.cancel();
            }
        });
        // Each radio button's tag holds the quantity it stands for
        bSelect.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {if(rGroup.getCheckedRadioButtonId() == -1) {Toast.makeText(getActivity().getApplicationContext(), "Please Select Quantity", Toast.LENGTH_LONG).show();
        }else{
            // Reached only when one button is checked, so the lookup below finds a RadioButton.
            dialog.dismiss();
            int selectID = rGroup.getCheckedRadioButtonId();
            RadioButton rSelected = (RadioButton) dialogView.findViewById(selectID);
            // Parsing and re-formatting normalises the tag, e.g. a tag of "02" is sent as "2"; a
            // non-numeric tag throws here before any request.
            String itemQty = String.valueOf(Integer.parseInt(rSelected.getTag().toString()));
            addToCart(userId, productId, itemName, itemImage, labelRate, itemPrice,itemQty,"0");}}});
        dialog.show();
    }
    /**
     * Asks for a weight split across two groups and posts kg as item_quantity and grams as
     * quantity_gm.
     */
    public void showWeightDialog(final String userId,final String productId, final String itemName, final String itemImage, final String labelRate, final String itemPrice){
        AlertDialog.Builder alertDialog  = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_for_weight_add_mycart, null);
        alertDialog.setView(dialogView);
        final RadioGroup rGroup1 = (RadioGroup)dialogView.findViewById(R.id.dialog_weight_add_mycart_radioGroup1);
        final RadioGroup rGroup2 = (RadioGroup)dialogView.findViewById(R.id.dialog_weight_add_mycart_radioGroup2);
        TextView bCancel = (TextView)dialogView.findViewById(R.id.dialog_weight_add_mycart_txt_cancel);
        TextView bSelect = (TextView)dialogView.findViewById(R.id.dialog_weight_add_mycart_txt_select);
        final AlertDialog dialog = alertDialog.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;
        dialog.setCanceledOnTouchOutside(true);
        bCancel.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {dialog.cancel(); }});
        bSelect.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // At least one of the two groups must be checked before anything is sent.
                if(rGroup1.getCheckedRadioButtonId() == -1 && rGroup2.getCheckedRadioButtonId() == -1) { Toast.makeText(getActivity().getApplicationContext(), "Please Select Weight", Toast.LENGTH_LONG).show();
                }else{
                    dialog.dismiss();
                    int selectID1 = rGroup1.getCheckedRadioButtonId();
                    // For an unchecked group the id is -1 and findViewById returns null; that
                    // button is read only when its group's id is above 0.
                    RadioButton rSelected1 = (RadioButton) dialogView.findViewById(selectID1);
                    int selectID2 = rGroup2.getCheckedRadioButtonId();
                    RadioButton rSelected2 = (RadioButton) dialogView.findViewById(selectID2);
                    // An unselected group contributes "0"
                    String kg = "0", gram = "0";
                    // When both groups are checked, group 1 supplies the kg and group 2 the
                    // grams.
                    if (rGroup1.getCheckedRadioButtonId() > 0 && rGroup2.getCheckedRadioButtonId() > 0) {kg = rSelected1.getTag().toString(); gram = rSelected2.getTag().toString(); }
                    else if (rGroup1.getCheckedRadioButtonId() > 0) {kg = rSelected1.getTag().toString(); gram = "0";}
                    else if (rGroup2.getCheckedRadioButtonId() > 0) { gram = rSelected2.getTag().toString(); kg = "0";}
                    // kg is sent as item_quantity and gram as quantity_gm.
                    addToCart(userId, productId, itemName, itemImage, labelRate, itemPrice, kg, gram);}}});
        // Like the quantity dialog, cancelling or tapping outside sends nothing.
        dialog.show();
    }
    /**
     * Opens the detail screen for the tapped row, passing its product id under "product_id".
     */
    @Override public void onItemClick(final int position, final int id) {
        // position indexes products, which must already be loaded; the click can only come from
        // the adapter a load created.
        Product product = products.get(position);
        Fragment fragment = new ProductDetailFragment();
        Bundle b = new Bundle();
        b.putInt("product_id", product.getId());
        FragmentManager fragmentManager  = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Arguments are attached before the commit so the detail fragment can read them when
        // created.
        fragment.setArguments(b);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right,R.anim.slide_out_to_left,R.anim.slide_in_from_left,R.anim.slide_out_to_right);
        fragmentTransaction.replace(R.id.fragment_container,fragment,"KEY");
        // The back stack entry lets the back key return to this list from the detail screen.
        fragmentTransaction.addToBackStack("SearchProduct");
        fragmentTransaction.commit();
    }
    /**
     * Applies the checks in order: logged in, a saved delivery address, not "out_stock"; then
     * label rate "weight" picks the weight dialog and anything else the quantity dialog.
     */
    @Override public void onAddToCart(final int position, final int id) {
        Product product = products.get(position);
        if (sessionManager.isLoggedIn() == false){
            showLoginDialog("You Need To Login In. \n To add item into AddCart.");
        }else{
            // With no saved address the user is sent to pick a delivery location, and the item is
            // not added.
            if (sessionManager.getAddress().equals("")) {
                Fragment fragment = new DeliveryLocationFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                fragmentTransaction.replace(R.id.fragment_container, fragment, "KEY");
                fragmentTransaction.addToBackStack("Home");
                fragmentTransaction.commit();
            }else{
                // Only the exact status "out_stock" blocks adding; any other value is treated as
                // in stock.
                if (product.getStockStatus().equals("out_stock")){
                    progressHelper.showWarningMessage("Out of Stock", "This Item Currently Out of Stock");
                }else{
                    if (product.getLabelRate().equals("weight")){
                        // The cart receives the product's new price as a string, e.g. 45 becomes
                        // "45".
                        showWeightDialog(String.valueOf(sessionManager.getUserId()), String.valueOf(product.getId()), product.getName(), product.getImage(), product.getLabelRate(), String.valueOf(product.getNewPrice()));
                    }else{
                        showQuantityDialog(String.valueOf(sessionManager.getUserId()), String.valueOf(product.getId()), product.getName(), product.getImage(), product.getLabelRate(), String.valueOf(product.getNewPrice()));
                    }
                }
            }
            }
        }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The helpers are created before any request is queued, because the network callbacks use
        // them.
        View rootView = inflater.inflate(R.layout.fragment_search_product, container,false);
        progressHelper = new DialogHelper(getActivity());
        sessionManager = new UserPreferences(getActivity());
        titleText = (TextView)rootView.findViewById(R.id.layout_back_bar_1_txt_title);
        backButton = (ImageView)rootView.findViewById(R.id.layout_back_bar_1_img_back);
        titleText.setText("Search Product");
        searchField = (EditText) rootView.findViewById(R.id.search_product_edit_search);
        productList = (ListView)rootView.findViewById(R.id.search_product_list_view);
        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP pops one entry per press, and returning true consumes
                // the key.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                try{
                    // Lowercased with the device locale before it reaches the adapter's filter.
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    // Before a load finishes productAdapter is null; the empty catch swallows that
                    // exception, so typing early does nothing.
                    productAdapter.filter(text);
                }catch(Exception e){}
            }
        });
        backButton.setOnClickListener(this);
        // When offline no request is made and the list stays empty; nothing here retries later.
        if(NetworkUtils.isConnected(getActivity())){
            loadSearchProducts();
        }else{
            Toast.makeText(getActivity().getApplicationContext(), "No Network Connection ,Try Again", Toast.LENGTH_SHORT).show();}
        return rootView;
    }
    /**
     * Only the back button is routed here; it pops the top back stack entry.
     */
    @Override public void onClick(View v) { if (v == backButton){ getActivity().getSupportFragmentManager().popBackStack();} }}
