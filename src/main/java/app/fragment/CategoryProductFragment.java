/*
 * Shows the products of one category in a list loaded by a POST request, lets the user re-sort
 * them from a bottom sheet, opens a detail screen when a row is tapped, and adds items to a cart.
 * onCreateView reads the arguments, creates the dialog helper and the preferences, and starts the
 * first load when a network is available. The two loading methods fill the products and adapter
 * fields, and the row and cart callbacks look up their product in that list by position. A cart
 * tap checks login, saved address and stock, then opens a quantity or weight picker whose choice
 * goes to addToCart. All three requests are queued on the ImageCacheManager singleton's queue and
 * report back through the dialog helper, toasts or the log.
 */
package app.fragment;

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

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.NetworkUtils;
import com.fenvitia.freshlist.utils.UserPreferences;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.android.volley.VolleyError;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;

import app.adapter.ProductListAdapter2;

import app.model.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the header buttons and for the adapter's row taps and cart
 * taps, so every click path ends in a method of this class.
 */
public class CategoryProductFragment extends Fragment implements View.OnClickListener, ProductListAdapter2.OnItemClickListener, ProductListAdapter2.OnCartClickListener {


    TextView titleView;
    ImageView backButton;
    ImageView sortButton;
    ListView listView;
    View rootView;
    Bundle arguments;
    DialogHelper dialogHelper;
    /**
     * Checked on each cart tap for login state, saved address and user id.
     */
    UserPreferences session;
    /**
     * Starts empty and is replaced from the arguments in onCreateView; loadCategoryProducts sends
     * it as the cat_id form field.
     */
    private String categoryId = "";
    /**
     * The rows currently shown; onItemClick and onCartClick index it by adapter position, so both
     * loading methods replace it together with the adapter.
     */
    List<Product> products;
    ProductListAdapter2 adapter;

    /**
     * Builds one Product from a JSON object. getInt and getString throw JSONException when a key
     * is missing or cannot be converted, and that exception ends the whole parse loop in the
     * caller.
     */
    private Product parseProduct(JSONObject json) throws JSONException {
        int id = json.getInt("item_id");
        String name = json.getString("item_name");
        String itemImage = json.getString("item_image");
        String labelRate = json.getString("label_rate");
        int oldPrice = json.getInt("old_price");
        int newPrice = json.getInt("new_price");
        String stockStatus = json.getString("stock_status");

        return new Product(id, name, itemImage, labelRate, oldPrice, newPrice, stockStatus);
    }




    /**
     * Shows the loading dialog, builds an empty list and an adapter over it, then POSTs
     * action=CategoryList with the category id; the adapter is attached to the list view only
     * after the reply parses.
     */
    private void loadCategoryProducts() {
        dialogHelper.showLoadingDialog();

        // The adapter wraps this same list object, so rows added in the response handler show up
        // once the adapter is set.
        products=new ArrayList<>();
        adapter = new ProductListAdapter2(getActivity(), products);

        // Registering listeners for click events inside the list adapter
        adapter.setOnItemClickListener(this);
        adapter.setOnCartClickListener(this);


        StringRequest request=new StringRequest(Request.Method.POST, "https://api.grocery.example/app/food_product_category_list.php",
                new Listener<String>() {
                    @Override
                    public void onResponse(String  response) {
                        dialogHelper.hideLoadingDialog();

                        // The literal reply no_data means the category has no items: the sort
                        // button is hidden because there is nothing to sort, and an alert is shown
                        // instead of parsing.
                        if (response.equals("no_data")){
                            sortButton.setVisibility(View.INVISIBLE);
                            dialogHelper.showAlertDialog("Notify", "No Item List in This Categories");
                        }else{

                            // Any other reply is parsed as a JSON array. If one element fails, the
                            // exception is only logged and setAdapter is skipped, so no rows are
                            // shown.
                            try {
                                JSONArray jsonArray=new JSONArray(response);

                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject json=jsonArray.getJSONObject(i);
                                    products.add(parseProduct(json));
                                }
                                // Setting the adapter after the loop shows the list once, already
                                // complete.
                                listView.setAdapter(adapter);
                            }catch (Exception e){
                                Log.e("log_tag", "Error Parsing Data " + e.toString());
                            }

                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only logs and closes the dialog; the list
                        // stays empty with no message to the user.
                        Log.i("My error", error + "");
                        dialogHelper.hideLoadingDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "CategoryList");
                params.put("cat_id", categoryId);

                return params;
            }
        };
        // The request is added to the queue held by the ImageCacheManager singleton, which runs it
        // and calls back on one of the two listeners.
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(request);
    }



