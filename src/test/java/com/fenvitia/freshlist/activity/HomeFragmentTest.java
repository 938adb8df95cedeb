package com.fenvitia.freshlist.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.fenvitia.freshlist.Drive;
import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import app.fragment.LoginFragment;
import app.fragment.NotificationFragment;
import app.fragment.ProductListFragment;
import app.fragment.SearchProductFragment;

import stubs.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Test
	public void homeShowsTheServersBannersNewLaunchesAndProducts() {
		MainActivity main = Drive.main();
		ViewPager banners = main.findViewById(R.id.home_view_pager);
		GridView newLaunches = main.findViewById(R.id.home_gridview_new_launches);
		ListView products = main.findViewById(R.id.home_listview_all_product);
		// Each list comes from its own server request: slider_banner_list.php Banner, and
		// limit_food_product_list.php NewLaunches and AllProduct. The answers may land in any
		// order, so the counts are read only once all three are filled.
		Drive.until(() -> banners.getAdapter() != null && newLaunches.getCount() > 0 && products.getCount() > 0);
		// AllProduct is capped by the server's HOME_PAGE of 6, so the list holds the first six
		// catalogue products. The 3 banners and 5 new launches are the catalogue's banners and its
		// new_launch products.
		assertEquals(3, banners.getAdapter().getCount());
		assertEquals(5, newLaunches.getCount());
		assertEquals(6, products.getCount());
		assertTrue(Drive.text(products).contains("Shimla Apple"));
	}

	@Test
	public void theBannersAdvanceEveryFourSecondsAndWrapToTheFirst() {
		MainActivity main = Drive.main();
		// a Home left before its banners arrive starts no slider that would move this one's pages too
		for (int i = 0; i < 2; i++) {
			main.findViewById(R.id.main_txt_offers).performClick();
			main.findViewById(R.id.main_txt_home).performClick();
		}
		// The pager is taken from the Home now shown, so the checks read that view's pages and not
		// another view with the same id.
		ViewPager banners = Drive.current(main).getView().findViewById(R.id.home_view_pager);
		// the page index is shared by every Home, so the first page shown after 0 may be any of them
		while (banners.getCurrentItem() != 2) {
			int shown = banners.getCurrentItem();
			// Each pass waits for one page change, until page 2 (the last of the three banners) is
			// shown.
			Drive.until(() -> banners.getCurrentItem() != shown);
		}
		// With three banners, the change after page 2 can only wrap to page 0, as in 0, 1, 2, 0.
		Drive.until(() -> banners.getCurrentItem() != 2);
		assertEquals(0, banners.getCurrentItem());
	}

	@Test
	public void aHomeShownAgainBeforeItsBannersArriveStopsItsSliderWhenLeft() {
		MainActivity main;
		AtomicInteger answered;
		// the first view goes before its banners arrive, so both answers reach the view shown again
		synchronized (ShopServer.start()) {
			main = Drive.main();
			answered = Drive.answered(main, "slider_banner_list.php");
			main.findViewById(R.id.home_b_view_all_product).performClick();
			Drive.current(main);
			// Back must pop the product list and show a new Home view while the first view's
			// banner request is still unanswered.
			assertTrue(main.getSupportFragmentManager().popBackStackImmediate());
		}
		ViewPager banners = Drive.current(main).getView().findViewById(R.id.home_view_pager);
		// Both banner answers must reach the Home now shown before it is left, so any slider they
		// start is one that leaving must stop.
		Drive.until(() -> answered.get() == 2);
		main.findViewById(R.id.main_txt_offers).performClick();
		Drive.current(main);
		int shown = banners.getCurrentItem();
		// The page must be unchanged after 4.5 s of real time on Offers. A slider still moving
		// this pager in that span would break the assert.
		long end = System.currentTimeMillis() + 4500;
		Drive.until(() -> System.currentTimeMillis() >= end);
		assertEquals(shown, banners.getCurrentItem());
	}

	@Test
	public void aHomeClosedBeforeItsAnswersArriveIgnoresThem() throws Exception {
		// with no new launches the server answers an empty body, which Home toasts
		Drive.withoutFlag("new_launch", () -> {
			MainActivity main = Drive.main();
			ListView products = main.findViewById(R.id.home_listview_all_product);
			// The test waits until the products have loaded and the empty new-launch answer has
			// been toasted, so the counter below sees only the answers for the next Home.
			Drive.until(() -> products.getCount() > 0 && "Not Data Found".equals(ShadowToast.getTextOfLatestToast()));
			// The Home opened again below asks limit_food_product_list.php twice, once for
			// AllProduct and once for NewLaunches, which is why the wait below is for 2.
			AtomicInteger answered = Drive.answered(main, "limit_food_product_list.php");
			main.findViewById(R.id.main_txt_offers).performClick();
			Drive.current(main);
			// The new Home opened by this click is left through Drive.leaveAfter, and its two
			// answers are awaited only afterwards.
			Drive.leaveAfter(main, main.findViewById(R.id.main_txt_home)::performClick);
			Drive.until(() -> answered.get() == 2);
			// After both late answers have arrived, the screen shown must still be Offers.
			assertTrue(Drive.current(main) instanceof OffersFragment);
		});
	}

	@Test
	public void eachEntryOpensItsScreen() {
		MainActivity main = Drive.main();
		// The two arrays pair by index: entry i must open screens[i]. The view-all and new-launch
		// entries all lead to ProductListFragment.
		int[] entries = {R.id.home_txt_search_product, R.id.home_linear_new_launches, R.id.home_txt_new_launches_view_all,
				R.id.home_b_view_all_product, R.id.home_linear_latest_offer};
		Class<?>[] screens = {SearchProductFragment.class, ProductListFragment.class, ProductListFragment.class,
				ProductListFragment.class, OffersFragment.class};
		for (int i = 0; i < entries.length; i++) {
			// Home is shown again before each click, because every entry lives on Home's view and
			// the last entry left it.
			main.findViewById(R.id.main_txt_home).performClick();
			Drive.current(main);
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i], Drive.current(main).getClass());
		}
	}

	@Test
	public void theBellAsksAGuestToLogInAndShowsAUsersNotifications() {
		MainActivity main = Drive.main();
		main.findViewById(R.id.layout_tool_bar_img_notification).performClick();
		// With no saved user, the bell opens a login dialog instead of the notifications.
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(Drive.text(login.getWindow().getDecorView()).contains("To get Notification."));
		login.findViewById(R.id.dialog_login_notify_b_login).performClick();
		assertTrue(Drive.current(main) instanceof LoginFragment);

		// Once a user is saved in UserPreferences, the same bell on a fresh Home must open
		// NotificationFragment.
		new UserPreferences(main).saveUser(1, "Asha Patil", "9876543210", "asha@example.com");
		main.findViewById(R.id.main_txt_home).performClick();
		Drive.current(main);
		main.findViewById(R.id.layout_tool_bar_img_notification).performClick();
		assertTrue(Drive.current(main) instanceof NotificationFragment);
	}

	@Test
	public void thePhoneDialogDialsTheShop() {
		MainActivity main = Drive.main();
		main.findViewById(R.id.layout_tool_bar_img_phone_call).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notify_phone_call_b_call).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent's data may carry the number's plus sign percent-encoded as %2B, so it is
		// decoded before comparing with the contact-number string.
		assertEquals("tel:" + main.getString(R.string.str_contact_us_edit_contact_number), dial.getDataString().replace("%2B", "+"));
	}
}
