/*
 * Shows the signed-in user's notifications in a list, fetched from the server once each time the
 * view is created. onCreateView wires the back bar and back key, then checks the network and calls
 * loadNotifications. That method posts the session's user id through the shared Volley queue. Its
 * callback parses the JSON reply into Notification2 items and replaces the list's adapter. Both
 * the back arrow and the hardware back key pop the activity's fragment back stack.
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

import app.adapter.NotificationListAdapter;
import app.model.Notification2;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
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
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements View.OnClickListener {
    /**
     * Replaced as a whole on every parsed reply and handed to a new adapter, never edited in
     * place.
     */
    List<Notification2> notifications;
    ListView listView;
    NotificationListAdapter adapter;
    DialogHelper loader;
    UserPreferences session;
    TextView titleText;
    ImageView backButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.fragment_notification, container, false);
        session = new UserPreferences(getActivity());
        loader = new DialogHelper(getActivity());
        titleText = (TextView) rootView.findViewById(R.id.layout_back_bar_1_txt_title);
        backButton = (ImageView) rootView.findViewById(R.id.layout_back_bar_1_img_back);
        titleText.setText("Notification");
        listView = (ListView) rootView.findViewById(R.id.notification_list_view);
        backButton.setOnClickListener(this);

        // The root view must be focusable in touch mode and hold focus, or its key listener never
        // receives the hardware back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each back press once rather than on both the
                // down and the up event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
        // When offline only a toast is shown and no request is queued, so the list keeps no
        // adapter and stays empty until the view is created again.
        if(!NetworkUtils.isConnected(getActivity()))
            Toast.makeText(getActivity().getApplicationContext(), "No Network Connection, Please Try Again", Toast.LENGTH_SHORT).show();
        else
            loadNotifications();
        return rootView;
    }

    private void loadNotifications(){
        loader.showMessageDialog("Order Message Loading");
        final String connectionURL =  "https://www.shop-backend.example/freshlist/app/my_notification_list.php";
        final StringRequest request = new StringRequest(Request.Method.POST, connectionURL,
                new Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before parsing, so a malformed reply still leaves
                        // the screen usable.
                        loader.dismissLoadingDialog();
                        List<Notification2> notificationList = new ArrayList<Notification2>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status=jsonObject.getString("status");
                            String message=jsonObject.getString("message");
                            // Only a "success" status fills the list; any other status shows the
                            // server's message in a dialog and leaves the list empty.
                            if (status.equals("success")){
                                JSONArray itemsArray = jsonObject.getJSONArray("data");
                                for(int j=0;j<itemsArray.length();j++) {
                                    Notification2 item = new Notification2();
                                    JSONObject jsonData = itemsArray.getJSONObject(j);
                                    // Every item must carry id, date_send, title and message; one
                                    // missing field throws and drops the whole reply.
                                    int id=jsonData.getInt("id");
                                    String date_send=jsonData.getString("date_send");
                                    String title=jsonData.getString("title");
                                    String message1=jsonData.getString("message");

                                    item.setId(id);
                                    item.setCreatedAt(date_send);
                                    item.setTitle(title);
                                    item.setMessage(message1);
                                    notificationList.add(item);
                                }
                            }
                            else
                                loader.showCustomMessage("Notify", message);

                            // Reached on both branches, so a failed status still installs an
                            // adapter over an empty list and clears any rows shown before.
                            notifications=notificationList;
                            adapter = new NotificationListAdapter(getActivity(), notifications);
                            listView.setAdapter(adapter);

                        } catch (Exception e) {
                            // Parse errors are only logged, and the list keeps whatever adapter it
                            // had.
                            Log.e("log_tag", "Error Parsing Data " + e.toString());
                        }
                    }
                }, new ErrorListener(){ @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures only log and close the dialog; the user sees no
                // message.
                Log.i("My error", error + "");
                loader.dismissLoadingDialog();
            }}){
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for the POST body when the request is sent, so the user id is read
                // from the session at that time.
                String user_id=String.valueOf(session.getUserId());
                Map<String,String> params = new HashMap<>();
                params.put("action","NotificationList");
                params.put("user_id", user_id);
                return params;
            }
        };

        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, so no other view reaches this
        // method.
        if(view == backButton)
            getActivity().getSupportFragmentManager().popBackStack();
    }
}
