package com.fenvitia.freshlist.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupMenu;

import com.fenvitia.freshlist.Drive;
import com.fenvitia.freshlist.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its bottom bar, back, the options menu and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void noNewerVersion() {
		ShopServer.start().latestVersion = 1;
	}

	@Test
	public void homeShowsFirstAndTheBottomBarOpensEachScreen() {
		MainActivity main = Drive.main();
		assertTrue(Drive.current(main) instanceof HomeFragment);
		int[] items = {R.id.main_txt_offers, R.id.main_txt_categories, R.id.main_txt_profile, R.id.main_txt_cart, R.id.main_txt_home};
		Class<?>[] screens = {OffersFragment.class, CategoryListFragment.class, ProfileFragment.class, CartFragment.class, HomeFragment.class};
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			assertEquals(screens[i], Drive.current(main).getClass());
		}
		// back walks the screens in reverse to the first Home; back there closes the app
		for (int i = screens.length - 2; i >= -1; i--) {
			main.onBackPressed();
			// i runs from 3 down to -1. Indexes 3 to 0 are Cart, Profile, Categories and Offers in
			// turn, and -1 stands for the first Home, which must still not finish the activity.
			assertEquals(i < 0 ? HomeFragment.class : screens[i], Drive.current(main).getClass());
			assertFalse(main.isFinishing());
		}
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void anOptionsMenuItemToastsItsTitle() {
		MainActivity main = Drive.main();
		// The PopupMenu only supplies a Menu for onCreateOptionsMenu to fill; it is never shown.
		PopupMenu popup = new PopupMenu(main, main.findViewById(R.id.fragment_container));
		main.onCreateOptionsMenu(popup.getMenu());
		main.onOptionsItemSelected(popup.getMenu().findItem(R.id.navigation_offers));
		// The selected item's title, "Offers", must come back as the toast text.
		assertEquals("Offers", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewerVersionOffersTheUpdateWhichSkipCloses() {
		// CheckVersion answers need_update when the app_version posted is below latestVersion.
		// With 2 set here, the app's version falls below it.
		ShopServer.start().latestVersion = 2;
		MainActivity main = Drive.main();
		Drive.until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = Drive.text(dialog.getWindow().getDecorView());
		assertTrue(text, text.contains("New version available") && text.contains("Faster checkout") && text.contains("Skip"));
		// In this dialog the cancel id is the Skip button. It must close the dialog only and leave
		// MainActivity running.
		dialog.findViewById(R.id.dialog_login_notify_b_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void updateOpensTheStorePage() {
		ShopServer.start().latestVersion = 2;
		MainActivity main = Drive.main();
		Drive.until(() -> ShadowDialog.getLatestDialog() != null);
		// In this dialog the login id is the Update button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_notify_b_login).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.fenvitia.freshlist", store.getDataString());
		assertTrue(main.isFinishing());
	}
}
