/*
 * Robolectric tests cover adding products to the cart from six screens, paged and searched lists,
 * offer and category sorting, product detail and the wishlist, by clicking through MainActivity
 * and checking toasts, dialogs and the stub server's cart. addButton is the hub: it opens a named
 * screen and returns the add-to-cart button of a product found by name, so the cart tests loop
 * over SCREENS and repeat the same steps on each. Failures are injected by setting failNext to one
 * endpoint's name, and leaveAfter leaves a screen while the server holds an answer back. cartLine
 * reads the cart back through my_cart_list.php as "kg/gm" text.
 */
package app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Product;

import com.fenvitia.freshlist.Drive;
import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.activity.MainActivity;
import com.fenvitia.freshlist.utils.UserPreferences;
import com.fenvitia.freshlist.utils.WishlistDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding to the cart, all products, search, offers, categories, product detail, wishlist. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

	/** The screens that offer adding to the cart, in the order addButton opens them. */
	private static final String[] SCREENS = {"Home", "Offers", "All products", "Search", "Category", "Detail"};

	/**
	 * Rebuilt for every test by open(); all views are looked up in it.
	 */
	private MainActivity activity;
	/**
	 * Lets tests log a user in or out, or change the stored address, without going through the
	 * screens.
	 */
	private UserPreferences session;

	@Before
	public void open() {
		activity = Drive.main();
		session = new UserPreferences(activity);
	}

	/** The server's cart line of a product for a user: "kg/gm", or "none". */
	private static String cartLine(int user, int product) throws Exception {
		String answer = Drive.post("my_cart_list.php", "user_id", "" + user);
		// A "no_data" answer is treated as an empty cart, so a user with no lines gives "none".
		JSONArray lines = answer.equals("no_data") ? new JSONArray() : new JSONArray(answer);
		for (int i = 0; i < lines.length(); i++) {
			JSONObject l = lines.getJSONObject(i);
			if (l.getInt("product_id") == product) {
				// Kilograms and grams are joined with a slash: item_quantity 2 and
				// item_quantity_gm 500 give "2/500".
				return l.getInt("item_quantity") + "/" + l.getInt("item_quantity_gm");
			}
		}
		return "none";
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		Drive.current(activity);
	}

	private ListView list(int id) {
		ListView list = activity.findViewById(id);
		// Lists fill after the server answers, so the list is returned only once it has an adapter
		// with at least one row.
		Drive.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static String names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Product) list.getAdapter().getItem(i)).getName());
		}
		// An empty list gives "", which the search test relies on.
		return String.join(", ", names);
	}

	/** The row view (as the list's adapter makes it) of the first product whose name holds the word. */
	private static View row(ListView list, String word) {
		// Rows are made by the adapter with no view to reuse, so any position can be found whether
		// or not it is laid out; a miss fails and lists the names present.
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Product) adapter.getItem(i)).getName().contains(word)) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError(word + " not in " + names(list));
	}

	private void openCategory(String name) {
		tap(R.id.main_txt_categories);
		RecyclerView grid = activity.findViewById(R.id.category_list_recycler_view);
		Drive.until(() -> grid.getChildCount() > 0);
		for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
			// Each position is scrolled into view first, because findViewHolderForAdapterPosition
			// returns null for positions not laid out.
			grid.scrollToPosition(i);
			Drive.current(activity);
			View tile = grid.findViewHolderForAdapterPosition(i).itemView;
			if (Drive.text(tile).contains(name)) {
				// The click goes to the tile's image, not the tile itself.
				tile.findViewById(R.id.row_gride_category_list_img).performClick();
				Drive.current(activity);
				return;
			}
		}
		throw new AssertionError(name + " not in the grid");
	}

	private View openDetail(String word) {
		tap(R.id.main_txt_home);
		tap(R.id.home_txt_search_product);
		// The detail is reached from the search list; the waits for the name and for a stock text
		// holding "Stock" (In Stock or Out of Stock) make sure the product has loaded.
		row(list(R.id.search_product_list_view), word).findViewById(R.id.row_list_all_product_linear).performClick();
		View detail = Drive.current(activity).getView();
		Drive.untilText(detail.findViewById(R.id.product_detail_txt_item_name), word);
		Drive.until(() -> Drive.text(detail.findViewById(R.id.product_detail_txt_stock_status)).contains("Stock"));
		return detail;
	}

	/** Opens the screen and returns its add-to-cart button for the first product whose name holds the word. */
	private View addButton(String screen, String word) {
		// Each screen uses its own list and row layout, so the button id differs per case;
		// "Detail", and any other name, falls to the default.
		switch (screen) {
			case "Home":
				tap(R.id.main_txt_home);
				return row(list(R.id.home_listview_all_product), word).findViewById(R.id.row_list_home_all_b_add_cart);
			case "Offers":
				tap(R.id.main_txt_offers);
				return row(list(R.id.offers_listview), word).findViewById(R.id.row_list_all_product_b_add_cart);
			case "All products":
				tap(R.id.main_txt_home);
				tap(R.id.home_b_view_all_product);
				return row(list(R.id.all_product_listview), word).findViewById(R.id.row_list_all_product_b_add_cart);
			case "Search":
				tap(R.id.main_txt_home);
				tap(R.id.home_txt_search_product);
				return row(list(R.id.search_product_list_view), word).findViewById(R.id.row_list_all_product_b_add_cart);
			case "Category":
				openCategory("Fruits");
				return row(list(R.id.product_by_category_listview), word).findViewById(R.id.row_list_product_by_category_b_add_cart);
			default:
				return openDetail(word).findViewById(R.id.product_detail_b_add_cart);
		}
	}

	/** Checks the radio buttons of the latest dialog, taps its select text and returns the toast that follows. */
	private static String choose(int select, int... radios) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int radio : radios) {
			dialog.findViewById(radio).performClick();
		}
		// Clearing toasts before the tap means the wait below sees only the toast this selection
		// causes; selecting with no radio checked gives the validation toast.
		ShadowToast.reset();
		dialog.findViewById(select).performClick();
		Drive.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String title(Dialog dialog) {
		// Fails with a ClassCastException if the dialog is not an AlertDialog.
		return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
	}

	@Test
	public void everyScreenAddsToTheCartAndToastsTheServersAnswer() throws Exception {
		int user = Drive.newUser(activity, "Flat 2, Rose Villa, Near the Market");
		for (String screen : SCREENS) {
			session.saveUser(999_999, "Nobody", "", "");
			addButton(screen, "Banana").performClick();
			assertEquals(screen, "Error in Add Cart Item", choose(R.id.dialog_quantity_add_mycart_txt_select, R.id.dialog_quantity_add_mycart_rdo_1));
			session.saveUser(user, "Tester", "", "");
			addButton(screen, "Banana").performClick();
			String answer = screen.equals("Home") ? "Add Cart Success" : "Update Cart Success";
			assertEquals(screen, answer, choose(R.id.dialog_quantity_add_mycart_txt_select, R.id.dialog_quantity_add_mycart_rdo_1));
		}
		assertEquals("1/0", cartLine(user, 2));
	}

	@Test
	public void aFailedCartRequestClosesTheDialogAndSaysSoOnEveryScreen() throws Exception {
		Drive.newUser(activity, "Flat 2, Rose Villa, Near the Market");
		for (String screen : SCREENS) {
			addButton(screen, "Banana").performClick();
			// The failure is armed after the dialog is open and before the select, so it hits the
			// add request; the dialog must close either way.
			ShopServer.start().failNext = "add_product_my_cart.php";
			assertEquals(screen, "Error in Add Cart Item", choose(R.id.dialog_quantity_add_mycart_txt_select, R.id.dialog_quantity_add_mycart_rdo_1));
			assertFalse(screen, ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void leavingBeforeTheAnswerArrivesCrashesNothing() throws Exception {
		Drive.newUser(activity, "Flat 2, Rose Villa, Near the Market");
		for (String screen : SCREENS) {
			addButton(screen, "Banana").performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_quantity_add_mycart_rdo_1).performClick();
			// Each screen's add is left before the server answers; the test passes if nothing
			// throws.
			leaveAfter(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_quantity_add_mycart_txt_select)::performClick);
		}
		tap(R.id.main_txt_home);
		// The list from Drive.products() is cleared under the server's monitor and restored in
		// finally, so the empty catalogue lasts only for the two loads below.
		List<JSONObject> shop = Drive.products(), all = new ArrayList<>(shop);
		synchronized (ShopServer.start()) {
			shop.clear();
		}
		try {
			// with no products the first page says no_value and the search is answered with an empty body
			leaveAfter(activity.findViewById(R.id.home_b_view_all_product)::performClick);
			leaveAfter(activity.findViewById(R.id.home_txt_search_product)::performClick);
		} finally {
			synchronized (ShopServer.start()) {
				shop.addAll(all);
			}
		}
		tap(R.id.home_txt_search_product);
		// Opening the detail is left while its load is held back.
		leaveAfter(row(list(R.id.search_product_list_view), "Banana").findViewById(R.id.row_list_all_product_linear)::performClick);
	}

	/** Takes the step and leaves its screen while the server holds the answer back, then lets the answer close the dialog. */
	private void leaveAfter(Runnable step) {
		// The returned dialog is the one shown while the step waits; it must close once the held
		// answer is let through.
		Dialog waiting = Drive.leaveAfter(activity, step);
		Drive.until(() -> !waiting.isShowing());
	}

	@Test
	public void gatesRunInOrderLoginAddressStockThenTheLabelRatesDialog() throws Exception {
		for (String screen : SCREENS) {
			session.logout();
			addButton(screen, "Apple").performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_notify_b_login).performClick();
			assertEquals(screen, LoginFragment.class, Drive.current(activity).getClass());

			Drive.newUser(activity, "");
			addButton(screen, "Apple").performClick();
			assertEquals(screen, DeliveryLocationFragment.class, Drive.current(activity).getClass());

			session.setAddress("Flat 2, Rose Villa, Near the Market");
			addButton(screen, "Mango").performClick();
			assertEquals(screen, "Out of Stock", title(ShadowDialog.getLatestDialog()));

			addButton(screen, "Apple").performClick();
			assertNotNull(screen, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_weight_add_mycart_radioGroup2));
			addButton(screen, "Banana").performClick();
			assertEquals(screen, "Select Quantity in 1 dozen",
					Drive.text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_quantity_add_mycart_txt_title)).trim());
		}
	}

	@Test
	public void dialogsSendTheKgAndGramOrTheCountPickedAndRefuseNothing() throws Exception {
		int user = Drive.newUser(activity, "Flat 2, Rose Villa, Near the Market");
		int weight = R.id.dialog_weight_add_mycart_txt_select, count = R.id.dialog_quantity_add_mycart_txt_select;
		for (String screen : SCREENS) {
			addButton(screen, "Apple").performClick();
			assertEquals(screen, "Please Select Weight", choose(weight));
			choose(weight, R.id.dialog_weight_add_mycart_rdo_2_kg, R.id.dialog_weight_add_mycart_rdo_500_gm);
			assertEquals(screen, "2/500", cartLine(user, 1));
			addButton(screen, "Apple").performClick();
			choose(weight, R.id.dialog_weight_add_mycart_rdo_3_kg);
			assertEquals(screen, "3/0", cartLine(user, 1));
			addButton(screen, "Apple").performClick();
			choose(weight, R.id.dialog_weight_add_mycart_rdo_300_gm);
			assertEquals(screen, "0/300", cartLine(user, 1));

			addButton(screen, "Banana").performClick();
			assertEquals(screen, "Please Select Quantity", choose(count));
			choose(count, R.id.dialog_quantity_add_mycart_rdo_4);
			assertEquals(screen, "4/0", cartLine(user, 2));
		}
	}

	@Test
	public void allProductsPageOnScrollUntilNoValueAndOpenTheDetail() {
		tap(R.id.main_txt_home);
		tap(R.id.home_b_view_all_product);
		ListView list = list(R.id.all_product_listview);
		View progress = activity.findViewById(R.id.layout_progress_bar_relative);
		assertEquals(10, list.getAdapter().getCount());
		list.setSelection(9);
		Drive.until(() -> list.getAdapter().getCount() == 12);
		list.setSelection(11);
		Drive.current(activity);
		Drive.until(() -> progress.getVisibility() == View.GONE);
		// past the end the server said no_value: scrolling to the end again asks no more
		list.setSelection(11);
		Drive.current(activity);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(12, list.getAdapter().getCount());

		// A tap on a row opens that product's detail.
		row(list, "Juice").findViewById(R.id.row_list_all_product_linear).performClick();
		Drive.untilText(Drive.current(activity).getView(), "Mango Juice");
	}

	@Test
	public void aFailedNextPageHidesTheBarAndTheNextScrollAsksAgain() {
		tap(R.id.main_txt_home);
		tap(R.id.home_b_view_all_product);
		ListView list = list(R.id.all_product_listview);
		ShopServer.start().failNext = "food_product_category_list.php";
		list.setSelection(9);
		Drive.until(() -> ShopServer.start().failNext == null && activity.findViewById(R.id.layout_progress_bar_relative).getVisibility() != View.VISIBLE);
		Drive.until(() -> {
			list.setSelection(9);
			return list.getAdapter().getCount() == 12;
		});
	}

	@Test
	public void searchLoadsAllProductsFiltersByTypedNameAndOpensTheDetail() {
		tap(R.id.home_txt_search_product);
		ListView list = list(R.id.search_product_list_view);
		assertEquals(12, list.getAdapter().getCount());
		((TextView) activity.findViewById(R.id.search_product_edit_search)).setText("mango");
		assertEquals("Alphonso Mango, Mango Juice", names(list));
		row(list, "Juice").findViewById(R.id.row_list_all_product_linear).performClick();
		Drive.untilText(Drive.current(activity).getView(), "Mango Juice");
	}

	@Test
	public void searchFilterIgnoresCaseAndAnEmptyFieldRestoresEveryProduct() {
		tap(R.id.home_txt_search_product);
		ListView list = list(R.id.search_product_list_view);
		TextView field = activity.findViewById(R.id.search_product_edit_search);
		field.setText("POTATO");
		assertEquals("Potato, Potato Chips", names(list));
		field.setText("potato chips x");
		assertEquals("", names(list));
		field.setText("");
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void aFailedFirstLoadClosesTheLoadingDialog() {
		// Both list screens get a failed first load in turn, and each must close its loading
		// dialog.
		for (int screen : new int[] {R.id.home_b_view_all_product, R.id.home_txt_search_product}) {
			tap(R.id.main_txt_home);
			ShopServer.start().failNext = "food_product_category_list.php";
			tap(screen);
			Dialog loading = ShadowDialog.getLatestDialog();
			Drive.until(() -> !loading.isShowing());
		}
	}

	@Test
	public void offersLoadAndTheSortSheetsFiveOrdersComeFromTheServer() {
		tap(R.id.main_txt_offers);
		ListView list = list(R.id.offers_listview);
		assertEquals("Shimla Apple, Robusta Banana, Tomato, Fresh Paneer, Mango Juice", names(list));
		String[][] orders = {
			{"a_to_z", "Fresh Paneer, Mango Juice, Robusta Banana, Shimla Apple, Tomato"},
			{"z_to_a", "Tomato, Shimla Apple, Robusta Banana, Mango Juice, Fresh Paneer"},
			{"low_to_high", "Tomato, Robusta Banana, Fresh Paneer, Mango Juice, Shimla Apple"},
			{"high_to_low", "Shimla Apple, Mango Juice, Fresh Paneer, Robusta Banana, Tomato"},
			{"default", "Shimla Apple, Robusta Banana, Tomato, Fresh Paneer, Mango Juice"}};
		for (String[] order : orders) {
			Adapter before = list.getAdapter();
			activity.findViewById(R.id.layout_back_bar_2_img_sort_by).performClick();
			int id = activity.getResources().getIdentifier("bottom_sheet_dialog_txt_" + order[0], "id", activity.getPackageName());
			ShadowDialog.getLatestDialog().findViewById(id).performClick();
			Drive.until(() -> list.getAdapter() != before);
			assertEquals(order[0], order[1], names(list));
		}
	}

	@Test
	public void aFailedSortClosesItsDialogAndATapOpensTheOfferShown() {
		tap(R.id.main_txt_offers);
		ListView list = list(R.id.offers_listview);
		ShopServer.start().failNext = "sort_by_product_list.php";
		activity.findViewById(R.id.layout_back_bar_2_img_sort_by).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_dialog_txt_a_to_z).performClick();
		Dialog sorting = ShadowDialog.getLatestDialog();
		Drive.until(() -> !sorting.isShowing());
		row(list, "Paneer").findViewById(R.id.row_list_all_product_linear).performClick();
		Drive.untilText(Drive.current(activity).getView().findViewById(R.id.product_detail_txt_item_name), "Fresh Paneer");
	}

	@Test
	public void categoriesLoadATapShowsItsProductsAndTheSortSheetReloadsThem() {
		tap(R.id.main_txt_categories);
		RecyclerView grid = activity.findViewById(R.id.category_list_recycler_view);
		Drive.untilText(grid, "Snacks & Drinks");
		assertTrue(Drive.text(grid), Drive.text(grid).startsWith("Fruits\nVegetables\nDairy & Bakery\nSnacks & Drinks"));
		openCategory("Vegetables");
		ListView list = list(R.id.product_by_category_listview);
		assertEquals("Tomato, Potato, Red Onion, Spinach", names(list));
		Adapter before = list.getAdapter();
		activity.findViewById(R.id.layout_back_bar_2_img_sort_by).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_dialog_txt_high_to_low).performClick();
		Drive.until(() -> list.getAdapter() != before);
		assertEquals("Red Onion, Potato, Tomato, Spinach", names(list));
	}

	@Test
	public void aFailedSortLeavesTheShownRowsWorking() {
		openCategory("Vegetables");
		ListView list = list(R.id.product_by_category_listview);
		activity.findViewById(R.id.layout_back_bar_2_img_sort_by).performClick();
		ShopServer.start().failNext = "sort_by_product_list.php";
		ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_dialog_txt_a_to_z).performClick();
		Dialog sorting = ShadowDialog.getLatestDialog();
		Drive.until(() -> !sorting.isShowing());
		row(list, "Onion").findViewById(R.id.row_list_product_by_category_linear).performClick();
		Drive.untilText(Drive.current(activity).getView().findViewById(R.id.product_detail_txt_item_name), "Red Onion");
	}

	@Test
	public void noDataShowsANoticeAndHidesTheSortButton() throws Exception {
		openCategory("Frozen Foods");
		assertNoData("No Item List in This Categories");
		Drive.withoutFlag("offer", () -> {
			tap(R.id.main_txt_offers);
			assertNoData("No Item List in Offers");
		});
	}

	/**
	 * An empty result hides the sort button with INVISIBLE and shows the notice as the latest
	 * alert's message.
	 */
	private void assertNoData(String notice) {
		View sort = activity.findViewById(R.id.layout_back_bar_2_img_sort_by);
		Drive.until(() -> sort.getVisibility() == View.INVISIBLE);
		assertEquals(notice, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void productDetailShowsTheProductAddsToTheWishlistOnceAndShares() throws Exception {
		View detail = openDetail("Apple");
		String shown = Drive.text(detail);
		for (String part : new String[] {"Shimla Apple", "₹180.00", "₹150.00", "Save ₹30.00", "In Stock", "Crisp red apples from Shimla."}) {
			assertTrue(part + " in " + shown, shown.contains(part));
		}
		detail.findViewById(R.id.product_detail_txt_add_wishlist).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_notify_b_login).performClick();
		assertEquals(LoginFragment.class, Drive.current(activity).getClass());

		Drive.newUser(activity, "");
		detail = openDetail("Apple");
		detail.findViewById(R.id.product_detail_txt_add_wishlist).performClick();
		assertEquals("Product Added to WishList", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.product_detail_txt_add_wishlist).performClick();
		assertEquals("Product Already in WishList", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.product_detail_txt_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Buy Shimla Apple only at Rs. 150/- from FreshList."));
	}

	@Test
	public void aFailedDetailLoadClosesItsDialogAndAddsNoOtherProduct() throws Exception {
		openDetail("Apple");
		Drive.newUser(activity, "Flat 2, Rose Villa, Near the Market");
		tap(R.id.main_txt_home);
		tap(R.id.home_txt_search_product);
		View banana = row(list(R.id.search_product_list_view), "Banana");
		ShopServer.start().failNext = "product_more_detail.php";
		banana.findViewById(R.id.row_list_all_product_linear).performClick();
		View detail = Drive.current(activity).getView();
		Dialog loading = ShadowDialog.getLatestDialog();
		Drive.until(() -> !loading.isShowing());
		detail.findViewById(R.id.product_detail_txt_add_wishlist).performClick();
		detail.findViewById(R.id.product_detail_b_add_cart).performClick();
		assertEquals(0, new WishlistDatabaseHelper(activity).getWishList().size());
		assertEquals(loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void wishlistShowsSavedProductsOrANoticeAndATapAsksTheServer() throws Exception {
		Drive.newUser(activity, "");
		tap(R.id.main_txt_profile);
		AdapterView<?> menu = activity.findViewById(R.id.profile_gridview_list);
		menu.performItemClick(null, 1, 1);
		assertEquals(WishListFragment.class, Drive.current(activity).getClass());
		assertEquals("No Item in WishList", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		WishlistDatabaseHelper saved = new WishlistDatabaseHelper(activity);
		saved.addItemIfNotExists(1, "Shimla Apple", "apple.png", "weight", 180, 150, "in_stock");
		saved.addItemIfNotExists(3, "Alphonso Mango", "mango.png", "weight", 400, 400, "out_stock");
		tap(R.id.main_txt_profile);
		((AdapterView<?>) activity.findViewById(R.id.profile_gridview_list)).performItemClick(null, 1, 1);
		Drive.current(activity);
		ListView list = list(R.id.my_wish_list_listview);
		assertEquals("Shimla Apple, Alphonso Mango", names(list));

		ShadowToast.reset();
		row(list, "Mango").findViewById(R.id.row_list_all_product_linear).performClick();
		Drive.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Alphonso Mango is out of stock", ShadowToast.getTextOfLatestToast());
		row(list, "Apple").findViewById(R.id.row_list_all_product_linear).performClick();
		Drive.until(() -> Drive.current(activity) instanceof ProductDetailFragment);
		Drive.untilText(Drive.current(activity).getView(), "Shimla Apple");
	}

	@Test
	public void aWishlistLeftBeforeTheServerAnswersIgnoresTheAnswer() throws Exception {
		Drive.newUser(activity, "");
		new WishlistDatabaseHelper(activity).addItemIfNotExists(3, "Alphonso Mango", "mango.png", "weight", 400, 400, "out_stock");
		tap(R.id.main_txt_profile);
		((AdapterView<?>) activity.findViewById(R.id.profile_gridview_list)).performItemClick(null, 1, 1);
		Drive.current(activity);
		leaveAfter(row(list(R.id.my_wish_list_listview), "Mango").findViewById(R.id.row_list_all_product_linear)::performClick);
		assertEquals(com.fenvitia.freshlist.activity.ProfileFragment.class, Drive.current(activity).getClass());
	}
}