    /**
     * Asks the server for the category's products again, ordered by mAction, which showSortDialog
     * sets to DEFAULT, A_TO_Z, Z_TO_A, LOW_TO_HIGH or HIGH_TO_LOW. The new list and adapter
     * replace the shown ones only after every element has parsed.
     */
    private void loadSortedProducts(final String mAction, final String mCategory) {
        dialogHelper.showProgressDialog("Sorting Product...");

        // The shown list stays in products until a sorted one has parsed, so a tap meanwhile
        // still finds its row.
        final List<Product> sorted=new ArrayList<>();
        // The new adapter gets the same listeners, so taps on sorted rows reach this fragment just
        // like the first load.
        final ProductListAdapter2 sortedAdapter = new ProductListAdapter2(getActivity(), sorted);
        sortedAdapter.setOnItemClickListener(this);
        sortedAdapter.setOnCartClickListener(this);


        StringRequest  request=new StringRequest(Request.Method.POST, "https://api.grocery.example/app/sort_by_product_list.php",
                new Listener<String>() {
                    @Override
                    public void onResponse(String  response) {
                        // The progress dialog is closed first so it never stays up. The method
                        // then returns if the fragment is detached, because the toast needs the
                        // activity.
                        dialogHelper.hideProgressDialog();
                        if (getActivity() == null) {
                            return;
                        }

                        // An empty reply means no results: a toast is shown and the current list
                        // stays.
                        if (response.equals("")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Not Data Found", Toast.LENGTH_LONG).show();
                        }else{

                            try {
                                JSONArray jsonArray=new JSONArray(response);
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject json=jsonArray.getJSONObject(i);
                                    // Sets the same seven fields parseProduct reads, from the same
                                    // keys, one setter at a time.
                                    Product product=new Product();
                                    product.setId(json.getInt("item_id"));
                                    product.setName(json.getString("item_name"));
                                    product.setImage(json.getString("item_image"));
                                    product.setLabelRate(json.getString("label_rate"));
                                    product.setOldPrice(json.getInt("old_price"));
                                    product.setNewPrice(json.getInt("new_price"));
                                    product.setStockStatus(json.getString("stock_status"));

                                    sorted.add(product);
                                }
                                // products and adapter are swapped together so positions from the
                                // new adapter index the list it displays; on a parse failure
                                // neither changes and the old rows stay shown.
                                products=sorted;
                                adapter=sortedAdapter;
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }catch (Exception e){
                                Log.e("log_tag", "Error Parsing " + e.toString());
                            }

                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("My error", error + "");
                        dialogHelper.hideProgressDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The sort mode goes under action, and category carries the arguments' "category"
                // value rather than categoryId.
                Map<String, String>  params = new HashMap<>();
                params.put("action", mAction);
                params.put("category", mCategory);

                return params;
            }
        };

        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(request);
    }


    /**
     * Shows a custom dialog with the given message. Cancel only closes it; Login swaps the
     * fragment container to LoginFragment and pushes the change on the back stack under "Home", so
     * Back returns here.
     */
    private void showLoginDialog(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_for_login_notify, null);

        dialogBuilder.setView(dialogView);
        TextView messageTxt = dialogView.findViewById(R.id.dialog_login_notify_txt_message);
        Button cancelBtn = dialogView.findViewById(R.id.dialog_login_notify_b_cancel);
        Button loginBtn = dialogView.findViewById(R.id.dialog_login_notify_b_login);

        final Dialog alertDialog = dialogBuilder.create();
        // A touch outside the dialog closes it just as Cancel does.
        alertDialog.setCanceledOnTouchOutside(true);

        messageTxt.setText(message);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing the dialog before the transaction keeps it from staying open over the
                // login screen.
                alertDialog.dismiss();
                Fragment mFragment = new LoginFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                ft.replace(R.id.fragment_container, mFragment, "KEY");
                ft.addToBackStack("Home");
                ft.commit();
            }
        });

        alertDialog.show();
    }


    /**
     * Builds a bottom sheet with a close icon and five sort options. Each option closes the sheet,
     * reads "category" from the arguments when tapped, and calls loadSortedProducts with its own
     * mode string.
     */
    private void showSortDialog() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.bottom_sheet_dialog_sort_by, null);
        bottomSheetDialog.setContentView(view);

        ImageView close=view.findViewById(R.id.bottom_sheet_dialog_img_close);
        TextView sortByDefault=view.findViewById(R.id.bottom_sheet_dialog_txt_default);
        TextView sortByAtoZ=view.findViewById(R.id.bottom_sheet_dialog_txt_a_to_z);
        TextView sortByZtoA=view.findViewById(R.id.bottom_sheet_dialog_txt_z_to_a);
        TextView sortByLowToHigh=view.findViewById(R.id.bottom_sheet_dialog_txt_low_to_high);
        TextView sortByHighToLow=view.findViewById(R.id.bottom_sheet_dialog_txt_high_to_low);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bottomSheetDialog.dismiss();
            }
        });

        sortByDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bottomSheetDialog.dismiss();
                // The category is read at tap time, so it uses whatever the arguments Bundle holds
                // then.
                String mCategory=arguments.getString("category");
                loadSortedProducts("DEFAULT",mCategory);

            }
        });

        sortByAtoZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bottomSheetDialog.dismiss();
                String mCategory=arguments.getString("category");
                loadSortedProducts("A_TO_Z",mCategory);
            }
        });

        sortByZtoA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bottomSheetDialog.dismiss();
                String mCategory=arguments.getString("category");
                loadSortedProducts("Z_TO_A",mCategory);
            }
        });

        sortByLowToHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bottomSheetDialog.dismiss();
                String mCategory=arguments.getString("category");
                loadSortedProducts("LOW_TO_HIGH",mCategory);
            }
        });

        sortByHighToLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bottomSheetDialog.dismiss();
                String mCategory=arguments.getString("category");
                loadSortedProducts("HIGH_TO_LOW",mCategory);
            }
        });

        bottomSheetDialog.show();
    }


    /**
     * POSTs one cart line for the user. A reply of "insert" or "update" gives the matching success
     * toast, "error" gives a generic failure toast, and any other reply text is shown as the toast
     * itself.
     */
    private void  addToCart(
            final String userId, final String productId, final String productName,
            final String productImage, final String productCategory,final String productPrice,
            final String quantityKG,final String quantityGM){

        // The progress dialog stays up until one of the two listeners closes it.
        dialogHelper.showProgressDialog("Updating Cart Product..");

        StringRequest  request=new StringRequest(Request.Method.POST, "https://api.grocery.example/app/add_product_my_cart.php",
                new Listener<String>() {
                    @Override
                    public void onResponse(String  response) {
                        dialogHelper.hideProgressDialog();
                        // If the fragment is detached when the reply arrives, nothing is shown
                        // after the dialog closes, since the toasts need the activity.
                        if (getActivity() == null) {
                            return;
                        }

                        if (response.equals("insert")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Add Cart Success", Toast.LENGTH_LONG).show();
                        } else if (response.equals("update")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Update Cart Success", Toast.LENGTH_LONG).show();
                        }else if (!response.equals("error")){
                            Toast.makeText(getActivity().getApplicationContext(),response.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Error in Add Cart Item", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("My error", error + "");
                        dialogHelper.hideProgressDialog();
                        if (getActivity() == null) {
                            return;
                        }
                        // A transport failure gives the same message as an "error" reply.
                        Toast.makeText(getActivity().getApplicationContext(), "Error in Add Cart Item", Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<>();
                params.put("user_id",userId);
                params.put("product_id",productId);
                params.put("item_name",productName);
                params.put("item_image",productImage);
                // The label_rate field carries whatever was passed as productCategory; onCartClick
                // fills it from product.getLabelRate().
                params.put("label_rate",productCategory);
                params.put("item_price",productPrice);
                // item_quantity holds the kilogram or count value and quantity_gm the grams; the
                // quantity dialog always sends "0" grams.
                params.put("item_quantity",quantityKG);
                params.put("quantity_gm",quantityGM);

                return params;
            }
        };

        // This request goes through the ImageCacheManager queue used for the product lists.
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Picker for items sold by count. It requires one radio choice, takes the count from the
     * chosen button's tag, and passes it to addToCart with zero grams.
     */
    public void showQuantityDialog(final String mUserID, final String mProductID,final String mProductName,
                                   final String mProductImage,final String mProductCategory, final String mProductPrice) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_for_quantity_add_mycart, null);
        dialogBuilder.setView(dialogView);

        TextView mTitle=dialogView.findViewById(R.id.dialog_quantity_add_mycart_txt_title);
        mTitle.setText("Select Quantity in "+mProductCategory);

        final RadioGroup mRadioGroup=dialogView.findViewById(R.id.dialog_quantity_add_mycart_radioGroup1);
        TextView cancel = dialogView.findViewById(R.id.dialog_quantity_add_mycart_txt_cancel);
        TextView select = dialogView.findViewById(R.id.dialog_quantity_add_mycart_txt_select);

        final Dialog alertDialog = dialogBuilder.create();
        // The window exists once create() has run, so the exit animation style can be set before
        // show().
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;
        alertDialog.setCanceledOnTouchOutside(true);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Check to Validate the property
                if (mRadioGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please Select Quantity", Toast.LENGTH_LONG).show();
                }else{

                    alertDialog.dismiss();

                    int selectedId = mRadioGroup.getCheckedRadioButtonId();
                    RadioButton selectedQuantity = dialogView.findViewById(selectedId);
                    // The tag goes through Integer.parseInt and back to a string, so a tag of "03"
                    // is sent as "3". A tag that is not an integer throws here, after the dialog
                    // has already closed.
                    String quantity= String.valueOf(Integer.parseInt(selectedQuantity.getTag().toString()));
                    String quantityGM="0";

                    addToCart(mUserID,mProductID,mProductName,mProductImage,
                            mProductCategory,mProductPrice,quantity,quantityGM);

                }
            }
        });

        alertDialog.show();
    }

    /**
     * Picker for items sold by weight. It has one radio group for kilograms and one for grams;
     * either or both may be chosen, and an unchosen group contributes "0".
     */
    public void showWeightDialog(final String userID, final String productId, final String productNAME, final String productIMAGE,
                                 final String productCATEGORY, final String productPRICE) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_for_weight_add_mycart, null);
        dialogBuilder.setView(dialogView);

        final RadioGroup mRadioGroup1=dialogView.findViewById(R.id.dialog_weight_add_mycart_radioGroup1);// All KG Block Group
        final RadioGroup mRadioGroup2=dialogView.findViewById(R.id.dialog_weight_add_mycart_radioGroup2);// All GM Block Group

        TextView cancel = dialogView.findViewById(R.id.dialog_weight_add_mycart_txt_cancel);
        TextView select = dialogView.findViewById(R.id.dialog_weight_add_mycart_txt_select);

        final Dialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;
        alertDialog.setCanceledOnTouchOutside(true);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Check to Validate the property

                if (mRadioGroup1.getCheckedRadioButtonId() == -1 && mRadioGroup2.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please Select Weight", Toast.LENGTH_LONG).show();
                }else{

                    alertDialog.dismiss();

                    // When a group has no choice its id is -1 and findViewById returns null, so
                    // each button below is only read in branches where its group's id is positive.
                    int RG1 = mRadioGroup1.getCheckedRadioButtonId();
                    final RadioButton RDB1 = dialogView.findViewById(RG1);

                    int RG2 = mRadioGroup2.getCheckedRadioButtonId();
                    final RadioButton RDB2 = dialogView.findViewById(RG2);


                    String quantityKG;
                    String quantityGM;

                    // Case trace: with tags "1" and "500" chosen, item_quantity is 1 and
                    // quantity_gm is 500. With only the kilogram tag "2", grams is "0". With only
                    // the gram tag "250", kilograms is "0".
                    if((mRadioGroup1.getCheckedRadioButtonId()>0)&&(mRadioGroup2.getCheckedRadioButtonId()>0)){
                        quantityKG= RDB1.getTag().toString();
                        quantityGM= RDB2.getTag().toString();
                    }
                    else if(mRadioGroup1.getCheckedRadioButtonId()>0){
                        quantityKG= RDB1.getTag().toString();
                        quantityGM="0";
                    }
                    else if(mRadioGroup2.getCheckedRadioButtonId()>0){
                        quantityKG="0";
                        quantityGM= RDB2.getTag().toString();
                    }else{
                        quantityKG="0";
                        quantityGM="0";
                    }

                    addToCart(userID,productId,productNAME,productIMAGE,
                            productCATEGORY,productPRICE,quantityKG,quantityGM);

                }
            }
        });

        alertDialog.show();
    }

    // Implement the OnItemClickListener callback
    @Override
    public void onItemClick(int position,int productId) {
        // The position reported by the adapter indexes products, and only that product's id is
        // handed to the detail screen.
        Product product=products.get(position);

        Bundle mBundle=new Bundle();
        mBundle.putInt("product_id", product.getId());

        Fragment mFragment = new ProductDetailFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        mFragment.setArguments(mBundle);
        ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        ft.replace(R.id.fragment_container, mFragment, "KEY");
        // The back stack entry lets Back return from the detail screen to this list.
        ft.addToBackStack("ProductByCategory");
        ft.commit();
    }

    @Override
    public void onCartClick(int position, int productId) {
        // Checks run in this order: login, then a saved address, then stock. Only then does
        // label_rate "weight" pick the weight dialog; any other value picks the quantity dialog.
        Product product=products.get(position);

        if (!session.isLoggedIn()) {
            showLoginDialog("You Need To Login In. \n To add item into AddCart.");
        }else{
            // An empty saved address opens DeliveryLocationFragment instead of a picker, pushed on
            // the back stack under "Home".
            if (session.getAddress().equals("")) {

                Fragment mFragment = new DeliveryLocationFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                ft.replace(R.id.fragment_container, mFragment, "KEY");
                ft.addToBackStack("Home");
                ft.commit();

            }else{
                // The status "out_stock" blocks the picker with an alert; any other status goes
                // on.
                if (product.getStockStatus().equals("out_stock")) {
                    dialogHelper.showAlertDialog("Out of Stock","This Item Currently Out of Stock");
                }else{

                    if (product.getLabelRate().equals("weight")) {
                       // The user id and the new price are turned into strings because addToCart
                       // sends every value as a form field.
                       showWeightDialog(String.valueOf(session.getUserId()),
                                String.valueOf(product.getId()),
                                product.getName(),
                                product.getImage(),
                                product.getLabelRate(),
                                String.valueOf(product.getNewPrice()));
                    } else {
                        showQuantityDialog(String.valueOf(session.getUserId()),
                                String.valueOf(product.getId()),
                                product.getName(),
                                product.getImage(),
                                product.getLabelRate(),
                                String.valueOf(product.getNewPrice()));

                    }
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the view, reads the arguments, and creates the helpers before anything that uses
        // them; the first load runs only if a network is available.
        rootView = inflater.inflate(R.layout.fragment_product_by_category, container, false);
        arguments = this.getArguments();
        dialogHelper=new DialogHelper(getActivity());
        session=new UserPreferences(getActivity());

        // Read once here; the sort path reads the separate "category" key when a sort option is
        // tapped.
        categoryId = arguments.getString("cat_id");

        titleView = rootView.findViewById(R.id.layout_back_bar_2_txt_title);
        backButton = rootView.findViewById(R.id.layout_back_bar_2_img_back);
        sortButton = rootView.findViewById(R.id.layout_back_bar_2_img_sort_by);

        titleView.setText("Product List");

        listView = rootView.findViewById(R.id.product_by_category_listview);

        // Load the products only when a network connection is available
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity().getApplicationContext(), "No Network Connection ,Try Again", Toast.LENGTH_SHORT).show();
        } else {
            loadCategoryProducts();
        }

        // The back key pops the fragment back stack
        rootView.setFocusableInTouchMode(true);
        // The root view has to be focusable and focused for the key listener below to receive the
        // Back key.
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP pops the stack once per press rather than on both the
                // down and up events; returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        getActivity().getSupportFragmentManager().popBackStack();
                        return true;
                    }
                }
                return false;
            }
        });

        // Both header views share this fragment as their click listener, and onClick tells them
        // apart.
        sortButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onClick(View view) {

        if (view==backButton) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (view==sortButton) {
            showSortDialog();
        }

    }
}
