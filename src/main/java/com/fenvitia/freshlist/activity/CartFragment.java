/*
 * Shows the signed-in user's shopping cart as a list, lets the user change quantities or remove
 * rows, and keeps a price summary and a checkout bar in step with the list. onCreateView checks
 * login and network state, then loadCartItems posts the user id and rebuilds cartItems and a fresh
 * CartAdapter from the JSON reply, registering this fragment for the adapter's click, plus, minus
 * and remove callbacks. Those callbacks send update or remove requests, and each success handler
 * edits cartItems in place before calling updateTotals and toggleCheckoutBar, which must run after
 * the list changes. The static subTotal and grandTotal fields carry the last computed amounts to
 * the checkout check and to the delivery address screen.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.adapter.CartAdapter;
import app.fragment.DeliveryAddressFragment;
import app.fragment.LoginFragment;
import app.fragment.ProductDetailFragment;
import app.model.CartItem;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class CartFragment extends Fragment implements View.OnClickListener, CartAdapter.ItemClickListener,
		CartAdapter.PlusListener, CartAdapter.MinusListener, CartAdapter.RemoveListener {
	/**
	 * Backing list for the adapter; it is replaced wholesale on each load and changed in place by
	 * the update and remove handlers, so positions from adapter callbacks index straight into it.
	 */
	List<CartItem> cartItems;
	UserPreferences sessionManager;
	DialogHelper progressHelper;

	/**
	 * Static, so the values are shared by every instance of this fragment and outlive a new view;
	 * onClick and the checkout dialog read whatever updateTotals stored last.
	 */
	private static int subTotal;
	private static int grandTotal;

	ListView cartListView;
	CartAdapter cartAdapter;

	TextView titleView;
	TextView subTotalView;
	TextView flChargeView;
	TextView deliveryChargeView;
	TextView totalView;

	ImageView backButton;
	RelativeLayout checkoutLayout;

	/**
	 * Joins the whole quantity and the gram field into a decimal string and multiplies it by the
	 * unit price. For example, quantity 2 and gram field 500 give "2.500", so 2.5 × 40 = 100. A
	 * unit item with gram field 0 yields "3.0", the plain count. An empty list returns 0.
	 */
	private float computeSubTotal(List<CartItem> items) {
		float subTot = 0; // initial subTotal
		for (int i = 0; i < items.size(); i++) {
			String quantity = String.valueOf(items.get(i).getItemQuantity()) + "."
					+ String.valueOf(items.get(i).getItemQuantityGm());
			subTot = (subTot + (Float.parseFloat(quantity) * items.get(i).getUnitPrice()));
		}
		return subTot;
	}

	/**
	 * Multiplies the unit price of the row at position by the quantity string parsed as a float,
	 * which must be a valid number or parseFloat throws. Callers cast the result to int, so a
	 * fraction is dropped: 1.5 × 25 = 37.5 becomes 37.
	 */
	private float computeItemPrice(int position, String quantity) {
		float multiplier = Float.parseFloat(quantity);
		float price = cartItems.get(position).getUnitPrice();
		return multiplier * price;
	}

	/**
	 * Fetches the cart for the session user and rebuilds the list. Both the success and the error
	 * listener hide the progress indicator first, so it never stays up. A "no_data" reply still
	 * binds an empty list, which zeroes the totals and hides the checkout bar.
	 */
	private void loadCartItems() {
		progressHelper.showProgress();
		String url = "https://www.shop-backend.example/freshlist/app/my_cart_list.php";
		StringRequest strReq = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressHelper.hideProgress();
						try {
							List<CartItem> newCartItems = new ArrayList<CartItem>();
							if (response.equals("no_data")) {
								progressHelper.showMessageDialog("Message",
										"No Item Found in Your Cart");
							} else {
								// Every element must carry all the keys read below. A missing key
								// or a non-integer number throws; the catch logs it, and cartItems
								// keeps its previous contents.
								JSONArray jArray = new JSONArray(response);
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject jObject = jArray.getJSONObject(i);
									CartItem cartItem = new CartItem();
									int id = jObject.getInt("id");
									int user_id = jObject.getInt("user_id");
									int product_id = jObject
											.getInt("product_id");
									String item_name = jObject
											.getString("item_name");
									String item_image = jObject
											.getString("item_image");
									String label_rate = jObject
											.getString("label_rate");
									int unit_price = jObject
											.getInt("unit_price");
									int item_price = jObject
											.getInt("item_price");
									int item_quantity = jObject
											.getInt("item_quantity");
									int item_quantity_gm = jObject
											.getInt("item_quantity_gm");
									cartItem.setId(id);
									cartItem.setUserId(user_id);
									cartItem.setProductId(product_id);
									cartItem.setItemName(item_name);
									cartItem.setItemImage(item_image);
									cartItem.setLabelRate(label_rate);
									cartItem.setUnitPrice(unit_price);
									cartItem.setItemPrice(item_price);
									cartItem.setItemQuantity(item_quantity);
									cartItem.setItemQuantityGm(item_quantity_gm);
									newCartItems.add(cartItem);
								}
							}
							// A new adapter is created on every load, so the listener
							// registrations below must be repeated each time or the rows lose
							// their callbacks.
							cartItems = newCartItems;
							cartAdapter = new CartAdapter(getActivity(), cartItems);
							cartListView.setAdapter(cartAdapter);
							cartAdapter.setItemClickListener(CartFragment.this);
							cartAdapter.setPlusListener(CartFragment.this);
							cartAdapter.setMinusListener(CartFragment.this);
							cartAdapter.setRemoveListener(CartFragment.this);
							// updateTotals reads cartItems, so it runs only after the new list has
							// been assigned.
							updateTotals();
							toggleCheckoutBar(cartAdapter.getCount());
						} catch (Exception e) {
							Log.e("log_tag", "Error Parsing Data " + e.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only logs and hides the progress indicator; the list
						// and the totals stay as they were.
						Log.i("My error", "" + error);
						progressHelper.hideProgress();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				String user_id = String.valueOf(sessionManager.getUserId());
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", user_id);
				return params;
			}
		};
		// The request goes through the shared queue held by ImageCacheManager, and its listeners
		// run later on delivery, so code after this call never sees the new list.
		ImageCacheManager.getInstance(getActivity()).addToRequestQueue(strReq);
	}

	/**
	 * Sends the new quantity and price for one product. On a "success" reply it writes the same
	 * values into the row at position, so the screen matches what was sent. position is captured
	 * when the request starts, so the list must not be reordered while the request is pending.
	 */
	private void updateCartItem(final String action, final int position,
			final int userId, final int productId, final int itemPrice,
			final int quantity, final int quantityGm) {
		progressHelper.showLoadingDialog("Updating Quantity");
		String url = "https://www.shop-backend.example/freshlist/app/update_product_my_cart.php";
		StringRequest strReq = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressHelper.dismissLoadingDialog();
						if (response.equals("success")) {
							final CartItem item = cartAdapter.getItem(position);
							// A minus on a unit item with quantity 1 reaches this branch, because
							// it sends 0 and 0.
							if (quantity == 0 && quantityGm == 0) { // remove an item if the quantity is equal to 0
								cartItems.remove(item);
								cartAdapter.notifyDataSetChanged();
							}
							item.setItemPrice(itemPrice);
							item.setItemQuantity(quantity);
							item.setItemQuantityGm(quantityGm);
							cartAdapter.notifyDataSetChanged();
							cartListView.invalidateViews();
							cartListView.refreshDrawableState();
							// Totals are recomputed from cartItems after the row fields change, so
							// the summary reflects the new quantity.
							updateTotals();
							toggleCheckoutBar(cartAdapter.getCount());
						} else {
							// Any reply other than "success" leaves the list untouched; "error"
							// gets a fixed message, and any other text is shown as it is.
							if (response.equals("error")) {
								Toast.makeText(getActivity().getApplicationContext(),
												"Error in Add Cart Item", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity().getApplicationContext(), response.toString(), Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("My error", "" + error);
						progressHelper.dismissLoadingDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				String user_id = String.valueOf(userId);
				String product_id = String.valueOf(productId);
				String item_price = String.valueOf(itemPrice);
				String item_quantity = String.valueOf(quantity);
				String item_quantity_gm = String.valueOf(quantityGm);
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", action);
				params.put("user_id", user_id);
				params.put("product_id", product_id);
				params.put("item_price", item_price);
				params.put("item_quantity", item_quantity);
				params.put("item_quantity_gm", item_quantity_gm);
				return params;
			}
		};
		ImageCacheManager.getInstance(getActivity()).addToRequestQueue(strReq);
	}

	/**
	 * Asks the server to drop one product from the user's cart, using the action string chosen by
	 * the caller. Only a "success" reply removes the row locally, after which the totals and the
	 * checkout bar are refreshed.
	 */
	private void removeCartItem(final String action, final int position,
			final int userId, final int productId) {
		progressHelper.showLoadingDialog("Removing Item");
		String url = "https://www.shop-backend.example/freshlist/app/update_product_my_cart.php";
		StringRequest strReq = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressHelper.dismissLoadingDialog();
						if (response.equals("success")) {
							Toast.makeText(getActivity().getApplicationContext(),
											"Remove Success",
											Toast.LENGTH_LONG).show();
							// The row is looked up through the adapter by the position captured
							// when the request was made, and cartItems.remove(Object) drops that
							// same instance from the backing list.
							final CartItem item = cartAdapter.getItem(position);
							cartItems.remove(item);
							cartAdapter.notifyDataSetChanged();
							cartListView.invalidateViews();
							cartListView.refreshDrawableState();
							updateTotals();
							toggleCheckoutBar(cartAdapter.getCount());
						} else {
							if (response.equals("error")) {
								Toast.makeText(getActivity().getApplicationContext(),
												"Error in Add Cart Item",
												Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity().getApplicationContext(),
												response.toString(),
												Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("My error", "" + error);
						progressHelper.dismissLoadingDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				String user_id = String.valueOf(userId);
				String product_id = String.valueOf(productId);
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", action);
				params.put("user_id", user_id);
				params.put("product_id", product_id);
				return params;
			}
		};
		ImageCacheManager.getInstance(getActivity()).addToRequestQueue(strReq);
	}

	/**
	 * Opens a picker with one radio group for kilograms and one for grams, preselects the item's
	 * current weight, and on Select sends the chosen weight through updateCartItem. The buttons'
	 * tags hold the numbers as strings, and both the preselection and the reading of the choice
	 * depend on that.
	 */
	public void showWeightPicker(final int position, final int userId,
			final int productId, final int currentKg, final int currentGm) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View dialogView = inflater.inflate(R.layout.dialog_for_select_item_weight, null);
		builder.setView(dialogView);
		RadioGroup radioGroup1 = (RadioGroup) dialogView.findViewById(R.id.dialog_select_item_weight_radioGroup1);
		RadioButton kg0 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_0_kg);
		RadioButton kg1 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_1_kg);
		RadioButton kg2 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_2_kg);
		RadioButton kg3 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_3_kg);
		RadioButton kg4 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_4_kg);
		RadioButton kg5 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_5_kg);
		RadioButton kg6 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_6_kg);
		RadioButton kg7 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_7_kg);
		RadioButton kg8 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_8_kg);
		RadioButton kg9 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_9_kg);
		RadioButton kg10 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_10_kg);

		RadioGroup radioGroup2 = (RadioGroup) dialogView.findViewById(R.id.dialog_select_item_weight_radioGroup2);
		RadioButton gm0 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_0_gm);
		RadioButton gm100 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_100_gm);
		RadioButton gm200 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_200_gm);
		RadioButton gm300 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_300_gm);
		RadioButton gm400 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_400_gm);
		RadioButton gm500 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_500_gm);
		RadioButton gm600 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_600_gm);
		RadioButton gm700 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_700_gm);
		RadioButton gm800 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_800_gm);
		RadioButton gm900 = (RadioButton) dialogView.findViewById(R.id.dialog_select_item_weight_900_gm);

		final TextView cancel = (TextView) dialogView.findViewById(R.id.dialog_select_item_weight_txt_cancel);
		final TextView select = (TextView) dialogView.findViewById(R.id.dialog_select_item_weight_txt_select);
		// Create the AlertDialog object
		final Dialog dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;
		dialog.setCanceledOnTouchOutside(true);
		// select current weight
		if(kg0.getTag().equals(String.valueOf(currentKg))) {
			kg0.setChecked(true);
		} else if (kg1.getTag().equals(String.valueOf(currentKg))) {
			kg1.setChecked(true);
		} else if(kg2.getTag().equals(String.valueOf(currentKg))) {
			kg2.setChecked(true);
		} else if(kg3.getTag().equals(String.valueOf(currentKg))) {
			kg3.setChecked(true);
		}else if(kg4.getTag().equals(String.valueOf(currentKg))) {
			kg4.setChecked(true);
		}else if(kg5.getTag().equals(String.valueOf(currentKg))) {
			kg5.setChecked(true);
		}else if(kg6.getTag().equals(String.valueOf(currentKg))) {
			kg6.setChecked(true);
		}else if(kg7.getTag().equals(String.valueOf(currentKg))) {
			kg7.setChecked(true);
		}else if(kg8.getTag().equals(String.valueOf(currentKg))) {
			kg8.setChecked(true);
		}else if(kg9.getTag().equals(String.valueOf(currentKg))) {
			kg9.setChecked(true);
		}else if(kg10.getTag().equals(String.valueOf(currentKg))) {
			kg10.setChecked(true);
		}

		if (gm0.getTag().equals(String.valueOf(currentGm))) {
			gm0.setChecked(true);
		} else if (gm100.getTag().equals(String.valueOf(currentGm))) {
			gm100.setChecked(true);
		} else if (gm200.getTag().equals(String.valueOf(currentGm))) {
			gm200.setChecked(true);
		} else if (gm300.getTag().equals(String.valueOf(currentGm))) {
			gm300.setChecked(true);
		} else if (gm400.getTag().equals(String.valueOf(currentGm))) {
			gm400.setChecked(true);
		} else if (gm500.getTag().equals(String.valueOf(currentGm))) {
			gm500.setChecked(true);
		} else if (gm600.getTag().equals(String.valueOf(currentGm))) {
			gm600.setChecked(true);
		} else if (gm700.getTag().equals(String.valueOf(currentGm))) {
			gm700.setChecked(true);
		} else if (gm800.getTag().equals(String.valueOf(currentGm))) {
			gm800.setChecked(true);
		} else if (gm900.getTag().equals(String.valueOf(currentGm))) {
			gm900.setChecked(true);
		}
		// set listener to views
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The checked buttons' tags give the numbers: tags 2 and 500 give quantity
				// "2.500", and with a unit price of 60 the price sent is (int)(2.5 × 60) = 150.
				int selectedId1 = radioGroup1.getCheckedRadioButtonId();
				RadioButton radioButton1 = (RadioButton) dialogView.findViewById(selectedId1);
				int selectedId2 = radioGroup2.getCheckedRadioButtonId();
				RadioButton radioButton2 = (RadioButton) dialogView.findViewById(selectedId2);
				int quantityKg = Integer.parseInt(radioButton1.getTag().toString());
				int quantityGm = Integer.parseInt(radioButton2.getTag().toString());
				String quantity = String.valueOf(quantityKg) + "." + String.valueOf(quantityGm);
				int itemPrice = (int) computeItemPrice(position, quantity);
				// update item weight
				updateCartItem("UpdateProduct", position, userId, productId,
						itemPrice, quantityKg, quantityGm);
			}
		});
		// show dialog
		dialog.show();
	}

	/**
	 * Recomputes the subtotal from cartItems and picks a delivery charge by tier: below 150 it
	 * costs 30, from 150 to 199 it costs 20, and from 200 up it is free. A fixed charge of 10 is
	 * added and shown in flChargeView. For example, a subtotal of 120 gives 120 + 30 + 10 = 160,
	 * and 180 gives 180 + 20 + 10 = 210. An empty cart shows zero on every line.
	 */
	private void updateTotals() {
		String rs_symbol = getActivity().getString(R.string.rupee_symbol);
		// The cast to int drops any fraction of the float sum before the tiers are checked.
		subTotal = (int) computeSubTotal(cartItems);
		int deliveryCharge = 0, flCharge = 10;
		if (subTotal != 0) {
			if (subTotal < 150) {
				deliveryCharge = 30;
			} else if (subTotal < 200) {
				deliveryCharge = 20;
			} else {
				deliveryCharge = 0;
			}
			// The fixed charge of 10 is added only when the subtotal is nonzero.
			grandTotal = subTotal + deliveryCharge + flCharge;
		} else {
			grandTotal = subTotal + deliveryCharge + 0;
			flCharge = 0;
		}
		// Amounts are whole numbers with ".00" appended, so the labels never show a fractional
		// part.
		subTotalView.setText(rs_symbol + String.valueOf(subTotal) + ".00");
		flChargeView.setText(rs_symbol + String.valueOf(flCharge) + ".00");
		deliveryChargeView.setText(rs_symbol + String.valueOf(deliveryCharge) + ".00");
		totalView.setText(rs_symbol + String.valueOf(grandTotal) + ".00");
	}

	/**
	 * Shows the checkout bar only while the list has rows, and resizes the list only in that case,
	 * so the resize never runs on an empty adapter.
	 */
	private void toggleCheckoutBar(int productCount) {
		if (productCount > 0) {
			checkoutLayout.setVisibility(View.VISIBLE);
			// adjust listview height
			fitListViewToContent(cartListView);
		} else {
			checkoutLayout.setVisibility(View.GONE);
		}
	}

	// measure every row and set the list height so all rows are shown
	private static void fitListViewToContent(ListView listView) {
		final ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth();
		View v = null;
		int h = 0;
		int wm = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing the previous row back in as the convert view lets the adapter reuse one view
			// to measure every row.
			v = adapter.getView(i, v, listView);
			if (i == 0) {
				v.setLayoutParams(new ViewGroup.LayoutParams(wm, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			v.measure(wm, View.MeasureSpec.UNSPECIFIED);
			h += v.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The row heights are summed, plus one divider between each pair of rows: three rows of 80
		// px with a 2 px divider give 240 + 4 = 244. Zero rows would give a negative height, which
		// toggleCheckoutBar avoids by calling this only when the count is positive.
		params.height = h + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Shows the delivery notice with a CHECKOUT button. Confirming hands grandTotal to
	 * DeliveryAddressFragment as "total_amount" and replaces this fragment, adding a back stack
	 * entry named "Cart" so that Back returns here.
	 */
	private void showCheckoutConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater vi = getActivity().getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View dialogView = vi.inflate(R.layout.dialog_for_confirm_message, null);
		builder.setView(dialogView);
		TextView title = (TextView) dialogView.findViewById(R.id.dialog_confirm_message_txt_title);
		TextView message = (TextView) dialogView.findViewById(R.id.dialog_confirm_message_txt_message);
		TextView cancel = (TextView) dialogView.findViewById(R.id.dialog_confirm_message_txt_cancel);
		TextView confirm = (TextView) dialogView.findViewById(R.id.dialog_confirm_message_txt_confirm);
		final String titleTxt = "Important Notice";
		final String messageTxt = "1. We Are Food Deliver in only (Pune City) \n 2. Order Delivery Timing from 8:00AM to 8:00PM";
		final String confirmTxt = "CHECKOUT";
		title.setText(titleTxt);
		message.setText(messageTxt);
		confirm.setText(confirmTxt);
		// Create the AlertDialog object
		final Dialog dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_down_up_exit;
		dialog.setCanceledOnTouchOutside(true);
		//set listener to views
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Bundle args = new Bundle();
				args.putInt("total_amount", grandTotal);
				Fragment fragment = new DeliveryAddressFragment();
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				fragment.setArguments(args);

				transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				transaction.replace(R.id.fragment_container, fragment, "KEY");
				transaction.addToBackStack("Cart");
				transaction.commit();
			}
		});
		//show dialog
		dialog.show();
	}

	/**
	 * Prompt shown when no user is logged in. The Login button swaps in LoginFragment on the same
	 * container with a back stack entry, so that Back comes back to this screen.
	 */
	private void showLoginDialog(String dialogMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater vi = LayoutInflater.from(getActivity());
		final View dialogView = vi.inflate(R.layout.dialog_for_login_notify, null);
		builder.setView(dialogView);
		TextView messageTxt = (TextView) dialogView.findViewById(R.id.dialog_login_notify_txt_message);
		Button cancel = (Button) dialogView.findViewById(R.id.dialog_login_notify_b_cancel);
		Button login = (Button) dialogView.findViewById(R.id.dialog_login_notify_b_login);
		// Create the AlertDialog object
		final Dialog dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations;
		dialog.setCanceledOnTouchOutside(true);
		messageTxt.setText(dialogMessage);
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
				Fragment fragment = new LoginFragment();
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

				transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				transaction.replace(R.id.fragment_container, fragment, "KEY");
				transaction.addToBackStack("Home");
				transaction.commit();
			}
		});
		dialog.show();
	}

	@Override
	public void onRemove(int position, int id) {
		CartItem item = cartItems.get(position);
		int userId = sessionManager.getUserId();
		removeCartItem("RemoveProduct", position, userId, item.getProductId());
	}

	@Override
	public void onItemClick(int position, int id) {
		CartItem item = cartItems.get(position);
		Bundle args = new Bundle();
		args.putInt("product_id", item.getProductId());
		Fragment fragment = new ProductDetailFragment();
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragment.setArguments(args);
		transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		transaction.replace(R.id.fragment_container, fragment, "KEY");
		transaction.addToBackStack("Cart");
		transaction.commit();
	}

	@Override
	public void onPlus(int position) {
		CartItem item = cartItems.get(position);
		int userId = sessionManager.getUserId();
		if (item.getLabelRate().equals("weight")) {
			showWeightPicker(position, userId, item.getProductId(), item.getItemQuantity(), item.getItemQuantityGm());
		} else {
			int quantity = (item.getItemQuantity() + 1);
			int itemPrice = (int) computeItemPrice(position, String.valueOf(quantity));
			updateCartItem("PlusProduct", position, userId, item.getProductId(), itemPrice, quantity, 0);
		}
	}

	@Override
	public void onMinus(int position) {
		CartItem item = cartItems.get(position);
		int userId = sessionManager.getUserId();
		if (item.getLabelRate().equals("weight")) {
			showWeightPicker(position, userId, item.getProductId(), item.getItemQuantity(), item.getItemQuantityGm());
		} else {
			int quantity = (item.getItemQuantity() - 1);
			int itemPrice = (int) computeItemPrice(position, String.valueOf(quantity));
			updateCartItem("MinusProduct", position, userId, item.getProductId(), itemPrice, quantity, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cart, container, false);
		progressHelper = new DialogHelper(getActivity());
		sessionManager = new UserPreferences(getActivity());
		// initialize views
		backButton = (ImageView) rootView.findViewById(R.id.layout_back_bar_1_img_back);
		titleView = (TextView) rootView.findViewById(R.id.layout_back_bar_1_txt_title);
		titleView.setText("My Cart");
		cartListView = (ListView) rootView.findViewById(R.id.cart_list_view);
		subTotalView = (TextView) rootView.findViewById(R.id.cart_lbl_sub_total);
		flChargeView = (TextView) rootView.findViewById(R.id.cart_lbl_fl_charge);
		deliveryChargeView = (TextView) rootView.findViewById(R.id.cart_lbl_delivery_charge);
		totalView = (TextView) rootView.findViewById(R.id.cart_lbl_total);
		checkoutLayout = (RelativeLayout) rootView.findViewById(R.id.cart_relative_checkout);
		// The bar stays hidden until a load finds at least one row, when toggleCheckoutBar shows
		// it.
		checkoutLayout.setVisibility(View.GONE);
		// Focus lets the root view receive the Back key, so the key listener below runs.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Acting only on ACTION_UP handles each press once, instead of on both the down
				// and the up event.
				if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
				{
					getActivity().getSupportFragmentManager().popBackStack();
                    return true;
				}
				return false;
			}
		});
		// add listener to views
		backButton.setOnClickListener(this);
		checkoutLayout.setOnClickListener(this);
		// check login state
		if (!sessionManager.isLoggedIn()) {
			showLoginDialog("You Need To Login In. \n To add item into cart.");
		} else {
			// check network connection
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				Toast.makeText(getActivity().getApplicationContext(),
						"No Network Connection", Toast.LENGTH_SHORT).show();
				// INVISIBLE, unlike GONE, keeps the bar's space in the layout.
				checkoutLayout.setVisibility(View.INVISIBLE);
			} else {
				loadCartItems();
			}
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
		if (v == checkoutLayout) {
			if (subTotal < 50) {
				progressHelper.showWarningDialog("Warning",
						"Minimum Buy Item of Rs. 50");

			} else {
				showCheckoutConfirmDialog();
			}
		}
	}

}
