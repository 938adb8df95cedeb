/*
 * Lists all products page by page and lets the user open a product or add it to the cart.
 * onCreateView binds the views, requests the first page through loadProducts when a network is
 * available, and installs a scroll listener that calls loadMoreProducts whenever the last row
 * comes into view. The products list, pageOffset and the loading flag are shared by these calls,
 * and the adapter's row callbacks index into that same list. onAddToCart sends a tap through
 * login, address, stock and unit checks to a weight or quantity dialog, whose choice addToCart
 * posts. Navigation replaces the fragment container and adds to the back stack, so popping returns
 * to this list.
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.adapter.ProductListAdapter;
import app.model.Product;

import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.NetworkUtils;
import com.fenvitia.freshlist.utils.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends Fragment implements View.OnClickListener,ProductListAdapter.ItemClickListener,ProductListAdapter.AddToCartListener
{
    /* Assign From User Interface */

    ImageView backButton;
    TextView title;
    View rootView;
    /**
     * Created together with products in loadProducts; the adapter holds that same list, so
     * appending to products and notifying the adapter is how new pages appear.
     */
    ProductListAdapter adapter;
    ListView listView;
    /**
     * Inline progress view shown only while a further page loads; the first page uses the
     * DialogHelper loading dialog instead.
     */
    RelativeLayout progressBar;
    DialogHelper messageHelper;
    UserPreferences sessionHelper;

    List<Product> products;
    /* Check For load More Product Variables */

    int pageLimit = 10;
    /**
     * Start index sent with the next request. The scroll listener sets it to the number of rows
     * already shown, so after two full pages it is 20.
     */
    int pageOffset = 0;
    /**
     * True while a page request is in flight, which blocks further requests. It also stays true
     * once the server answers no_value, so scrolling asks for no more pages after the last one.
     */
    boolean loading = false;

    public ProductListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView =  inflater.inflate(R.layout.fragment_all_product_list, container, false);

        messageHelper = new DialogHelper(getActivity());
        sessionHelper = new UserPreferences(getActivity());

        backButton = (ImageView) rootView.findViewById(R.id.layout_back_bar_1_img_back);
        title = (TextView) rootView.findViewById(R.id.layout_back_bar_1_txt_title);
        title.setText("FL Product");
        listView = (ListView) rootView.findViewById(R.id.all_product_listview);
        progressBar = (RelativeLayout) rootView.findViewById(R.id.layout_progress_bar_relative);
        progressBar.setVisibility(View.GONE);

        // Without a network nothing is requested, and products and adapter stay null. The list
        // then has no adapter, so its row count stays zero and the scroll listener never fires a
        // page load.
        if (!NetworkUtils.isNetworkAvailable(getActivity()))
        {
            Toast.makeText(getActivity().getApplicationContext(), "No Network Connection ,Try Again", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Paging state is reset so that a recreated view starts again from the first page,
            // even though the fragment instance and its fields survive on the back stack.
            pageOffset = 0;
            loading=false;
            loadProducts();
        }

        // Focus is needed for the key listener to receive the back key; only ACTION_UP pops, so
        // one press pops once.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        } );
        backButton.setOnClickListener(this);
        // Installed after the first request is queued. The listener's totalItemCount != 0 check
        // keeps it idle until the first page has set the adapter.
        setupScrollListener();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if(view==backButton)
        {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void loadProducts()
    {
        // A blocking loading dialog covers the first page; both listeners dismiss it.
        messageHelper.showLoadingDialog();
        // A fresh list and adapter replace any earlier ones, so a reload starts from empty instead
        // of appending to old rows.
        products = new ArrayList<Product>();
        adapter = new ProductListAdapter(getActivity(),products);
        adapter.setItemClickListener(this);
        adapter.setAddToCartListener(this);
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, "https://grocery.example/app/food_product_category_list.php", new Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                messageHelper.dismissLoadingDialog();
                // The dialog is dismissed before the null check so it never stays up. Everything
                // after the check needs the activity and is skipped once the fragment is detached.
                if (getActivity() == null) {
                    return;
                }

                // The server answers with the literal text no_value when there are no rows. Any
                // other body is parsed as a JSON array of product objects.
                if(response.equals("no_value"))
                {
                    Toast.makeText(getActivity().getApplicationContext(),"Not Data Found",Toast.LENGTH_LONG).show();
                }
                else
                {
                    try
                    {
                        JSONArray jsonArray = new JSONArray(response);
                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            products.add(parseProduct(jsonObject));
                        }
                        // The adapter is attached only after the first page is filled. Until then
                        // the list reports no rows, which keeps the scroll listener from
                        // requesting more.
                        listView.setAdapter(adapter);
                    }
                    catch (Exception e)
                    {
                        Log.e("log_tag", "Error Parsing Data " + e.toString());
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("My error", "" + error);
                messageHelper.dismissLoadingDialog();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> map = new HashMap<>();
                map.put("action","AllProduct");
                // Volley reads these values when it builds the request body; on this first request
                // pageOffset is 0.
                map.put("start",String.valueOf(pageOffset));
                map.put("limit",String.valueOf(pageLimit));
                return map;
            }
        };
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringPostRequest);
    }
    private void loadMoreProducts()
    {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, "https://grocery.example/app/food_product_category_list.php", new Listener<String>()
        {

            public void onResponse(String response)
            {
                messageHelper.dismissLoadingDialog();

                // no_value means the previous page was the last one: loading is left true, so the
                // scroll listener never requests again for this view.
                if(response.equals("no_value"))
                {
                    progressBar.setVisibility(View.GONE);
                    loading=true;
                }
                else
                {
                    try
                    {
                        JSONArray jsonArray = new JSONArray(response);
                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            products.add(parseProduct(jsonObject));
                        }
                        // Rows were appended to the list the adapter already holds, so notifying
                        // it is enough, and the list keeps its scroll position.
                        adapter.notifyDataSetChanged();

                        progressBar.setVisibility(View.GONE);
                        // Clearing loading re-arms the scroll listener for the next page.
                        loading=false;
                    }
                    catch (Exception e)
                    {
                        Log.e("log_tag", "Error Parsing Data " + e.toString());
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("My error", "" + error);
                // INVISIBLE keeps the list's height, so no new layout asks again at once; the
                // next scroll to the end does.
                progressBar.setVisibility(View.INVISIBLE);
                loading=false;
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> map = new HashMap<>();
                map.put("action","AllProduct");
                // Same action as the first page; only start differs, taken from pageOffset as the
                // scroll listener set it.
                map.put("start",String.valueOf(pageOffset));
                map.put("limit",String.valueOf(pageLimit));
                return map;
            }
        };
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringPostRequest);
    }

    private void setupScrollListener()
    {
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // True when the last row is on screen. For example, rows 5 to 14 visible out of 15
                // gives 5 + 10 == 15. The totalItemCount != 0 guard skips calls made before any
                // rows exist.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    if (loading==false)
                    {
                        // loading is set before the request so that the many onScroll calls of one
                        // fling do not queue duplicates. pageOffset becomes the row count, so with
                        // 10 rows loaded the next page starts at index 10.
                        loading = true;
                        pageOffset = totalItemCount;
                        loadMoreProducts();
                    }
                }
            }
        });
    }

    /**
     * Shows a custom-layout dialog with the given message. Cancel only dismisses it; Login
     * dismisses it and puts LoginFragment in the container on the back stack, so back returns to
     * this list.
     */
    private void showLoginDialog(final String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.dialog_for_login_notify, null);
        builder.setView(view);

        TextView messageText = (TextView) view.findViewById(R.id.dialog_login_notify_txt_message);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_login_notify_b_cancel);
        Button loginButton = (Button) view.findViewById(R.id.dialog_login_notify_b_login);

        // The dialog is created before the listeners are set so they can capture it as a final
        // local.
        final Dialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);

        messageText.setText(message);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();

                LoginFragment fragment = new LoginFragment();
                /* Replace Fragment*/
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                fragmentTransaction.replace(R.id.fragment_container, fragment, "KEY");
                fragmentTransaction.addToBackStack("Home");
                fragmentTransaction.commit();
            }
        });

        mDialog.show();
    }
    /**
     * Posts one cart entry with every value as a string. The server replies with a plain word:
     * insert for a new entry, update for an existing one, error on failure. Any other text is
     * shown to the user as it is.
     */
    private void addToCart(final String userId,final String productId,final String itemName,final String itemImage,final String labelRate,final String itemPrice,final String getQuantity,final String getQuantityGm)
    {
        messageHelper.showMessageDialog("Updating Cart Product..");

        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, "https://grocery.example/app/add_product_my_cart.php", new Listener<String>()
        {

            public void onResponse(String response)
            {
                // The dialog is dismissed before the detached check so it closes even if the user
                // has left this screen.
                messageHelper.dismissMessageDialog();
                if (getActivity() == null) {
                    return;
                }

                if(response.equals("insert"))
                {
                    Toast.makeText(getActivity().getApplicationContext(),"Add Cart Success",Toast.LENGTH_LONG).show();
                }
                else if(response.equals("update"))
                {
                    Toast.makeText(getActivity().getApplicationContext(),"Update Cart Success",Toast.LENGTH_LONG).show();
                }
                else if(response.equals("error"))
                {
                    Toast.makeText(getActivity().getApplicationContext(),"Error in Add Cart Item",Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getActivity().getApplicationContext(),response.toString(),Toast.LENGTH_LONG).show();
                }

            }
        }, new ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.i("My error", "" + error);
                messageHelper.dismissMessageDialog();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity().getApplicationContext(),"Error in Add Cart Item",Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> map = new HashMap<>();
                map.put("user_id",userId);
                map.put("product_id",productId);
                map.put("item_name",itemName);
                map.put("item_image",itemImage);
                map.put("label_rate",labelRate);
                map.put("item_price",itemPrice);
                // Exactly one dialog fills these two fields. The quantity dialog always sends
                // quantity_gm as 0; the weight dialog may send a count, a gram value or both.
                map.put("item_quantity",getQuantity);
                map.put("quantity_gm",getQuantityGm);
                return map;
            }
        };
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringPostRequest);
    }
    /**
     * Maps one JSON object to a Product. A missing key or a non-numeric price throws
     * JSONException; the callers catch it, log it and stop parsing the rest of that page.
     */
    private Product parseProduct(JSONObject jsonObject) throws JSONException
    {
        int itemId = jsonObject.getInt("item_id");
        String itemName = jsonObject.getString("item_name");
        String itemImage = jsonObject.getString("item_image");
        String labelRate = jsonObject.getString("label_rate");
        int oldPrice = jsonObject.getInt("old_price");
        int newPrice = jsonObject.getInt("new_price");
        String stockStatus = jsonObject.getString("stock_status");
        return new Product(itemId,itemName,itemImage,labelRate,oldPrice,newPrice,stockStatus);
    }
    /*Show Dialog for Select Quantity for Add Cart Use Radio Group*/

    public void showQuantityDialog(final String userId,final String productId,final String itemName,final String itemImage,final String labelRate,final String itemPrice)
    {
        // The layout supplies radio buttons whose tag holds the count to add; labelRate is shown
        // in the title.
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater=getActivity().getLayoutInflater();
        final View view=inflater.inflate(R.layout.dialog_for_quantity_add_mycart, null);
        alertdialog.setView(view);

        TextView titleText = (TextView) view.findViewById(R.id.dialog_quantity_add_mycart_txt_title);
        final RadioGroup radioGroup =(RadioGroup)view.findViewById(R.id.dialog_quantity_add_mycart_radioGroup1);
        TextView cancelText = (TextView) view.findViewById(R.id.dialog_quantity_add_mycart_txt_cancel);
        TextView selectText = (TextView) view.findViewById(R.id.dialog_quantity_add_mycart_txt_select);

        final Dialog mDialog = alertdialog.create();
        mDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;
        mDialog.setCanceledOnTouchOutside(true);

        titleText.setText("Select Quantity in "+labelRate);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // RadioGroup reports -1 when nothing is checked; the dialog then stays open so the
                // user can still pick a quantity.
                if(radioGroup.getCheckedRadioButtonId() == -1 )
                {
                    Toast.makeText(getActivity().getApplicationContext(),"Please Select Quantity",Toast.LENGTH_LONG).show();
                }
                else
                {
                    mDialog.dismiss();

                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    RadioButton rb =(RadioButton) view.findViewById(selectedId);
                    // The tag is parsed as an int and turned back into text, so a tag of 02 is
                    // sent as 2.
                    String finalQty=String.valueOf(Integer.parseInt(rb.getTag().toString()));

                    // Count-based products always send 0 as the gram quantity.
                    addToCart(userId,productId,itemName,itemImage,labelRate,itemPrice,finalQty,"0");
                }


            }
        });
        mDialog.show();
    }
    public void showWeightDialog(final String userId,final String productId,final String itemName,final String itemImage,final String labelRate,final String itemPrice)
    {
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater=getActivity().getLayoutInflater();
        final View view=inflater.inflate(R.layout.dialog_for_weight_add_mycart, null);
        alertdialog.setView(view);

        final RadioGroup radioGroup =(RadioGroup)view.findViewById(R.id.dialog_weight_add_mycart_radioGroup1);
        final RadioGroup radioGroupGm =(RadioGroup)view.findViewById(R.id.dialog_weight_add_mycart_radioGroup2);
        TextView cancelText = (TextView) view.findViewById(R.id.dialog_weight_add_mycart_txt_cancel);
        TextView selectText = (TextView) view.findViewById(R.id.dialog_weight_add_mycart_txt_select);

        final Dialog mDialog = alertdialog.create();
        mDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;
        mDialog.setCanceledOnTouchOutside(true);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One selection in either group is enough; only when both groups are empty does
                // the dialog stay open.
                if(radioGroup.getCheckedRadioButtonId() == -1 && radioGroupGm.getCheckedRadioButtonId() == -1)
                {
                    Toast.makeText(getActivity().getApplicationContext(),"Please Select Weight",Toast.LENGTH_LONG).show();
                }
                else
                {
                    mDialog.dismiss();

                    // When a group has nothing checked its id is -1, and findViewById(-1) returns
                    // null, so rb or gmrb can be null. The branches below read a tag only from a
                    // group that has a selection.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    RadioButton rb =(RadioButton) view.findViewById(selectedId);

                    int selectedIdGm = radioGroupGm.getCheckedRadioButtonId();
                    RadioButton gmrb =(RadioButton) view.findViewById(selectedIdGm);

                    String finalQty="0";
                    String finalQtyGm="0";

                    // Generated view ids are positive, so > 0 tells which groups have a choice.
                    // For example, with only the gram group checked, item_quantity is sent as 0
                    // and quantity_gm comes from that button's tag.
                    if(radioGroup.getCheckedRadioButtonId()>0 && radioGroupGm.getCheckedRadioButtonId()>0)
                    {
                        finalQty = rb.getTag().toString();
                        finalQtyGm = gmrb.getTag().toString();
                    }
                    else if(radioGroup.getCheckedRadioButtonId()>0)
                    {
                        finalQty = rb.getTag().toString();
                        finalQtyGm = "0";
                    }
                    else if(radioGroupGm.getCheckedRadioButtonId()>0)
                    {
                        finalQty = "0";
                        finalQtyGm = gmrb.getTag().toString();
                    }
                    addToCart(userId,productId,itemName,itemImage,labelRate,itemPrice,finalQty,finalQtyGm);
                }
            }
        });
        mDialog.show();
    }

    @Override
    public void onItemClick(int position, int productId)
    {
        // The row is looked up by position in the shared list; the id sent on comes from that
        // Product, not from the productId argument.
        Product product = products.get(position);
        Bundle bundle=new Bundle();
        // The detail fragment receives the id as an argument under the key product_id.
        bundle.putInt("product_id", product.getId());

        Fragment fragment = new ProductDetailFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        fragmentTransaction.replace(R.id.fragment_container, fragment, "KEY");
        // Adding the transaction to the back stack means popping it brings this list back.
        fragmentTransaction.addToBackStack("AllProductList");
        fragmentTransaction.commit();
    }
    @Override
    public void onAddToCart(int position, int productId)
    {
        Product product = products.get(position);
        // The checks run in order: login first, then a saved delivery address, then stock, then
        // the unit type. Only the last two paths open a selection dialog.
        if(!sessionHelper.isLoggedIn())
        {
            showLoginDialog("You Need To Login In. \n To add item into AddCart.");
        }
        else if(sessionHelper.getAddress().equals(""))
        {
            // An empty saved address sends the user to DeliveryLocationFragment to set one before
            // anything can be added.
            DeliveryLocationFragment fragment = new DeliveryLocationFragment();
                /* Replace Fragment*/
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            fragmentTransaction.replace(R.id.fragment_container, fragment, "KEY");
            fragmentTransaction.addToBackStack("Home");
            fragmentTransaction.commit();
        }
        else if(product.getStockStatus().equals("out_stock"))
        {
            // Stock is compared with the literal out_stock; any other value counts as in stock.
            messageHelper.showWarningMessage("Out of Stock", "This Item Currently Out of Stock");
        }
        else if(product.getLabelRate().equals("weight"))
        {
            // Products whose labelRate is weight use the weight dialog, and every other label uses
            // the count dialog. User id, product id and price are turned into strings for the form
            // body.
            showWeightDialog(String.valueOf(sessionHelper.getUserId()),String.valueOf(product.getId()),product.getName(),product.getImage(),product.getLabelRate(),String.valueOf(product.getNewPrice()));
        }
        else
        {
            showQuantityDialog(String.valueOf(sessionHelper.getUserId()),String.valueOf(product.getId()),product.getName(),product.getImage(),product.getLabelRate(),String.valueOf(product.getNewPrice()));
        }
    }
}
