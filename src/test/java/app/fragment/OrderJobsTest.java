/*
 * Robolectric tests open the orders list, an order's items, the notifications and the contact form
 * from the profile menu, and check the texts, colours, intents and errors they show. Each test
 * starts a new MainActivity with Drive.main and registers a user with Drive.newUser. Orders are
 * built by filling the cart with CartJobsTest.addLine and then posting order_product.php directly.
 * openFromProfile opens a screen anew each time it is called, and tap holds the server object so a
 * back press lands before the reply. Failure paths set the server's failNext to one request file
 * and wait for the loading dialog to close.
 */
package app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fenvitia.freshlist.Drive;
import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.adapter.OrderListAdapter;
import app.model.Order;
import stubs.server.ShopServer;

import static com.fenvitia.freshlist.Drive.newUser;
import static com.fenvitia.freshlist.Drive.post;
import static com.fenvitia.freshlist.activity.CartJobsTest.addLine;
import static com.fenvitia.freshlist.activity.CartJobsTest.dialogText;
import static com.fenvitia.freshlist.activity.CartJobsTest.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, notifications and contact us, and the order status texts. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * Today's date in the day-month-year form the order and notification rows are expected to
	 * show. Locale.ROOT keeps the digits the same whatever the JVM's default locale is.
	 */
	private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(new Date());

	/** Opens the profile menu from the bottom bar and taps its entry at the given place. */
	private static View openFromProfile(MainActivity activity, int entry) {
		activity.findViewById(R.id.main_txt_profile).performClick();
		// Drive.current idles the main looper first, so the profile fragment queued by the tap is
		// committed before its grid is searched.
		GridView menu = Drive.current(activity).getView().findViewById(R.id.profile_gridview_list);
		// The entry is a grid position: these tests use 2 for my orders, 4 for contact us and 8
		// for notifications.
		menu.performItemClick(null, entry, 0);
		// Returns the view of whatever fragment the entry opened, so for a logged-out user it is
		// the login screen.
		return Drive.current(activity).getView();
	}

	/**
	 * Taps the view, which opens a screen or sends a request, and returns the dialog the tap shows. With
	 * back, presses back to the profile menu before the server can answer (it answers under its own lock)
	 * and lets the slide-out end, so the screen is detached when the answer comes.
	 */
	private static Dialog tap(MainActivity activity, View view, boolean back) {
		// The block holds the monitor the server answers under, so the click, the dialog lookup
		// and the optional back all finish before any reply can be delivered.
		synchronized (ShopServer.start()) {
			view.performClick();
			// Commits the transaction the click queued, so the new screen and its dialog exist
			// before the latest dialog is read.
			activity.getSupportFragmentManager().executePendingTransactions();
			Dialog shown = ShadowDialog.getLatestDialog();
			if (back) {
				// POP_BACK_STACK_INCLUSIVE removes the entry named Profile as well as every entry
				// above it.
				activity.getSupportFragmentManager().popBackStackImmediate("Profile", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// A second of looper time lets the exit transition finish, so the fragment is
				// detached before the lock is released at the end of the block.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			// The dialog was captured before the pop, so it is the one the tap showed, not one
			// shown later.
			return shown;
		}
	}

	private static String text(View root, int id) {
		// The cast is unchecked: the id must name a TextView, which includes EditText, inside
		// root.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void myOrdersJob() throws Exception {
		MainActivity activity = Drive.main();
		openFromProfile(activity, 2);
		// Without a saved user the orders entry leads to the login screen instead of the list.
		assertTrue(Drive.current(activity) instanceof LoginFragment);

		// newUser saves the user on the device, so the same entry now opens the list, which first
		// reports that there are no orders.
		int user = newUser(activity, "Flat 1, Rose Villa");
		openFromProfile(activity, 2);
		Drive.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("You have No Order Item"));
		// Two bananas at 50 make 100, and 1 kg plus 500 g of tomato at 30 make 45. The 145 of
		// goods becomes 185 with the flat and delivery charges, which is the order_payment posted
		// below.
		addLine(user, 2, 2, 0);
		addLine(user, 4, 1, 500);
		post("order_product.php", "user_id", "" + user, "order_payment", "185", "payment_method", "Cash On Delivery", "payment_id", "-");

		View root = openFromProfile(activity, 2);
		Drive.untilText(root, "Order Id:");
		ListView list = root.findViewById(R.id.my_order_listview);
		View row = list.getChildAt(0);
		// The row's collected text is the assert message. A new order reads In-Processing after
		// the date and before the amount.
		assertTrue(Drive.text(row), Drive.text(row).startsWith("Order Id: ") && Drive.text(row).contains(TODAY + "\nIn-Processing\n₹185/-"));
		// Green is the colour orderStatusTexts expects for a status that reads In-Processing.
		assertEquals(Color.parseColor("#4EC274"), ((TextView) row.findViewById(R.id.my_order_lbl_date_order_placed)).getCurrentTextColor());

		// View order opens the items screen in the container, so Drive.current returns it.
		row.findViewById(R.id.my_order_lbl_view_order).performClick();
		View items = Drive.current(activity).getView();
		ListView lines = items.findViewById(R.id.order_item_listview);
		Drive.untilText(lines, "Robusta Banana\n2 Qty\n₹100");
		lines.setSelection(1); // the screen holds one line: scroll to the next
		Drive.untilText(lines, "Tomato\n1.500 Kg\n₹45");
		// The order id shown on the items screen is the one in the tapped row, which proves the
		// right order was opened.
		assertTrue(Drive.text(row).contains("Order Id: " + text(items, R.id.order_item_txt_order_id)));
		assertEquals(TODAY + " ₹185/- In-Processing", text(items, R.id.order_item_txt_order_date) + " "
				+ text(items, R.id.order_item_txt_total_amount) + " " + text(items, R.id.order_item_txt_status));

		// The items fail to load: the loading dialog closes, also when back was pressed first.
		for (boolean back : new boolean[] {false, true}) {
			root = openFromProfile(activity, 2);
			Drive.untilText(root, "Order Id:");
			// failNext is set only after the list has loaded. The items screen also requests
			// my_order_list.php, so setting it earlier would let the list load take the failure.
			ShopServer.start().failNext = "my_order_list.php";
			// The row is read from the newly opened root, since the row found earlier belonged to
			// a view that has since been replaced.
			View view = ((ListView) root.findViewById(R.id.my_order_listview)).getChildAt(0).findViewById(R.id.my_order_lbl_view_order);
			// With back set to true, the failure answer reaches an items screen that has already
			// been detached.
			Dialog loading = tap(activity, view, back);
			// Drive.until fails the test after ten seconds if the dialog stays open.
			Drive.until(() -> !loading.isShowing());
		}
	}

	@Test
	public void orderStatusTexts() {
		MainActivity activity = Drive.main();
		// The statuses go straight into the adapter: the text null, the text cancelled, and a
		// date. The expected texts map them to In-Processing, Cancelled and Delivered.
		String[] statuses = {"null", "cancelled", "15-03-2025"};
		Order[] orders = new Order[3];
		for (int i = 0; i < 3; i++) {
			orders[i] = new Order();
			orders[i].setOrderDate("10-03-2025");
			orders[i].setStatus(statuses[i]);
		}
		OrderListAdapter adapter = new OrderListAdapter(activity, Arrays.asList(orders));
		String[] texts = {"In-Processing", "Cancelled", "Delivered"};
		// The colours line up with the statuses by index: green, red and blue, parsed the same way
		// the assertion reads them.
		String[] colours = {"#4EC274", "#FC7E7B", "#78BDD7"};
		for (int i = 0; i < 3; i++) {
			// A null convertView asks for a new row each time. The FrameLayout serves only as the
			// parent the row is inflated against.
			TextView status = adapter.getView(i, null, new FrameLayout(activity)).findViewById(R.id.my_order_lbl_date_order_placed);
			assertEquals(texts[i], status.getText().toString());
			assertEquals(Color.parseColor(colours[i]), status.getCurrentTextColor());
		}
	}

	@Test
	public void notificationsJob() throws Exception {
		MainActivity activity = Drive.main();
		newUser(activity, "");
		// The first notifications request fails, so the screen opens its loading dialog and then
		// only closes it.
		ShopServer.start().failNext = "my_notification_list.php";
		openFromProfile(activity, 8);
		Drive.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // a failed load closes its dialog
		// Opening the entry again lists the welcome notice, dated today and greeting the
		// registered name.
		View root = openFromProfile(activity, 8);
		Drive.untilText(root, "Welcome to FreshList");
		assertTrue(Drive.text(root), Drive.text(root).contains(TODAY + "\nWelcome to FreshList\nHello Ravi Kale"));
	}

	@Test
	public void contactUsJob() throws Exception {
		MainActivity activity = Drive.main();
		newUser(activity, "");
		// Entry 4 opens contact us for the user that newUser saved.
		View root = openFromProfile(activity, 4);
		EditText name = root.findViewById(R.id.contact_us_edit_name);
		EditText mobile = root.findViewById(R.id.contact_us_edit_mobile);
		EditText message = root.findViewById(R.id.contact_us_edit_message);
		// Name and email are prefilled from the user that newUser saved on the device.
		assertEquals("Ravi Kale ravi@example.in", name.getText() + " " + text(root, R.id.contact_us_edit_email));

		root.findViewById(R.id.contact_us_txt_call_2).performClick();
		// The second call number starts the dialer, and the data Uri's scheme-specific part must
		// equal the number that is shown.
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(text(root, R.id.contact_us_txt_call_2), dial.getData().getSchemeSpecificPart());
		root.findViewById(R.id.contact_us_txt_email).performClick();
		// The email link goes through a chooser that wraps the mail intent in EXTRA_INTENT. The
		// first EXTRA_EMAIL recipient must be the address that is shown.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text(root, R.id.contact_us_txt_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// The prefilled mobile is kept so it can be put back after the empty-field check.
		String phone = mobile.getText().toString();
		name.setText("");
		mobile.setText("");
		// Validation stops at the first empty field, in the order name, mobile, message. Each
		// field is refilled before the next error is checked.
		root.findViewById(R.id.contact_us_b_submit).performClick();
		assertEquals("Enter Your Name", String.valueOf(name.getError()));
		name.setText("Ravi Kale");
		root.findViewById(R.id.contact_us_b_submit).performClick();
		assertEquals("Enter Mobile Number", String.valueOf(mobile.getError()));
		mobile.setText(phone);
		root.findViewById(R.id.contact_us_b_submit).performClick();
		assertEquals("Enter Message", String.valueOf(message.getError()));

		message.setText("Please deliver before 9 AM.");
		// The same message is sent twice. The server first accepts it and then reports it already
		// sent, and either answer may show as a dialog or as a toast.
		for (String answer : new String[] {"Your Enquiry Send Success", "You have Already Send This Enquiry"}) {
			root.findViewById(R.id.contact_us_b_submit).performClick();
			assertTrue(dialogText().contains("Enquiry Confirm"));
			tapInDialog(R.id.dialog_confirm_message_txt_confirm);
			Drive.until(() -> dialogText().contains(answer) || answer.equals(ShadowToast.getTextOfLatestToast()));
		}
		ShopServer.start().failNext = "apps_contact_enquiry.php";
		for (boolean back : new boolean[] {false, true}) { // the send fails; then "exist" comes after back
			root.findViewById(R.id.contact_us_b_submit).performClick();
			// The confirm view comes from the confirmation dialog the submit just opened. tap
			// returns the sending dialog that the confirm click shows.
			Dialog sending = tap(activity, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_message_txt_confirm), back);
			Drive.until(() -> !sending.isShowing());
			// In both passes the toast must end up reading the not-sent text.
			assertEquals("Enquiry Not Send, Please Try Again", ShadowToast.getTextOfLatestToast());
		}
	}
}
