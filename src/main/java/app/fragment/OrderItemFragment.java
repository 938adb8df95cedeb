/*
 * Shows one order: a header filled from the fragment arguments and a list of its items fetched
 * from the server. onCreateView queues loadOrderItems and then calls showOrderDetails. The header
 * therefore appears at once, while the items arrive later through the Volley callback. Once the
 * adapter is set, the callback sizes the ListView to the full height of its rows with
 * setListViewHeight, so all rows are laid out without scrolling inside the list. The back arrow
 * and the hardware back key both pop the fragment back stack.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.adapter.OrderItemListAdapter;
import app.model.OrderItem;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderItemFragment extends Fragment implements View.OnClickListener {

    TextView titleText;
    ImageView backButton;
    TextView orderIdText, orderDateText, totalAmountText, statusText;
    /**
     * Set only after a full reply has parsed, then wrapped by a new adapter.
     */
    List<OrderItem> orderItems;
    OrderItemListAdapter adapter;
    /**
     * Must hold the ints order_id and total_amount and the strings status and order_date; both
     * showOrderDetails and getParams read them.
     */
    Bundle arguments;
    DialogHelper loader;
    ListView itemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       View rootView= inflater.inflate(R.layout.fragment_order_item, container, false);
        arguments = getArguments();
        loader = new DialogHelper(this.getActivity());
        new UserPreferences(getActivity());
        backButton = (ImageView) rootView.findViewById(R.id.layout_back_bar_1_img_back);
        titleText = (TextView) rootView.findViewById(R.id.layout_back_bar_1_txt_title);
        titleText.setText("Order Item");
        orderIdText = (TextView) rootView.findViewById(R.id.order_item_txt_order_id);
        orderDateText = (TextView) rootView.findViewById(R.id.order_item_txt_order_date);
        totalAmountText = (TextView) rootView.findViewById(R.id.order_item_txt_total_amount);
        statusText = (TextView) rootView.findViewById(R.id.order_item_txt_status);
        itemList = (ListView) rootView.findViewById(R.id.order_item_listview);
        // The request only joins the queue here, so showOrderDetails runs right away from the
        // arguments, before any item exists.
        loadOrderItems();
        showOrderDetails();


        backButton.setOnClickListener(this);
        // Focus is needed so the key listener below receives the hardware back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP pops the back stack once per press.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    private void loadOrderItems(){
        loader.showMessageDialog("Product Loading..");
        final String connectionURL =  "https://www.shop-backend.example/freshlist/app/my_order_list.php";
        StringRequest request = new StringRequest(Request.Method.POST, connectionURL,
                new Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        loader.dismissLoadingDialog();
                        List<OrderItem> items = new ArrayList<OrderItem>();
                        // An empty body means the order has no items; a toast says so and the list
                        // keeps no adapter.
                        if (response.equals("")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Not Data Found", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // The body must be a bare JSON array of item objects. Ids and
                                // prices are read as ints, while quantity and label rate stay
                                // strings.
                                JSONArray itemsArray = new JSONArray(response);
                                for(int j=0;j<itemsArray.length();j++) {
                                    JSONObject jsonData = itemsArray.getJSONObject(j);
                                    OrderItem item = new OrderItem();
                                    int id = jsonData.getInt("order_item_id");
                                    String name = jsonData.getString("item_name");
                                    String image = jsonData.getString("item_image");
                                    String labelRate=jsonData.getString("label_rate");
                                    String quantity =jsonData.getString("item_quantity");
                                    int price=jsonData.getInt("item_price");
                                    item.setItemId(id);
                                    item.setItemName(name);
                                    item.setItemImage(image);
                                    item.setUnitType(labelRate);
                                    item.setItemQuantity(quantity);
                                    item.setItemPrice(price);
                                    items.add(item);
                                }
                                // The new list is published only after every item has parsed, so
                                // an error midway leaves the previous adapter in place.
                                orderItems=items;
                                adapter = new OrderItemListAdapter(getActivity(), orderItems);
                                itemList.setAdapter(adapter);
                                // This must run after setAdapter, because setListViewHeight
                                // measures rows through the list's current adapter.
                                refreshListHeight(adapter.getCount());
                            } catch (Exception e) {
                                Log.e("log_tag", "Error Parsing Data " + e.toString());
                            }
                        }

                    }
                }, new ErrorListener(){ @Override
            public void onErrorResponse(VolleyError error) {
                loader.dismissLoadingDialog();
                // The error may arrive after the fragment has left its activity, and then there is
                // no context for the toast.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity().getApplicationContext(), "my error :"+error, Toast.LENGTH_LONG).show();
                Log.i("My error", error + "");
            }}){
            @Override
            protected Map<String, String> getParams() {
                // The int argument is sent as decimal text, for example 42 becomes "42".
                String order_id=String.valueOf(arguments.getInt("order_id"));
                Map<String,String> params = new HashMap<>();
                params.put("action","OrderItemList");
                params.put("order_id", order_id);
                return params;
            }
        };

        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void refreshListHeight(int itemCount) {
        // Skipping zero rows avoids a height of minus one divider, since the formula adds
        // dividerHeight times (count - 1).
        if (itemCount > 0)
            setListViewHeight(itemList);
    }

    private void showOrderDetails() {
        // The order's status arrives as text: the literal string "null" means not yet delivered,
        // and any other value counts as delivered.
        String rupee=getActivity().getString(R.string.rupee_symbol);
        String order_id=String.valueOf(arguments.getInt("order_id"));
        String dlvStatus=arguments.getString("status");
        String order_date=arguments.getString("order_date");
        if (dlvStatus.equals("null")){
            statusText.setText("In-Processing");
            statusText.setTextColor(Color.parseColor("#4EC274"));
        }else{
            statusText.setText("Delivered");
            statusText.setTextColor(Color.parseColor("#78BDD7"));
        }
        // For a total_amount of 450 this yields the rupee symbol followed by "450/-".
        String total_amount=rupee+String.valueOf(arguments.getInt("total_amount"))+"/-";

        orderIdText.setText(order_id);
        orderDateText.setText(order_date);
        totalAmountText.setText(total_amount);
    }

    /**
     * Sets the list's layout height to the summed heights of all its rows plus the dividers
     * between them, and does nothing when no adapter is set.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }
        // The row width follows the list's current width; the mode is UNSPECIFIED, so rows are
        // measured without a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing back the previous view lets the adapter reuse one row view for every
            // measurement instead of inflating one per position.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // Only the first row, created with no parent, gets layout params; later passes
                // reuse that same view and keep them.
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // With the height unspecified, each row reports its natural height, which is then
            // added to the total.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        // requestLayout makes the new height take effect on the next layout pass.
        listView.requestLayout();
    }

    @Override
    public void onClick(View view) {
        if(view == backButton)
            getActivity().getSupportFragmentManager().popBackStack();
    }
}
