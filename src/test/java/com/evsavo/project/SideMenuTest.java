/*
 * Tests the sliding side menu of the main screen: opening it from home's left action, the version
 * label, the photo slideshow, switching screens from its entries, and the back key. photo() reads
 * which slideshow drawable is on screen. The slideshow position is also read straight from the
 * menu fragment's private field to check that it stops. The loop over entries relies on the entry,
 * marker and screen arrays being in the same order.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.evsavo.project.ui.fragment.BaseFragment;
import com.evsavo.project.ui.fragment.HomeFragment;
import com.evsavo.project.ui.fragment.MenuFragment;
import com.evsavo.project.ui.fragment.SetFragment;
import com.evsavo.project.ui.fragment.SupportFragment;
import com.evsavo.project.ui.fragment.TakePhotoFragment;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import java.util.Arrays;
import java.util.List;
import org.robolectric.shadows.ShadowToast;

/** The side menu. */
public class SideMenuTest extends AppRun {

	/** The photo shown. Robolectric's ViewAnimator shadow moves the shown child but not the one the switcher fills next, so the other child may hold it. */
	private int photo(View menuView) {
		ImageSwitcher switcher = (ImageSwitcher) menuView.findViewById(R.id.imageSwitcher_menu);
		ImageView shown = (ImageView) switcher.getCurrentView();
		if (shown.getDrawable() == null)
			shown = (ImageView) switcher.getNextView();
		// 0 when neither child has a drawable yet.
		return shown.getDrawable() == null ? 0 : shadowOf(shown.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void menuSlidesInWithSlideshowVersionAndEntries() throws Exception {
		start();
		SlidingMenu sliding = app.getSlidingMenu();
		View menuView = fragment(MenuFragment.class).getView();
		assertFalse(sliding.isMenuShowing());
		assertFalse(menuView.isShown());

		home().findViewById(R.id.action_left_layout).performClick();
		idle(300);
		assertTrue(sliding.isMenuShowing());
		assertTrue(menuView.isShown());
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The label is formatted from the installed package's versionName.
		assertEquals(app.getString(R.string.version_text_format, version), text(menuView, R.id.tv_version));

		// the photos change in order
		List<Integer> photos = Arrays.asList( R.drawable.menu_photo_0, R.drawable.menu_photo_1, R.drawable.menu_photo_2, R.drawable.menu_photo_3, R.drawable.menu_photo_4);
		int first = photo(menuView);
		// Two changes are awaited within 4 s each, and the last check shows the order wraps from
		// the fifth photo to the first through % 5.
		assertTrue(waitUntil(4000, () -> photo(menuView) != first));
		int second = photo(menuView);
		assertTrue(waitUntil(4000, () -> photo(menuView) != second));
		assertEquals(photos.get((photos.indexOf(second) + 1) % 5).intValue(), photo(menuView));

		int[] entries = { R.id.menu_takePhone, R.id.menu_set, R.id.menu_support, R.id.menu_home };
		int[] markers = { R.id.tag_menu_takePhone, R.id.tag_menu_set, R.id.tag_menu_support, R.id.tag_menu_home };
		Class<?>[] screens = { TakePhotoFragment.class, SetFragment.class, SupportFragment.class, HomeFragment.class };
		for (int i = 0; i < entries.length; i++) {
			// Reopens the menu whenever the previous entry click closed it.
			if (!sliding.isMenuShowing())
				app.showOrHideMenu();
			idle(300);
			menuView.findViewById(entries[i]).performClick();
			idle(300);
			assertFalse(sliding.isMenuShowing());
			assertFalse(menuView.isShown());
			for (int j = 0; j < entries.length; j++) {
				// Only the chosen screen's fragment is shown, and only its marker is VISIBLE while
				// the others are INVISIBLE.
				assertEquals(i == j, !fragment((Class<BaseFragment>) screens[j]).isHidden());
				assertEquals(i == j ? View.VISIBLE : View.INVISIBLE, menuView.findViewById(markers[j]).getVisibility());
			}
		}
	}

	@Test
	public void backClosesTheMenuThenTwiceLeaves() throws Exception {
		start();
		app.showOrHideMenu();
		idle(300);
		app.onBackPressed();
		idle(300);
		// The first back only closes the menu.
		assertFalse(app.getSlidingMenu().isMenuShowing());
		assertFalse(app.isFinishing());

		app.onBackPressed();
		// The second back only warns with a toast, and the third one, with no time advanced in
		// between, finishes the activity.
		assertEquals(app.getString(R.string.once_again_back), ShadowToast.getTextOfLatestToast());
		assertFalse(app.isFinishing());
		app.onBackPressed();
		assertTrue(app.isFinishing());

		// the slideshow stops with the menu
		MenuFragment menu = fragment(MenuFragment.class);
		main.pause().stop().destroy();
		int photo = ReflectionHelpers.getField(menu, "mImgPosition");
		waitUntil(2500, () -> false);
		// Position unchanged after 2.5 s past destroy shows that no slideshow step ran.
		assertEquals(photo, (int) ReflectionHelpers.getField(menu, "mImgPosition"));
	}
}
