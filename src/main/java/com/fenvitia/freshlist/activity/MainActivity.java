/*
 * Hosts the app's main screens as fragments in one container, and each fragment shown is pushed
 * onto the back stack. At startup it loads Home, asks the server whether the installed version
 * code needs an update, and requests the Firebase instance token. Both requests finish later in
 * callbacks. Pressing back with only the first Home entry left closes the activity instead of
 * leaving an empty container.
 */
package com.fenvitia.freshlist.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;

import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.utils.ImageCacheManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{

	/**
	 * Points at the fragment most recently shown by a click handler; the Home fragment loaded in
	 * onCreate is not stored here.
	 */
	Fragment currentFragment = null;

	/**
	 * Sends action=CheckVersion with app_version; -1 is the failed-lookup marker from onCreate,
	 * and with it no request is sent.
	 */
	private void checkForUpdate(final Integer versionCode){
		if (versionCode != -1){

			StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.shop-backend.example/freshlist/app/action.php", new Response.Listener<String>() {
				@Override
				public void onResponse(final String response) {

					System.out.println("Res:" + response);
					try {

						JSONObject jsonObject = new JSONObject(response);

						String status = jsonObject.getString("status");
						// Only "need_update" shows a dialog; any other status shows nothing, and a
						// JSON error such as a missing data field only prints a stack trace.
						if (status.equals("need_update")) {

							JSONObject update_data = jsonObject.getJSONObject("data");

							String updateTitle = update_data.getString("title_update");
							String updateFeatures = update_data.getString("feature_update");

							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							View dialogLayout = inflater.inflate(R.layout.dialog_for_login_notify, null);

							builder.setView(dialogLayout);

							TextView titleText = dialogLayout.findViewById(R.id.dialog_login_notify_txt_title);
							TextView messageText = dialogLayout.findViewById(R.id.dialog_login_notify_txt_message);
							TextView button_cancel = dialogLayout.findViewById(R.id.dialog_login_notify_b_cancel);
							TextView button_ok = dialogLayout.findViewById(R.id.dialog_login_notify_b_login);
							final AlertDialog dialog = builder.create();
							// A transparent window background leaves only the inflated layout's
							// own drawing visible.
							dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							dialog.show();

							titleText.setText(updateTitle);
							messageText.setText(updateFeatures);
							button_cancel.setText("Skip");
							button_ok.setText("Update");
							// Not cancelable, so back or an outside tap can't close it; only Skip
							// or Update does.
							dialog.setCancelable(false);

							button_cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

							button_ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									final String appPackageName = getApplication().getPackageName();
									try {
										// Tries the market: scheme first; if no installed app
										// handles it, ActivityNotFoundException falls back to the
										// web store page.
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
									} catch (ActivityNotFoundException anfe) {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
									}
									// Finishing after launching the store closes this main screen
									// behind it.
									finish();
								}
							});
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("My error", "" + error);
				}
			}
			) {
				// Volley calls getParams when building the POST body and sends these entries
				// form-encoded.
				@Override
				protected Map<String, String> getParams()  {

					Map<String, String> params = new HashMap<>();
					params.put("action", "CheckVersion");
					params.put("app_version", String.valueOf(versionCode));

					return params;
				}
			};
			ImageCacheManager.getInstance(this).addToRequestQueue(postRequest);
		}
	}

	private void showFragment(Fragment fragment){
		// A null fragment is ignored; otherwise it replaces the container's contents and adds a
		// back-stack entry, so back pops to the previous fragment.
		if (null != fragment){
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, fragment);
			transaction.addToBackStack("MainActivity");
			transaction.commit();
		}
	}

	private  void registerDeviceToken(){
		try {
			// The token arrives asynchronously; the catch below covers only exceptions thrown
			// while starting the request, not failures reported to the listener.
			FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
				@Override
				public void onComplete( Task<InstanceIdResult> task) {
					// A failed task logs its exception and returns before getResult, which throws
					// for a failed task.
					if (!task.isSuccessful()) {
						Log.w(VolleyLog.TAG, "getInstanceId failed", task.getException());
						return;
					}

					// Get new Instance ID token
					String token = task.getResult().getToken();

					System.out.println("Device Token ID:" + token);

				}
			});
		}
		catch (Exception e){
			System.out.println("Error:" + e.toString());
		}
	}

	/**
	 * Public with a View parameter, the form a layout's onClick attribute calls; like its
	 * siblings, each tap creates a new fragment and pushes another back-stack entry.
	 */
	public  void clickOnHome(View view){
		currentFragment = new HomeFragment();
		showFragment(currentFragment);
	}

	public  void clickOnOffer(View view){
		currentFragment = new OffersFragment();
		showFragment(currentFragment);
	}

	public  void clickOnCategories(View view){
		currentFragment = new CategoryListFragment();
		showFragment(currentFragment);
	}

	public  void clickOnProfille(View view){
		currentFragment = new ProfileFragment();
		showFragment(currentFragment);
	}

	public  void clickOnCart(View view){
		currentFragment = new CartFragment();
		showFragment(currentFragment);
	}

	@Override
	public void onBackPressed() {

		// The first Home is on the back stack too, so back with Home alone left closes the app.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			this.finish();
		} else {
			super.onBackPressed();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		/// Load the first fragment
		Fragment fragment = new HomeFragment();
		showFragment(fragment);

		/// Check App Update
		Integer versionCode = -1;
		try {
			// Stays -1 if the package can't be found.
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Both calls below return at once, and their results come later on callbacks after
		// onCreate has finished.
		checkForUpdate(versionCode);

		/// Fetch the device token
		registerDeviceToken();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.navigation, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item is the action bar's Up button and closes this screen; other items only
		// toast their title, and the default handling always runs after.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
