/*
 * Shows the signed-in user's orders and opens the detail screen for one of them. When the view is
 * created, a logged-out user is sent to LoginFragment, and a logged-in user with a network
 * connection triggers a Volley POST for that user's orders. The reply is either the literal text
 * "no_data", which shows a message, or a JSON array whose objects become Order models for
 * OrderListAdapter. The fragment registers itself as the adapter's click listener. A click copies
 * that order's fields into a Bundle and pushes OrderItemFragment onto the back stack.
 */
package app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.adapter.OrderListAdapter;
import app.model.Order;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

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
import org.json.JSONObject;

/**
 * Acts both as the adapter's order-click callback and as the click listener for the back image.
 */
public class OrderListFragment extends Fragment implements OrderListAdapter.OnOrderClickListener, View.OnClickListener {

    ListView ordersList ;
    TextView titleText ;
    ImageView backButton ;
    DialogHelper progressDialog ;
    UserPreferences session ;

    OrderListAdapter orderAdapter ;
    /**
     * Holds the same list that is passed to the adapter, so a row position from onOrderClick
     * indexes the matching Order. It stays null until a reply has been parsed.
     */
    List<Order> orders ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_orders, container, false);

        session = new UserPreferences(getActivity());
        progressDialog = new DialogHelper(getActivity());

        titleText = (TextView) view.findViewById(R.id.layout_back_bar_1_txt_title);
        backButton = (ImageView) view.findViewById(R.id.layout_back_bar_1_img_back);

        titleText.setText("My Orders");

        ordersList = (ListView) view.findViewById(R.id.my_order_listview) ;

        backButton.setOnClickListener(this);

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {
                        // handle back button's click listener
                        getActivity().getSupportFragmentManager().popBackStack();
                        return true;
                    }
                }
                return false;
            }
        });

        // The login screen replaces this fragment without a back-stack entry, so back does not
        // return to this list. The inflated view is still returned below.
        if(!session.isLoggedIn()) {

            LoginFragment loginFragment = new LoginFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            transaction.replace(R.id.fragment_container, loginFragment,
                    "KEY");
            transaction.commit();

        } else {

            // Without a connection only a toast is shown; the list stays empty and no retry is
            // scheduled.
            if ( !NetworkUtils.isConnected(getActivity()) ) {
                Toast.makeText(getActivity().getApplicationContext(), "No Network Connection", Toast.LENGTH_SHORT).show();
            } else {
                // get user orders from server
                loadOrders();
            }
        }

        return view;
    }

    @Override
    public void onOrderClick(int pos, int orderId) {

        // The order is looked up by position in the list that was parsed, so pos must be a valid
        // index into orders.
        Order order = orders.get(pos);
        int id = order.getOrderId();
        String order_date = order.getOrderDate();
        int total_amount = order.getOrderPayment();
        String status_name = order.getStatus();

        // OrderItemFragment has to read these same keys: order_id, order_date, total_amount and
        // status.
        Bundle bundle = new Bundle();
        bundle.putInt( "order_id", id);
        bundle.putString( "order_date", order_date);
        bundle.putInt( "total_amount", total_amount);
        bundle.putString( "status", status_name);

        Fragment fragment = new OrderItemFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // passing parameter with fragment
        fragment.setArguments(bundle);

        // Applying animation
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);

        transaction.replace(R.id.fragment_container, fragment, "KEY");

        // The back-stack entry lets back return to this list from the order detail.
        transaction.addToBackStack("MyOrders");
        transaction.commit();

    }

    private void loadOrders() {

        progressDialog.showLoading();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.shop.example/app/my_order_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.hideLoading();

                        // A new list is built for each reply, so earlier results are never merged
                        // in.
                        List<Order> orderLists = new ArrayList<Order>() ;

                        // The "no_data" reply is compared exactly, and before parsing, because it
                        // is not valid JSON.
                        if(response.equals("no_data")){
                            progressDialog.showMessage("Message", "You have No Order Item");
                        }
                        else
                        {
                            try {

                                JSONArray jsonArray = new JSONArray(response);

                                // getInt and getString throw if any object lacks one of the four
                                // keys. That jumps to the catch block, so orders is not assigned
                                // and no adapter is set, even for objects that parsed.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // Get json object from json array
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    Order order = new Order() ;

                                    // get data from json object
                                    int id = jsonObject.getInt("order_id");
                                    String orderDate = jsonObject.getString("order_date") ;
                                    String placedDate = jsonObject.getString("date_order_placed") ;
                                    int orderPayment = jsonObject.getInt("order_payment") ;

                                    order.setOrderId(id);
                                    order.setOrderDate(orderDate);
                                    order.setStatus(placedDate);
                                    order.setOrderPayment(orderPayment);

                                    // add order into list
                                    orderLists.add(order);

                                }
                                // Assigned before the adapter is created so that click positions
                                // and the adapter share one list.
                                orders = orderLists ;

                                // shows the list of orders
                                orderAdapter = new OrderListAdapter(getActivity(), orders);
                                ordersList.setAdapter(orderAdapter);

                                // list event listener
                                orderAdapter.setOnOrderClickListener(OrderListFragment.this);

                            } catch (Exception e) {
                                Log.e("log_tag", "Error Parsing Data " + e.toString());

                            }
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("My error",""+error);
                // On error only the loading indicator is hidden; nothing is shown to the user.
                progressDialog.hideLoading();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // The user id is turned into a string because Volley form params are a
                // String-to-String map.
                String id = String.valueOf(session.getUserId());

                // Defining Post parameters in map
                Map<String,String> params = new HashMap<String,String>();
                params.put("action", "OrderList");
                params.put("user_id", id);

                return params;
            }
        };
        // Adding request to request queue
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Pops whatever entry put this fragment on screen.
        if(v == backButton){
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
