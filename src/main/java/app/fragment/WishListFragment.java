/*
 * Shows the wishlist stored on the device through WishlistDatabaseHelper and ProductListAdapter.
 * Both a row click and the add-to-cart action end in checkFoodAvailable. That method POSTs the
 * product id and opens ProductDetailFragment only when the reply is exactly "available"; any other
 * reply text is shown as a toast. Add-to-cart first routes a logged-out user to a login dialog, a
 * user with no stored address to DeliveryLocationFragment, and an "out_stock" product to an alert.
 * Every forward navigation replaces the shared fragment_container and adds a back-stack entry.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.adapter.ProductListAdapter;
import app.model.Product;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.NetworkUtils;
import com.fenvitia.freshlist.utils.UserPreferences;
import com.fenvitia.freshlist.utils.WishlistDatabaseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class WishListFragment extends Fragment implements ProductListAdapter.ItemClickListener, ProductListAdapter.AddToCartListener, View.OnClickListener {

    /**
     * Filled by loadWishList and handed to the adapter. Both click callbacks index it by row
     * position, and it stays null if the list was never loaded.
     */
    List<Product> wishItems ;

    ProductListAdapter wishListAdapter ;

    DialogHelper progressDialog ;

    /**
     * The local wishlist store that loadWishList reads from.
     */
    WishlistDatabaseHelper wishListStore ;

    ListView wishListView ;

    View rootView ;
    ImageView backButton ;
    TextView titleText ;

    UserPreferences session ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_wish_list, container, false);

        progressDialog = new DialogHelper(getActivity());
        wishListStore = new WishlistDatabaseHelper(getActivity());
        session = new UserPreferences(getActivity()) ;

        backButton = (ImageView) rootView.findViewById(R.id.layout_back_bar_1_img_back);
        titleText = (TextView) rootView.findViewById(R.id.layout_back_bar_1_txt_title);

        titleText.setText("My WishList");

        wishListView = (ListView) rootView.findViewById(R.id.my_wish_list_listview) ;

        // The wishlist is read from the local store, yet it loads only when a connection is
        // present. Without one, a toast is shown and wishItems stays null.
        if(!NetworkUtils.isConnected(getActivity()))
        {
            Toast.makeText(getActivity().getApplicationContext(), "No Network Connection ,Try Again", Toast.LENGTH_SHORT).show();
        }
        else{
            // load wishlist
            loadWishList();
        }

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button's click listener
                        getActivity().getSupportFragmentManager().popBackStack();
                        return true;
                    }
                }
                return false;
            }
        });

        backButton.setOnClickListener(this);

        return rootView ;
    }

    @Override
    public void onItemClick(int pos, int id) {
        // The product id is taken from the list at the clicked position, then checked on the
        // server before the detail page opens.
        int product_id = wishItems.get(pos).getId();
        checkFoodAvailable(product_id);
    }

    @Override
    public void onAddToCart(int pos, int id) {

        // Handle add action item clicks
        Product product = wishItems.get(pos);

        // The checks run in order: login, then address, then stock. Only the first one that fails
        // acts.
        if(!session.isLoggedIn()){
            showLoginDialog("You Need To Login In. \n To add item into AddCart.");
        }
        else if(session.getAddress().equals(""))
        {
            Fragment fragment = new DeliveryLocationFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Applying animation
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            transaction.replace(R.id.fragment_container, fragment, "KEY");

            transaction.addToBackStack("Home");
            transaction.commit();

        }
        else if(product.getStockStatus().equals("out_stock")){
            progressDialog.showAlert("Out of Stock", "This Item Currently Out of Stock");
        }
        else{
            // Here add-to-cart takes the same path as a row click: the availability check followed
            // by the detail page.
            checkFoodAvailable(product.getId()) ;
        }

    }

    private void loadWishList() {

        progressDialog.showLoading();

        try{

            // A synchronous read from the local store. Loading is hidden on both the success path
            // and the exception path.
            wishItems = wishListStore.getWishList();

            progressDialog.hideLoading();

            wishListAdapter = new ProductListAdapter(getActivity(), wishItems);
            wishListView.setAdapter(wishListAdapter);

            // checks if the wishlist is empty
            showEmptyNotice() ;

            wishListAdapter.setItemClickListener(this) ;
            wishListAdapter.setAddToCartListener(this) ;

        }catch(Exception e){
            Log.e("Log Error: ", e.toString());
            progressDialog.hideLoading();
        }

    }

    private void showEmptyNotice() {

        // Shows a notice when the adapter holds no rows, for example a wishlist the store returns
        // as empty.
        if(wishListAdapter.getCount() <= 0) {
            progressDialog.showAlert("Notify", "No Item in WishList");
        }
    }


    private void openProductDetail(int productId) {

        Bundle bundle = new Bundle();
        // ProductDetailFragment reads the product under the key "product_id".
        bundle.putInt( "product_id", productId);

        Fragment fragment = new ProductDetailFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // passing parameter with fragment
        fragment.setArguments(bundle);

        // Applying animation
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

        transaction.replace(R.id.fragment_container, fragment, "KEY");

        // The back-stack entry lets back return to this wishlist.
        transaction.addToBackStack("MyWishList");
        transaction.commit();

    }


    /**
     * food_id is final so that the anonymous listener and getParams can capture it for the detail
     * page and the request body.
     */
    private void checkFoodAvailable(final int food_id) {

        progressDialog.showProgress("Checking Food on Server..");

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.shop.example/app/wishlist_check_food.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden first, so the progress dialog clears even if the fragment has
                        // been detached in the meantime.
                        progressDialog.hideProgress();
                        // If the fragment is no longer attached, it returns before using the
                        // activity for a toast or a transaction.
                        if (getActivity() == null) {
                            return;
                        }
                        // Exact match only. Any other reply, such as a server message, is shown as
                        // a long toast.
                        if(response.equals("available")){
                            openProductDetail(food_id);
                        }
                        else{
                            Toast.makeText(getActivity().getApplicationContext(), response.toString(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("My error",""+error);
                // On error only the progress dialog is hidden, so neither navigation nor a message
                // follows.
                progressDialog.hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Defining Post parameters in map
                Map<String,String> params = new HashMap<String,String>();
                params.put("action", "FoodAvailability");
                params.put("food_id",String.valueOf(food_id));

                return params;
            }
        };
        // Adding request to request queue
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    private void showLoginDialog(String notify_msg) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View holderView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_for_login_notify, null);
        dialogBuilder.setView(holderView);

        TextView notifyText = (TextView)holderView.findViewById(R.id.dialog_login_notify_txt_message) ;
        Button cancelButton = (Button) holderView.findViewById(R.id.dialog_login_notify_b_cancel) ;
        Button loginBoutton = (Button) holderView.findViewById(R.id.dialog_login_notify_b_login) ;

        // Declared final so that both button listeners can dismiss it.
        final Dialog alert = dialogBuilder.create();
        // Tapping outside cancels the dialog, which has the same effect as Cancel.
        alert.setCanceledOnTouchOutside(true);

        notifyText.setText(notify_msg);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        loginBoutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before navigating so it does not stay over
                // LoginFragment.
                alert.dismiss();
                Fragment fragment = new LoginFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Applying animation
                transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

                transaction.replace(R.id.fragment_container, fragment, "KEY");

                // Back from the login screen returns to this wishlist.
                transaction.addToBackStack("Home");
                transaction.commit();
            }
        });

        alert.show();

    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
