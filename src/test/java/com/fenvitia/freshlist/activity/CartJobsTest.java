/*
 * Robolectric tests of the cart, checkout and online payment flows in MainActivity and
 * OnlinePayment, using carts filled by direct posts to the server. The helpers tap rows and
 * dialogs and then poll Drive.until until the four shown totals change. The expected totals imply
 * a flat charge of 10, and a delivery charge of 30 up to 145 of goods, 20 from 150 to 195 and none
 * from 200. Checkout needs at least 50 of goods. addLine, dialogText and tapInDialog are public
 * because OrderJobsTest reuses them.
 */
package com.fenvitia.freshlist.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvitia.freshlist.Drive;
import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.UserPreferences;
import com.razorpay.Checkout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragment.DeliveryLocationFragment;
import app.fragment.LoginFragment;
import app.fragment.OrderSummaryFragment;
import stubs.server.ShopServer;

import static com.fenvitia.freshlist.Drive.newUser;
import static com.fenvitia.freshlist.Drive.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart, checkout and online payment, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

	/** Puts a line in the user's cart: count (or kg) and grams of the product. */
	public static void addLine(int user, int product, int count, int gm) throws Exception {
		// The server must answer with the single word insert. Grams are added to the count, so
		// product 4 with 1 and 500 is 1.5 kg of tomato at 30, which is 45.
		assertEquals("insert", post("add_product_my_cart.php", "user_id", "" + user, "product_id", "" + product,
				"item_quantity", "" + count, "quantity_gm", "" + gm));
	}

	/** All visible text of the latest dialog. */
	public static String dialogText() {
		// If no dialog has been shown, getLatestDialog is null and this throws
		// NullPointerException.
		return Drive.text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	public static void tapInDialog(int id) {
		// Tests call this right after the step that opens the dialog, because any later dialog
		// would become the latest.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Opens the cart from the bottom bar and waits for the server's lines (the first of them named). */
	private static View openCart(MainActivity activity, String first) {
		activity.findViewById(R.id.main_txt_cart).performClick();
		View root = Drive.current(activity).getView();
		// Waiting for the named product means the rows exist before a test taps them by index.
		Drive.untilText(root, first);
		return root;
	}

	/** Sub total, flat charge, delivery charge and total as shown. */
	private static String totals(View root) {
		// For the banana and tomato cart this reads ₹145.00 ₹10.00 ₹30.00 ₹185.00: sub total,
		// flat, delivery, total.
		return text(root, R.id.cart_lbl_sub_total) + " " + text(root, R.id.cart_lbl_fl_charge) + " "
				+ text(root, R.id.cart_lbl_delivery_charge) + " " + text(root, R.id.cart_lbl_total);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps a view of a cart row (on a weight row, plus and minus open the weight picker). */
	private static void tapRow(View root, int row, int id) {
		((ListView) root.findViewById(R.id.cart_list_view)).getChildAt(row).findViewById(id).performClick();
	}

	/** Taps a view of a cart row, then waits until the totals change. */
	private static void update(View root, int row, int id) {
		// The totals are captured before the tap, so a tap that leaves them unchanged makes until
		// time out.
		String before = totals(root);
		tapRow(root, row, id);
		Drive.until(() -> !totals(root).equals(before));
	}

	/** In the open weight picker: picks kilograms and grams and selects them, then waits for the new totals. */
	private static void pickWeight(View root, int kgId, int gmId) {
		String before = totals(root);
		// Both a kilogram and a gram radio button are chosen before Select confirms the weight.
		tapInDialog(kgId);
		tapInDialog(gmId);
		tapInDialog(R.id.dialog_select_item_weight_txt_select);
		Drive.until(() -> !totals(root).equals(before));
	}

	/** From a loaded cart: checkout, the notice's CHECKOUT, then the delivery address screen. */
	private static Fragment checkout(MainActivity activity, View cart) {
		// The Important Notice dialog comes before the address screen. Its confirm button leads
		// there, and Drive.current idles so the new fragment is the one returned.
		cart.findViewById(R.id.cart_relative_checkout).performClick();
		assertTrue(dialogText(), dialogText().contains("Important Notice"));
		tapInDialog(R.id.dialog_confirm_message_txt_confirm);
		return Drive.current(activity);
	}

	/** A fresh user with an address and 185 to pay (145 of goods), on the order summary. */
	private static View orderSummary(MainActivity activity) throws Exception {
		int user = newUser(activity, "Flat 1, Rose Villa, Kothrud");
		// Bananas at 2×50 and tomato at 1.5 kg×30 give 145 of goods. Adding flat 10 and delivery
		// 30 gives the 185 to pay.
		addLine(user, 2, 2, 0);
		addLine(user, 4, 1, 500);
		View address = checkout(activity, openCart(activity, "Tomato")).getView();
		assertTrue(Drive.text(address).contains("Flat 1, Rose Villa, Kothrud"));
		// Because the user has an address, continue goes straight to the order summary.
		address.findViewById(R.id.delivery_address_b_continue).performClick();
		Fragment summary = Drive.current(activity);
		assertTrue(summary instanceof OrderSummaryFragment);
		return summary.getView();
	}

	private static String orders(int user) throws Exception {
		// Returns the server's raw reply, which the tests expect to be no_data while the user has
		// no order.
		return post("my_order_list.php", "action", "OrderList", "user_id", "" + user);
	}

	@Test
	public void cartJob() throws Exception {
		MainActivity activity = Drive.main();
		activity.findViewById(R.id.main_txt_cart).performClick();
		// Called only to idle the looper, so the login notice dialog exists before it is read.
		Drive.current(activity);
		assertTrue(dialogText().contains("You Need To Login In"));
		tapInDialog(R.id.dialog_login_notify_b_login);
		assertTrue(Drive.current(activity) instanceof LoginFragment);

		int user = newUser(activity, "Flat 1, Rose Villa");
		// Product 2 is bananas at 50 each, product 4 is tomato at 30 per kg.
		addLine(user, 2, 2, 0);   // Robusta Banana, 2 at 50
		addLine(user, 4, 1, 500); // Tomato, 1.5 kg at 30
		View root = openCart(activity, "Tomato");
		assertTrue(Drive.text(root).contains("Robusta Banana\n₹100 - 2.01 dozen"));
		// 145 of goods is below 150, so delivery is 30: 145+10+30=185.
		assertEquals("₹145.00 ₹10.00 ₹30.00 ₹185.00", totals(root));
		update(root, 0, R.id.my_cart_img_item_quantity_plus);
		// One more banana gives 3×50+45=195 of goods. That falls in the 20 delivery band:
		// 195+10+20=225.
		assertEquals("₹195.00 ₹10.00 ₹20.00 ₹225.00", totals(root));
		// On a weight row, plus opens the weight picker instead of changing the count.
		tapRow(root, 1, R.id.my_cart_img_item_quantity_plus);
		pickWeight(root, R.id.dialog_select_item_weight_2_kg, R.id.dialog_select_item_weight_0_gm);
		// 2 kg of tomato is 60, and 150+60=210 of goods is at least 200, so delivery is 0 and the
		// total is 220.
		assertEquals("₹210.00 ₹10.00 ₹0.00 ₹220.00", totals(root));

		root = openCart(activity, "Tomato"); // as the server now holds it
		assertTrue(Drive.text(root), Drive.text(root).contains("₹150 - 3.01 dozen") && Drive.text(root).contains("₹60 - 2.0Kg"));
		// The first row is removed, and the toast confirms it. The second remove empties the cart.
		update(root, 0, R.id.my_cart_txt_item_remove);
		assertEquals("Remove Success", ShadowToast.getTextOfLatestToast());
		update(root, 0, R.id.my_cart_txt_item_remove);
		// An empty cart drops the flat charge too, and the checkout bar is hidden.
		assertEquals("₹0.00 ₹0.00 ₹0.00 ₹0.00", totals(root));
		assertEquals(View.GONE, root.findViewById(R.id.cart_relative_checkout).getVisibility());
		// The server's empty-cart answer confirms the removes reached it.
		assertEquals("no_data", post("my_cart_list.php", "user_id", "" + user));
	}

	@Test
	public void countSetsPriceAndDeliveryBands() throws Exception {
		MainActivity activity = Drive.main();
		addLine(newUser(activity, ""), 2, 2, 0); // 2 at 50
		View root = openCart(activity, "Banana");
		// 100 of goods pays 30 delivery.
		assertEquals("₹100.00 ₹10.00 ₹30.00 ₹140.00", totals(root));
		update(root, 0, R.id.my_cart_img_item_quantity_plus);
		// 150 of goods pays 20 delivery.
		assertEquals("₹150.00 ₹10.00 ₹20.00 ₹180.00", totals(root));
		update(root, 0, R.id.my_cart_img_item_quantity_plus);
		// 200 of goods pays no delivery.
		assertEquals("₹200.00 ₹10.00 ₹0.00 ₹210.00", totals(root));
		update(root, 0, R.id.my_cart_img_item_quantity_minus);
		// Minus reverses the step, returning the cart to the 150 band.
		assertEquals("₹150.00 ₹10.00 ₹20.00 ₹180.00", totals(root));
		assertTrue(Drive.text(root).contains("₹150 - 3.01 dozen"));
	}

	@Test
	public void weightPickerShowsTheLineAndZeroRemovesIt() throws Exception {
		MainActivity activity = Drive.main();
		int user = newUser(activity, "");
		// Product 1 at 150 per kg: 1.5 kg is 225, so delivery is 0 and the total is 235.
		addLine(user, 1, 1, 500); // Shimla Apple, 1.5 kg at 150
		View root = openCart(activity, "Apple");
		assertEquals("₹225.00 ₹10.00 ₹0.00 ₹235.00", totals(root));
		// Minus on a weight row opens the picker preset to the line's current 1 kg and 500 g.
		tapRow(root, 0, R.id.my_cart_img_item_quantity_minus);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) picker.findViewById(R.id.dialog_select_item_weight_1_kg)).isChecked());
		assertTrue(((RadioButton) picker.findViewById(R.id.dialog_select_item_weight_500_gm)).isChecked());
		pickWeight(root, R.id.dialog_select_item_weight_0_kg, R.id.dialog_select_item_weight_500_gm);
		// 0.5 kg×150=75 of goods, which pays 30 delivery: 75+10+30=115.
		assertEquals("₹75.00 ₹10.00 ₹30.00 ₹115.00", totals(root));
		assertTrue(Drive.text(root).contains("₹75 - 0.500Kg"));
		tapRow(root, 0, R.id.my_cart_img_item_quantity_plus);
		// Picking zero kg and zero g removes the line rather than keeping a zero-weight entry.
		pickWeight(root, R.id.dialog_select_item_weight_0_kg, R.id.dialog_select_item_weight_0_gm);
		assertEquals("₹0.00 ₹0.00 ₹0.00 ₹0.00", totals(root));
		assertEquals(View.GONE, root.findViewById(R.id.cart_relative_checkout).getVisibility());
		assertEquals("no_data", post("my_cart_list.php", "user_id", "" + user));
	}

	@Test
	public void checkoutNeedsFiftyRupees() throws Exception {
		MainActivity activity = Drive.main();
		int user = newUser(activity, "");
		// Product 11 at 20 plus product 8 at 30 is exactly 50, which still reaches the Important
		// Notice.
		addLine(user, 11, 1, 0); // Potato Chips, 20
		addLine(user, 8, 1, 0);  // Toned Milk, 30
		View root = openCart(activity, "Milk");
		root.findViewById(R.id.cart_relative_checkout).performClick();
		assertTrue(dialogText().contains("Important Notice"));
		tapInDialog(R.id.dialog_confirm_message_txt_cancel);
		// With the first row gone only 30 of goods remain, below the minimum.
		update(root, 0, R.id.my_cart_img_item_quantity_minus); // the chips go
		root.findViewById(R.id.cart_relative_checkout).performClick();
		assertTrue(dialogText().contains("Minimum Buy Item of Rs. 50"));
		// The minimum notice keeps the user on the cart screen.
		assertTrue(Drive.current(activity) instanceof CartFragment);
	}

	@Test
	public void deliveryAddressNeedsAnAddress() throws Exception {
		MainActivity activity = Drive.main();
		// A user saved with an empty address reaches the address screen, but that screen has
		// nothing to deliver to.
		addLine(newUser(activity, ""), 2, 1, 0);
		View address = checkout(activity, openCart(activity, "Banana")).getView();
		assertTrue(Drive.text(address).contains("Ravi Kale"));
		address.findViewById(R.id.delivery_address_b_continue).performClick();
		assertTrue(dialogText().contains("Please Select Delivery Address"));
		address.findViewById(R.id.delivery_address_txt_change_address).performClick();
		// Change address opens the delivery location picker.
		assertTrue(Drive.current(activity) instanceof DeliveryLocationFragment);
	}

	@Test
	public void checkoutJob() throws Exception {
		MainActivity activity = Drive.main();
		View summary = orderSummary(activity);
		int user = new UserPreferences(activity).getUserId();
		assertEquals("₹185.00", text(summary, R.id.order_summary_lbl_total));
		// The terms label opens its own dialog before any order is placed.
		summary.findViewById(R.id.order_summary_lbl_term_condition).performClick();
		assertTrue(dialogText().contains("Terms and Conditions"));
		// Cash on delivery and the agreement box both have to be set before the order button asks
		// for confirmation.
		summary.findViewById(R.id.order_summary_rdo_cod).performClick();
		summary.findViewById(R.id.order_summary_cb_agree).performClick();
		summary.findViewById(R.id.order_summary_b_order).performClick();
		assertTrue(dialogText().contains("Are you Sure Want to Order?"));
		tapInDialog(R.id.dialog_confirm_message_txt_confirm);
		// The confirmation dialog appears only after the server has answered the order post.
		Drive.until(() -> dialogText().contains("Your Order has Confirmed"));
		tapInDialog(R.id.dialog_warning_message_txt_ok);
		// OK on the confirmation returns to the home screen.
		assertTrue(Drive.current(activity) instanceof HomeFragment);
		assertTrue(orders(user), orders(user).contains("\"order_payment\":185"));
		// The order stores 185, and placing it also empties the server-side cart.
		assertEquals("no_data", post("my_cart_list.php", "user_id", "" + user));
	}

	@Test
	public void orderNeedsPaymentMethodThenAgreement() throws Exception {
		MainActivity activity = Drive.main();
		View summary = orderSummary(activity);
		// The dialog captured here shows that neither refusal opens a dialog; both only show
		// toasts.
		Dialog before = ShadowDialog.getLatestDialog();
		// Agreement is ticked but no method is chosen, so the payment method check fails first.
		summary.findViewById(R.id.order_summary_cb_agree).performClick();
		summary.findViewById(R.id.order_summary_b_order).performClick();
		assertEquals("Please Select Payment Method", ShadowToast.getTextOfLatestToast());
		// A second click unticks the box, so the order fails on agreement even though online
		// payment is now chosen.
		summary.findViewById(R.id.order_summary_cb_agree).performClick();
		summary.findViewById(R.id.order_summary_rdo_online).performClick();
		summary.findViewById(R.id.order_summary_b_order).performClick();
		assertEquals("Please Agree Term and Condition", ShadowToast.getTextOfLatestToast());
		assertTrue(before == ShadowDialog.getLatestDialog());
	}

	@Test
	public void onlinePaymentJob() throws Exception {
		MainActivity activity = Drive.main();
		View summary = orderSummary(activity);
		int user = new UserPreferences(activity).getUserId();
		summary.findViewById(R.id.order_summary_rdo_online).performClick();
		summary.findViewById(R.id.order_summary_cb_agree).performClick();
		summary.findViewById(R.id.order_summary_b_order).performClick();
		tapInDialog(R.id.dialog_confirm_message_txt_confirm);
		// Choosing online payment starts OnlinePayment by intent instead of placing the order. The
		// test builds that activity from the recorded intent.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(OnlinePayment.class.getName(), started.getComponent().getClassName());

		OnlinePayment payment = Robolectric.buildActivity(OnlinePayment.class, started).setup().get();
		TextView amount = payment.findViewById(R.id.online_payment_txt_payment);
		// The intent carries the 185 total, shown as INR 185.
		assertEquals("INR 185", amount.getText().toString());
		payment.findViewById(R.id.online_payment_btn_pay).performClick();
		Drive.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// Without approveNextPayment the payment fails, a toast reports it, and no order is
		// stored.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment failed"));
		assertEquals("no_data", orders(user));

		ShopServer.start().failNext = "order_product.php"; // paid, but the order fails: its payment id is shown
		Checkout.approveNextPayment();
		payment.findViewById(R.id.online_payment_btn_pay).performClick();
		// The failure dialog quotes the payment id, which begins with pay_.
		Drive.until(() -> dialogText().contains("Order Not Confirmed, Payment Id: pay_"));
		assertEquals("no_data", orders(user));

		Checkout.approveNextPayment();
		payment.findViewById(R.id.online_payment_btn_pay).performClick();
		Drive.until(() -> dialogText().contains("Your Order has Success to Confirmed"));
		// An approved payment with a working order post stores the 185 order.
		assertTrue(orders(user), orders(user).contains("\"order_payment\":185"));
		tapInDialog(R.id.dialog_warning_message_txt_ok);
		assertEquals(MainActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
		// OK starts MainActivity and finishes the payment screen.
		assertTrue(payment.isFinishing());
	}
}
