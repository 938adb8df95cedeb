/*
 * Shows the shop's categories as a two-column grid and opens a category's products when one is
 * tapped. onCreateView builds the screen and, only when a network is connected, calls
 * loadCategories. loadCategories posts action=AllCategory through the shared Volley queue and, on
 * success, stores the parsed list in categories and installs a CategoryAdapter with this fragment
 * as its click listener. onCategoryClick looks the tapped position up in that same list, so it can
 * only be reached after a load succeeded. The back arrow pops the fragment back stack.
 */
package com.fenvitia.freshlist.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.CategoryAdapter;
import app.fragment.CategoryProductFragment;
import app.model.CategoryItem;
import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.DialogHelper;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.fenvitia.freshlist.utils.NetworkUtils;

/**
 * The category grid. A tap on a category opens its products in CategoryProductFragment, with the
 * category's id under "cat_id" and its name under "category".
 */
public class CategoryListFragment extends Fragment implements View.OnClickListener, CategoryAdapter.CategoryClickListener {

    private ImageView backButton;
    private RecyclerView recyclerView;
    private List<CategoryItem> categories;
    private DialogHelper progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
        // Created before any request so that both network callbacks can dismiss the same dialog
        // they showed.
        progress = new DialogHelper(getActivity());

        TextView titleText = (TextView) rootView.findViewById(R.id.layout_back_bar_1_txt_title);
        backButton = (ImageView) rootView.findViewById(R.id.layout_back_bar_1_img_back);
        titleText.setText("Categories");
        backButton.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.category_list_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Offline, only a toast appears and no request is made. The grid stays empty and nothing
        // retries until the view is created again.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity().getApplicationContext(), "No Network Connection ,Try Again", Toast.LENGTH_SHORT).show();
        } else {
            loadCategories();
        }
        return rootView;
    }

    /**
     * Fetches the categories, a JSON array of {cat_id, cat_name, cat_image}, and shows them.
     */
    private void loadCategories() {
        // DialogHelper makes this dialog non-cancelable, so each of the two callbacks below must
        // dismiss it or the screen stays blocked.
        progress.showLoadingDialog();
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.grocery.example/app/food_product_category_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a parse failure cannot leave the dialog up.
                        progress.dismissLoadingDialog();
                        try {
                            // The reply must be a top-level JSON array; anything else throws here
                            // and lands in the catch below.
                            JSONArray jArray = new JSONArray(response);
                            List<CategoryItem> items = new ArrayList<>();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);
                                // getString throws when a key is missing. That abandons the whole
                                // list, not just this entry.
                                items.add(new CategoryItem(jObj.getString("cat_id"), jObj.getString("cat_name"), jObj.getString("cat_image")));
                            }
                            // The field is replaced only after every entry parsed, so
                            // onCategoryClick never sees a half-built list.
                            categories = items;
                            // Each successful load installs a new adapter instead of updating an
                            // existing one.
                            CategoryAdapter adapter = new CategoryAdapter(getActivity(), categories);
                            adapter.setCategoryClickListener(CategoryListFragment.this);
                            recyclerView.setAdapter(adapter);
                        } catch (Exception e) {
                            // The error is only logged; the user sees an empty grid with no
                            // message.
                            Log.e("log_tag", "Error Parsing Data " + e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures also just close the dialog and log, with no
                        // retry and no message to the user.
                        progress.dismissLoadingDialog();
                        Log.i("My error", "" + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these params as a form-encoded POST body; the server picks the list
                // by the action value.
                Map<String, String> params = new HashMap<>();
                params.put("action", "AllCategory");
                return params;
            }
        };
        // Goes through the app-wide queue, whose callbacks Volley delivers on the main thread, so
        // the views above can be touched directly.
        ImageCacheManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onCategoryClick(int position, String id) {
        // position must index the same list the adapter was built from, because the name is looked
        // up there while the id is used exactly as passed.
        Bundle bundle = new Bundle();
        bundle.putString("cat_id", id);
        bundle.putString("category", categories.get(position).getName());

        Fragment fragment = new CategoryProductFragment();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Enter and exit animations for this forward step, then the two that play when Back
        // reverses it.
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        // Replacing the container destroys this fragment's view. Returning through the back stack
        // runs onCreateView again, which fetches the categories anew.
        transaction.replace(R.id.fragment_container, fragment, "KEY");
        // The back stack entry is what lets Back, or the back arrow, return to this grid.
        transaction.addToBackStack("CategoryList");
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener; the check ignores any other view.
        if (v == backButton) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
