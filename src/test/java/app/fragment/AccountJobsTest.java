/*
 * Robolectric tests drive the account screens by clicking real views and typing into fields, then
 * check both the local UserPreferences and the stub shop server's user records. Each test starts
 * from a freshly built MainActivity, and most reach a screen by opening the profile menu (menu)
 * and tapping an entry by its title (tap, back). Server state is read either through Drive.post
 * requests or by reflecting into the server's private users map (serverUser). Login and
 * registration answers arrive later than the click, so tests pass conditions to Drive.until or
 * Drive.untilText before reading the session.
 */
package app.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvitia.freshlist.Drive;
import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.activity.HomeFragment;
import com.fenvitia.freshlist.activity.MainActivity;
import com.fenvitia.freshlist.activity.Splash;
import com.fenvitia.freshlist.utils.UserPreferences;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import stubs.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device token, login, register, OTP, forgot password, the profile menu and its screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The activity under test, rebuilt for every test by setUp and again by the device-token test.
	 */
	private MainActivity a;
	/**
	 * Built on the same activity, so it reads the preferences the app writes and the tests can
	 * also seed or clear the logged-in user through it.
	 */
	private UserPreferences session;

	@Before
	public void setUp() {
		a = Drive.main();
		session = new UserPreferences(a);
	}

	// ---- device token

	@Test
	public void deviceTokenIsPrintedAndSentWithProfileUpdate() throws Exception {
		// The token is read before the activity is rebuilt, so the printed line can be matched
		// against this exact value.
		String token = FirebaseInstanceId.getInstance().getToken();
		// The real stream is kept so the finally block can put it back; the replacement
		// autoflushes, so each println reaches the buffer at once.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The activity is rebuilt inside the capture so that anything printed while it starts
			// lands in the buffer.
			a = Drive.main();
			Drive.until(() -> printed.toString().contains("Device Token ID:" + token));
		} finally {
			// Restored in finally so a failed wait does not leave later output going into the
			// buffer.
			System.setOut(out);
		}
		// The returned id is the key serverUser needs to find this user's server record.
		int id = Drive.newUser(a, "House 9, Hill Road");
		menu();
		tap(R.string.str_profile_list_lbl_my_profile);
		click(R.id.my_profile_b_update_profile);
		// The server record only gains the token through the update-profile request, so this wait
		// shows that the request carries it.
		Drive.until(() -> token.equals(serverUser(id).optString("device_token")));
	}

	// ---- login

	@Test
	public void loginStoresTheUserAndGoesBack() {
		// While logged out, the my-profile entry leads to LoginFragment, which is what login()
		// returns.
		assertTrue(login() instanceof LoginFragment);
		type(R.id.user_login_edit_username, "9876543210");
		type(R.id.user_login_edit_password, "asha123");
		click(R.id.login_b_login);
		// Login finishes after the server answers, so the session is read only once it reports a
		// logged-in user.
		Drive.until(session::isLoggedIn);
		assertEquals(1, session.getUserId());
		assertEquals("Asha Patil", session.getFullName());
		assertEquals("9876543210", session.getMobile());
		assertEquals("Flat 4, Lotus Tower, Near City Park", session.getAddress());
		// After login the app returns to the menu screen, which is the activity package's
		// ProfileFragment and not this package's ProfileFragment.
		Drive.until(() -> Drive.current(a) instanceof com.fenvitia.freshlist.activity.ProfileFragment);
	}

	@Test
	public void loginChecksFieldsInOrderAndShowsTheServersRefusal() throws Exception {
		login();
		// With both fields empty the username field takes focus first; once it is filled, the
		// password field takes focus next, so the fields are checked in order.
		click(R.id.login_b_login);
		assertTrue(view(R.id.user_login_edit_username).isFocused());
		type(R.id.user_login_edit_username, "9876543210");
		click(R.id.login_b_login);
		assertTrue(view(R.id.user_login_edit_password).isFocused());
		type(R.id.user_login_edit_password, "wrong");
		click(R.id.login_b_login);
		// The server's refusal text is looked for anywhere in the window, and the session must
		// stay logged out.
		Drive.untilText(decor(), "Invalid Mobile Number or Password");
		assertFalse(session.isLoggedIn());
		// a user whose address has 10 characters ("Flat 2, A1") leaves the stored address alone
		String mobile = Drive.mobile();
		// The new user's id is read from data.user_id of the register answer, then used to give
		// this user an address of exactly 10 characters.
		int id = new JSONObject(Drive.post("app_user_login_register.php", "action", "Register", "full_name", "Short", "mobile", mobile,
				"password", "pw")).getJSONObject("data").getInt("user_id");
		Drive.post("app_user_login_register.php", "action", "UpdateAddress", "user_id", "" + id, "address", "Flat 2, A1");
		// A prior address is stored so the test can tell whether the login answer overwrites it.
		session.setAddress("Old Road 1, Pune");
		type(R.id.user_login_edit_username, mobile);
		type(R.id.user_login_edit_password, "pw");
		click(R.id.login_b_login);
		Drive.until(session::isLoggedIn);
		// The session still holds the earlier address, so a 10-character server address did not
		// replace it.
		assertEquals("Old Road 1, Pune", session.getAddress());
	}

	// ---- register

	@Test
	public void registerSendsAFiveDigitOtpAndOpensVerification() {
		String mobile = Drive.mobile();
		Fragment otp = toOtp(mobile);
		// The generated code travels in the OTP fragment's arguments; the pattern needs exactly
		// five digits, so "12345" passes while "1234" or "123456" fail.
		assertTrue(otp.getArguments().getString("confirm_otp").matches("\\d{5}"));
		assertEquals(mobile, otp.getArguments().getString("mobile"));
		assertEquals("Meera Rao", otp.getArguments().getString("full_name"));
	}

	@Test
	public void registerChecksFieldsAndMobileLengthInOrder() {
		login();
		click(R.id.login_linear_register);
		assertTrue(Drive.current(a) instanceof RegisterFragment);
		click(R.id.register_b_sign_up);
		assertTrue(view(R.id.register_edit_username).isFocused());
		type(R.id.register_edit_username, "Meera Rao");
		click(R.id.register_b_sign_up);
		assertTrue(view(R.id.register_edit_mobile).isFocused());
		for (String bad : new String[] {"987654321", "9876543210123"}) {
			// Clearing the toast history means the latest toast can only come from this attempt,
			// which is also what lets assertNull at the valid lengths hold.
			ShadowToast.reset();
			type(R.id.register_edit_mobile, bad);
			click(R.id.register_b_sign_up);
			assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());
			assertFalse(view(R.id.register_edit_password).isFocused());
		}
		for (String good : new String[] {"987654321012", "9876543210"}) {
			ShadowToast.reset();
			type(R.id.register_edit_mobile, good);
			click(R.id.register_b_sign_up);
			assertNull(ShadowToast.getTextOfLatestToast());
			assertTrue(view(R.id.register_edit_password).isFocused());
		}
		type(R.id.register_edit_password, "pw");
		click(R.id.register_b_sign_up);
		// The last mobile typed is the seeded user's number, so the server refuses it as already
		// registered and the screen stays on sign-up.
		Drive.untilText(decor(), "This Mobile Already Register, Enter Another Mobile");
		assertTrue(Drive.current(a) instanceof RegisterFragment);
		click(R.id.register_linear_login);
		assertTrue(Drive.current(a) instanceof LoginFragment);
	}

	// ---- OTP verification

	@Test
	public void rightOtpRegistersStoresTheUserAndOpensHome() throws Exception {
		String mobile = Drive.mobile();
		Fragment otp = toOtp(mobile);
		TextView resend = (TextView) view(R.id.otp_verify_b_countdown_timer);
		// The countdown may have ticked once before it is read, so both "01:00" and any "00:5x"
		// are accepted; the button stays disabled while it runs.
		assertTrue(resend.getText().toString().matches("01:00|00:5\\d"));
		assertFalse(resend.isEnabled());
		// Typing the code taken from the fragment's arguments is what makes this the right OTP.
		type(R.id.otp_verify_edit_otp_number, otp.getArguments().getString("confirm_otp"));
		click(R.id.otp_verify_b_verify_now);
		Drive.until(() -> Drive.current(a) instanceof HomeFragment);
		assertEquals("Registration Successful", ShadowToast.getTextOfLatestToast());
		assertTrue(session.isLoggedIn());
		assertEquals(mobile, session.getMobile());
		assertEquals("Meera Rao", session.getFullName());
		// The server record of the new user must hold the same mobile and the device token the app
		// read from Firebase.
		JSONObject user = serverUser(session.getUserId());
		assertEquals(mobile, user.getString("mobile"));
		assertEquals(FirebaseInstanceId.getInstance().getToken(), user.getString("device_token"));
	}

	@Test
	public void otpCountdownResendAndWrongOrEmptyOtp() {
		Fragment otp = toOtp(Drive.mobile());
		TextView resend = (TextView) view(R.id.otp_verify_b_countdown_timer);
		// Idling the main looper for 61 seconds runs past the one-minute countdown, after which
		// the button reads RESEND and is enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("RESEND", resend.getText().toString());
		assertTrue(resend.isEnabled());
		resend.performClick();
		Drive.untilText(decor(), "OTP Send Success");
		// A resend disables the button again once the server confirms.
		assertFalse(resend.isEnabled());
		click(R.id.otp_verify_b_verify_now);
		// An empty code is refused with a field error before any request is made.
		assertEquals("Enter OTP Number", ((EditText) view(R.id.otp_verify_edit_otp_number)).getError().toString());
		String right = otp.getArguments().getString("confirm_otp");
		// Only the first digit changes, and it always differs from the right one: "93412" becomes
		// "13412" and "45678" becomes "95678", so the code stays five digits but is wrong.
		type(R.id.otp_verify_edit_otp_number, right.charAt(0) == '9' ? "1" + right.substring(1) : "9" + right.substring(1));
		click(R.id.otp_verify_b_verify_now);
		Drive.untilText(decor(), "OTP Value not Valid");
		assertFalse(session.isLoggedIn());
		click(R.id.otp_verify_linear_login);
		assertTrue(Drive.current(a) instanceof LoginFragment);
	}

	@Test
	public void failedRegistrationIsToldAndSignUpsAnswerAfterLeavingIsIgnored() {
		Fragment otp = toOtp(Drive.mobile());
		// failNext names the endpoint whose next request fails, so the registration sent by
		// verify-now gets an error.
		ShopServer.start().failNext = "app_user_login_register.php";
		type(R.id.otp_verify_edit_otp_number, otp.getArguments().getString("confirm_otp"));
		click(R.id.otp_verify_b_verify_now);
		Drive.until(() -> "Registration Failed, Try Again".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the loading dialog is closed and no user is stored.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(session.isLoggedIn());
		// back on sign-up, the user presses back before the server's "verify" comes (the server waits)
		a.getSupportFragmentManager().popBackStackImmediate();
		type(R.id.register_edit_mobile, Drive.mobile());
		View bar = view(R.id.register_progress_bar);
		// Drive.leaveAfter clicks sign-up and leaves the screen while the server holds back its
		// answer, as the comment above describes.
		Drive.leaveAfter(a, view(R.id.register_b_sign_up)::performClick);
		// The progress bar ends up hidden and the login screen is still shown, so the late answer
		// did not open OTP verification.
		Drive.until(() -> bar.getVisibility() == View.GONE);
		assertTrue(Drive.current(a) instanceof LoginFragment);
	}

	// ---- forgot password

	@Test
	public void forgotPasswordShowsTheAnswerAndRevealsTheMessage() {
		login();
		click(R.id.login_linear_forgot_password);
		assertTrue(Drive.current(a) instanceof ForgotPasswordFragment);
		View message = view(R.id.forgot_password_linear_message);
		// The message area starts hidden and is revealed only by a successful answer.
		assertEquals(View.GONE, message.getVisibility());
		click(R.id.forgot_password_b_send);
		// An empty mobile sends nothing and puts focus on the field.
		assertTrue(view(R.id.forgot_password_edit_mobile).isFocused());
		type(R.id.forgot_password_edit_mobile, "9876543210");
		click(R.id.forgot_password_b_send);
		Drive.untilText(decor(), "Your password has been sent to 9876543210");
		assertEquals(View.VISIBLE, message.getVisibility());
	}

	@Test
	public void forgotPasswordForAnUnknownUserHidesTheMessage() {
		login();
		click(R.id.login_linear_forgot_password);
		type(R.id.forgot_password_edit_mobile, "1111111111");
		click(R.id.forgot_password_b_send);
		// For a mobile with no account, the server's text is shown but the message area stays
		// hidden.
		Drive.untilText(decor(), "No account found for 1111111111");
		assertEquals(View.GONE, view(R.id.forgot_password_linear_message).getVisibility());
	}

	// ---- my profile

	@Test
	public void myProfileShowsTheUserAndUpdatesIt() throws Exception {
		int id = Drive.newUser(a, "House 9, Hill Road");
		menu();
		assertTrue(tap(R.string.str_profile_list_lbl_my_profile) instanceof ProfileFragment);
		// The profile fields are filled from the user Drive.newUser registered, and the mobile
		// field is disabled so it cannot be edited.
		assertEquals("Ravi Kale", text(R.id.my_profile_edit_user_name));
		assertEquals("ravi@example.in", text(R.id.my_profile_edit_email));
		assertEquals(session.getMobile(), text(R.id.my_profile_edit_mobile));
		assertFalse(view(R.id.my_profile_edit_mobile).isEnabled());
		assertEquals("House 9, Hill Road", text(R.id.my_profile_txt_address));
		type(R.id.my_profile_edit_user_name, "Ravi K");
		type(R.id.my_profile_edit_email, "ravi.k@mail.example");
		click(R.id.my_profile_b_update_profile);
		// Success is reported in an alert dialog, checked through alert().
		Drive.until(() -> alert("Profile Updated Successfully"));
		assertEquals("Ravi K", session.getFullName());
		assertEquals("ravi.k@mail.example", session.getEmail());
		// Updating the profile leaves the stored address as it was.
		assertEquals("House 9, Hill Road", session.getAddress());
		JSONObject user = serverUser(id);
		assertEquals("Ravi K", user.getString("full_name"));
		assertEquals("ravi.k@mail.example", user.getString("email"));
	}

	@Test
	public void myProfileNeedsANameThenAnAddress() throws Exception {
		// The user is created with an empty address so the update can reach the address check.
		int id = Drive.newUser(a, "");
		menu();
		tap(R.string.str_profile_list_lbl_my_profile);
		type(R.id.my_profile_edit_user_name, "");
		click(R.id.my_profile_b_update_profile);
		EditText name = (EditText) view(R.id.my_profile_edit_user_name);
		// The name is checked first: an empty name gets a field error and focus.
		assertEquals("user name", name.getError().toString());
		assertTrue(name.isFocused());
		type(R.id.my_profile_edit_user_name, "Ravi K");
		click(R.id.my_profile_b_update_profile);
		// With a name but no address the update is refused by toast, and neither the session nor
		// the server record takes the new name.
		assertEquals("Please Select Address", ShadowToast.getTextOfLatestToast());
		assertEquals("Ravi Kale", session.getFullName());
		assertEquals("Ravi Kale", serverUser(id).getString("full_name"));
	}

	// ---- delivery location

	@Test
	public void deliveryLocationSavesBuildingAndLandmark() throws Exception {
		int id = Drive.newUser(a, "House 9, Hill Road");
		menu();
		tap(R.string.str_profile_list_lbl_my_profile);
		// Tapping select-areas on the profile screen opens the delivery location screen, which
		// shows the current address.
		click(R.id.my_profile_txt_select_areas);
		assertTrue(Drive.current(a) instanceof DeliveryLocationFragment);
		assertEquals("House 9, Hill Road", text(R.id.my_delivery_location_txt_address));
		type(R.id.my_delivery_location_edit_building_name, "Flat 2, Rose Court");
		type(R.id.my_delivery_location_edit_landmark, "Near Park");
		click(R.id.my_delivery_location_b_save_address);
		Drive.until(() -> Drive.current(a) instanceof ProfileFragment);
		assertEquals("Address Updated Successfully", ShadowToast.getTextOfLatestToast());
		// The saved address joins building and landmark with ", ": "Flat 2, Rose Court" + ", " +
		// "Near Park"; the same text reaches the session, the server and the profile screen.
		assertEquals("Flat 2, Rose Court, Near Park", session.getAddress());
		assertEquals("Flat 2, Rose Court, Near Park", serverUser(id).getString("address"));
		assertEquals("Flat 2, Rose Court, Near Park", text(R.id.my_profile_txt_address));
	}

	@Test
	public void deliveryLocationChecksFieldsAndKeepsTheAddressOnRefusal() {
		// User id 999999 has no server record, so the address update is refused with "User not
		// found".
		session.saveUser(999999, "Nobody", "7000000000", "");
		session.setAddress("House 9, Hill Road");
		menu();
		tap(R.string.str_profile_list_lbl_my_profile);
		click(R.id.my_profile_txt_select_areas);
		// Building is checked before landmark; each empty field gets its own error and focus.
		click(R.id.my_delivery_location_b_save_address);
		EditText building = (EditText) view(R.id.my_delivery_location_edit_building_name);
		assertEquals("Please enter building name", building.getError().toString());
		assertTrue(building.isFocused());
		type(R.id.my_delivery_location_edit_building_name, "Flat 2");
		click(R.id.my_delivery_location_b_save_address);
		EditText landmark = (EditText) view(R.id.my_delivery_location_edit_landmark);
		assertEquals("Please enter Complete Address", landmark.getError().toString());
		assertTrue(landmark.isFocused());
		type(R.id.my_delivery_location_edit_landmark, "Near Park");
		click(R.id.my_delivery_location_b_save_address);
		Drive.until(() -> alert("User not found"));
		// After the refusal the stored address is unchanged and the screen stays on delivery
		// location.
		assertEquals("House 9, Hill Road", session.getAddress());
		assertTrue(Drive.current(a) instanceof DeliveryLocationFragment);
	}

	// ---- the profile menu

	@Test
	public void profileMenuOpensItsScreensAndSendsIntents() {
		// A logged-in user makes the menu show 10 entries, against 8 when logged out.
		session.saveUser(1, "Asha Patil", "9876543210", "asha@freshlist.example");
		assertEquals(10, menu().getCount());
		assertTrue(tap(R.string.str_profile_list_lbl_my_profile) instanceof ProfileFragment);
		// back pops to the menu before each tap, so every entry is tapped from the menu itself.
		assertTrue(back(R.string.str_profile_list_lbl_my_wishlist) instanceof WishListFragment);
		assertTrue(back(R.string.str_profile_list_lbl_my_orders) instanceof OrderListFragment);
		assertTrue(back(R.string.str_profile_list_lbl_about_us) instanceof AboutUsFragment);
		assertTrue(back(R.string.str_profile_list_lbl_contact_us) instanceof ContactUsFragment);
		assertTrue(back(R.string.str_profile_list_lbl_notification) instanceof NotificationFragment);
		// The rate entry starts an ACTION_VIEW intent whose data is the app's store URI.
		back(R.string.str_profile_list_lbl_rate_app);
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.fenvitia.freshlist", rate.getDataString());
		// Sharing wraps an ACTION_SEND intent in a chooser; the shared text ends with the app's
		// store page address.
		tap(R.string.str_profile_list_lbl_share_app);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.fenvitia.freshlist"));
	}

	@Test
	public void loggedOutMenuHasEightEntriesAndGatesProfileWishlistAndOrders() {
		// Logged out, the grid has 8 entries and the last one, at index 7, is not logout.
		GridView grid = menu();
		assertEquals(8, grid.getCount());
		assertFalse(Drive.text(row(grid, 7)).contains(a.getString(R.string.str_profile_list_lbl_logout)));
		// My profile, wishlist and orders all lead to the login screen while logged out; about-us
		// opens without login.
		assertTrue(tap(R.string.str_profile_list_lbl_my_profile) instanceof LoginFragment);
		assertTrue(back(R.string.str_profile_list_lbl_my_wishlist) instanceof LoginFragment);
		assertTrue(back(R.string.str_profile_list_lbl_my_orders) instanceof LoginFragment);
		assertTrue(back(R.string.str_profile_list_lbl_about_us) instanceof AboutUsFragment);
	}

	// ---- change language

	@Test
	public void changeLanguageStoresItAndRestartsAtSplash() {
		// The stored language decides which radio button the dialog preselects.
		session.setLanguage("en");
		menu();
		tap(R.string.str_profile_list_lbl_change_language);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((RadioButton) dialog.findViewById(R.id.dialog_select_language_rdo_english)).isChecked());
		dialog.findViewById(R.id.dialog_select_language_rdo_hindi).performClick();
		dialog.findViewById(R.id.dialog_select_language_txt_select).performClick();
		assertEquals("hi", session.getLanguage());
		// Selecting finishes the activity and starts Splash, which is then built from that same
		// intent to check that it applies the stored language.
		assertTrue(a.isFinishing());
		Intent restart = shadowOf(a).getNextStartedActivity();
		assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
		Splash splash = Robolectric.buildActivity(Splash.class, restart).setup().get();
		Drive.until(splash::isFinishing);
		assertEquals("hi", splash.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void languageDialogPreselectsAndKeepsTheStoredLanguage() {
		// The two arrays are parallel: index 0 pairs the Hindi radio with "hi", index 1 the
		// Marathi radio with "mr".
		int[] radios = {R.id.dialog_select_language_rdo_hindi, R.id.dialog_select_language_rdo_marathi};
		String[] codes = {"hi", "mr"};
		menu();
		for (int i = 0; i < codes.length; i++) {
			session.setLanguage(codes[i]);
			tap(R.string.str_profile_list_lbl_change_language);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(codes[i], ((RadioButton) dialog.findViewById(radios[i])).isChecked());
			// Cancel, then Select with the preselected language untouched: the stored one stays
			dialog.findViewById(i == 0 ? R.id.dialog_select_language_txt_cancel : R.id.dialog_select_language_txt_select).performClick();
			assertEquals(codes[i], session.getLanguage());
		}
	}

	@Test
	public void aRecycledMenuCellShowsItsOwnEntry() {
		GridView grid = menu();
		// Position 3 is drawn into the view made for position 0, so the cell must show about-us
		// and its icon, not row 0's entry. Drive.text gives a cell's title followed by "\n", the
		// same form tap matches.
		View cell = grid.getAdapter().getView(3, row(grid, 0), grid);
		assertEquals(a.getString(R.string.str_profile_list_lbl_about_us) + "\n", Drive.text(cell));
		ImageView icon = cell.findViewById(R.id.row_gride_profile_list_img);
		assertEquals(R.mipmap.about_us, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	// ---- logout

	@Test
	public void logoutClearsTheUserToastsAndGoesBack() {
		// The language is set before logout to show that logout keeps it while clearing the user.
		session.setLanguage("mr");
		session.saveUser(1, "Asha Patil", "9876543210", "asha@freshlist.example");
		session.setAddress("Flat 4, Lotus Tower, Near City Park");
		menu();
		tap(R.string.str_profile_list_lbl_logout);
		assertEquals("LogOut Success", ShadowToast.getTextOfLatestToast());
		assertFalse(session.isLoggedIn());
		// Logout resets the id to 0 and the name and address to "", and the app returns to
		// HomeFragment.
		assertEquals(0, session.getUserId());
		assertEquals("", session.getFullName());
		assertEquals("", session.getAddress());
		assertEquals("mr", session.getLanguage());
		assertTrue(Drive.current(a) instanceof HomeFragment);
	}

	// ---- helpers

	private GridView menu() {
		// The bottom profile tab opens the menu screen, whose grid holds the entries.
		a.findViewById(R.id.main_txt_profile).performClick();
		assertTrue(Drive.current(a) instanceof com.fenvitia.freshlist.activity.ProfileFragment);
		return a.findViewById(R.id.profile_gridview_list);
	}

	/**
	 * Builds a new row view for position i with no view to reuse, so titles can be read for any
	 * position, including ones not laid out.
	 */
	private View row(GridView grid, int i) {
		return grid.getAdapter().getView(i, null, grid);
	}

	/** Taps the menu entry with this title; returns the screen then shown. */
	private Fragment tap(int title) {
		// Entries are matched by title plus "\n", as Drive.text returns them; a missing title,
		// such as logout while logged out, fails with an AssertionError.
		GridView grid = a.findViewById(R.id.profile_gridview_list);
		for (int i = 0; i < grid.getCount(); i++) {
			if (Drive.text(row(grid, i)).equals(a.getString(title) + "\n")) {
				grid.performItemClick(row(grid, i), i, 0);
				return Drive.current(a);
			}
		}
		throw new AssertionError("no entry " + a.getString(title));
	}

	/** Goes back to the menu, then taps the entry. */
	private Fragment back(int title) {
		// popBackStack only queues the pop, so Drive.current(a) is called before looking for the
		// menu grid, as click does after a click.
		a.getSupportFragmentManager().popBackStack();
		Drive.current(a);
		return tap(title);
	}

	/**
	 * While logged out, the my-profile entry opens the login screen, so this is how tests reach
	 * it.
	 */
	private Fragment login() {
		menu();
		return tap(R.string.str_profile_list_lbl_my_profile);
	}

	/**
	 * Fills the sign-up form with a fixed name, email and password and the given mobile, then
	 * waits for the server's answer to open OTP verification.
	 */
	private Fragment toOtp(String mobile) {
		login();
		click(R.id.login_linear_register);
		type(R.id.register_edit_username, "Meera Rao");
		type(R.id.register_edit_mobile, mobile);
		type(R.id.register_edit_email, "meera@mail.example");
		type(R.id.register_edit_password, "pw");
		click(R.id.register_b_sign_up);
		Drive.until(() -> Drive.current(a) instanceof OtpVerificationFragment);
		return Drive.current(a);
	}

	@SuppressWarnings("unchecked")
	private static JSONObject serverUser(int id) {
		try {
			Field users = ShopServer.class.getDeclaredField("users");
			users.setAccessible(true);
			return ((Map<Integer, JSONObject>) users.get(ShopServer.start())).get(id);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * True only when the latest alert dialog exists, is showing and has exactly this message;
	 * String.valueOf turns a missing message into "null", so it never matches.
	 */
	private boolean alert(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).equals(message);
	}

	/**
	 * The window's root view, so Drive.untilText can find a text in any dialog or screen part of
	 * the activity.
	 */
	private View decor() {
		return a.getWindow().getDecorView();
	}

	private View view(int id) {
		return a.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without focus or keyboard events.
	 */
	private void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	/**
	 * After each click Drive.current(a) is called, the same call tests use to read the shown
	 * screen.
	 */
	private void click(int id) {
		view(id).performClick();
		Drive.current(a);
	}
}
