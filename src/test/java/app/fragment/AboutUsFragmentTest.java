/*
 * Robolectric test that opens the About us screen through the profile menu and waits for its
 * version text to be filled. It then checks that the app name and a version show in the container,
 * that the not-found text is gone, and that the web view received the description HTML.
 */
package app.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvitia.freshlist.Drive;
import com.fenvitia.freshlist.R;
import com.fenvitia.freshlist.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About us, from the profile menu, filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {

	@Test
	public void aboutUsShowsTheServersDetailsAndDescription() {
		MainActivity main = Drive.main();
		main.findViewById(R.id.main_txt_profile).performClick();
		Drive.current(main);
		GridView menu = main.findViewById(R.id.profile_gridview_list);
		String aboutUs = main.getString(R.string.str_profile_list_lbl_about_us);
		// The menu is searched by label text rather than by position, so reordering the menu does
		// not break the test; every entry whose text matches is clicked.
		for (int i = 0; i < menu.getCount(); i++) {
			View entry = menu.getAdapter().getView(i, null, menu);
			if (Drive.text(entry).contains(aboutUs)) {
				menu.performItemClick(entry, i, i);
			}
		}
		assertTrue(Drive.current(main) instanceof AboutUsFragment);
		TextView version = main.findViewById(R.id.about_us_txt_version);
		// Waits for a non-empty version text before reading the screen, so the checks below run
		// only after the details were filled in.
		Drive.until(() -> version.getText().length() > 0);
		String text = Drive.text(main.findViewById(R.id.fragment_container));
		assertTrue(text, text.contains("Fenvitia FreshList") && text.contains("1.0"));
		// The not-found text must be GONE, not merely INVISIBLE.
		assertEquals(View.GONE, main.findViewById(R.id.about_us_txt_not_found).getVisibility());
		// Robolectric's shadow records the data last passed to loadDataWithBaseURL; the test looks
		// for the description text in that HTML.
		String page = shadowOf((android.webkit.WebView) main.findViewById(R.id.about_us_web_view)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("same-day delivery"));
	}
}
