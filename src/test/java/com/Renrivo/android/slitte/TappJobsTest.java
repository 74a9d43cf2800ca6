/*
 * Drives the app end to end under Robolectric against locally served site data, with native
 * graphics so the drawn screens are real bitmaps. setUp starts the servers through AppStart and
 * adds one news entry and one two-image album to the app's configured location, and tearDown stops
 * them. Each test launches the app, or one of its activities, from an intent. It then waits with
 * AppStart.idleUntil for the wanted fragment or started intent. The drawer tests go through
 * pick(), which reads the shown fragment from the navigation manager by way of current().
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.Renrivo.android.slidernine.SliderNineActivity;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.standin.SiteDataStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/** Picking tapps in the drawer and opening them by intent, against the bundled site and its stand-in data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TappJobsTest
{
	/**
	 * Base URL that each album image's Source points at. image() stores each PNG under this URL's
	 * path, so the Source URL and the uploads key name the same file.
	 */
	static final String IMAGES = "https://api-main.example/BarForceWCF/Uploads/album/";

	@Before
	public void setUp() throws Exception
	{
		AppStart.startServers();
		// The location id comes from the app's own resources, so the data is added to the same
		// location the app asks for.
		int locationId = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.locationid);
		// Timestamps in the served JSON are Unix seconds, so milliseconds are divided by 1000.
		long now = System.currentTimeMillis() / 1000;
		SiteDataStandIn.Location site = AppStart.siteData.location(locationId);
		// Gives the news tapp one entry, which the first test waits for as a list row past the
		// headers.
		site.putNews("{\"ID\":11,\"TappName\":\"News\",\"Type\":50,\"Caption\":\"Opening night\",\"Message\":\"The new hall opens on Friday.\","
				+ "\"Description\":\"\",\"Name\":\"\",\"URL\":\"https://site.example/news/11\",\"CreationTimeStamp\":" + now + "}");
		// Two images at positions 0 and 1 (red and blue), so the album grid must show exactly 2
		// cells and the slider's adapter must hold 2 pages.
		site.putAlbum("{\"AlbumID\":5,\"Name\":\"Summer party\",\"Description\":\"Pictures of the party\",\"CreatedTimestamp\":" + now
				+ ",\"CoverPhotoID\":\"51\",\"Images\":[" + image(51, 0, Color.RED) + "," + image(52, 1, Color.BLUE) + "]}");
	}

	/** An album image entry whose source the stand-in serves as a PNG of one colour. */
	private static String image(int id, int position, int colour)
	{
		SiteDataStandIn.Upload u = new SiteDataStandIn.Upload();
		u.name = id + ".png";
		u.contentType = "image/png";
		// 64 by 48 matches the Width and Height written into the JSON entry below.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		u.data = out.toByteArray();
		AppStart.siteData.uploads.put("/BarForceWCF/Uploads/album/" + u.name, u);
		return "{\"AlbumImageID\":" + id + ",\"Name\":\"" + u.name + "\",\"TimeStamp\":" + System.currentTimeMillis() / 1000
				+ ",\"Position\":" + position + ",\"Source\":\"" + IMAGES + u.name + "\",\"Width\":64,\"Height\":48}";
	}

	@After
	public void tearDown()
	{
		AppStart.stopServers();
	}

	/**
	 * The shown fragment as the navigation manager tracks it; it may be null or of any type, so
	 * callers check it with instanceof.
	 */
	static Fragment current()
	{
		return BaseNavigationManager.getINSTANCE().getCurrentFragment();
	}

	/** Clicks the drawer's row of the tapp and waits until its fragment shows. */
	static Fragment pick(SlitteActivity main, int group, int child, final Class<?> type) throws Exception
	{
		// Groups and children of the expandable drawer do not map one to one onto list rows. The
		// packed group and child position is converted to the flat row index that performItemClick
		// expects.
		ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.left_drawer);
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		// The fragment must be both of the wanted type and resumed, so a fragment still being
		// attached does not count; the wait gives up after 10000 ms.
		assertTrue("shows " + type.getSimpleName(), AppStart.idleUntil(() -> type.isInstance(current()) && current().isResumed(), 10000));
		return current();
	}

	@Test
	public void pickingEachTappInTheDrawerShowsIt() throws Exception
	{
		SlitteActivity main = AppStart.startApp(AppStart.launcherIntent(), null);

		// In the drawer's first group, child 1 is the news tapp, child 2 the photos tapp and child
		// 0 the home web page, as the three picks in this test assert.
		final RSSTapp news = (RSSTapp) pick(main, 0, 1, RSSTapp.class);
		// A count above the header count means at least one row of served data was bound, here the
		// single news entry.
		assertTrue("the news list gets the site's entry", AppStart.idleUntil(() -> news.getListView().getCount() > news.getListView().getHeaderViewsCount(), 10000));
		AppStart.shoot(main, "tapp-news");

		final PhotosTapp photos = (PhotosTapp) pick(main, 0, 2, PhotosTapp.class);
		assertTrue("the album list gets the site's album", AppStart.idleUntil(() -> photos.getListView().getCount() > photos.getListView().getHeaderViewsCount(), 10000));
		AppStart.shoot(main, "tapp-photos");

		NewURLFragment web = (NewURLFragment) pick(main, 0, 0, NewURLFragment.class);
		// The web view carries its Tab as its tag, and the Tab's URL shows which page the tapp
		// loaded.
		assertEquals("https://site.example/home", ((com.Renrivo.android.slitte.data.model.Tab) web.getWebView().getTag()).getUrl());
		AppStart.shoot(main, "tapp-home-web");
	}

	@Test
	public void anAlbumOpensAndItsImagesPageInTheSlider() throws Exception
	{
		SlitteActivity main = AppStart.startApp(AppStart.launcherIntent(), null);
		final PhotosTapp photos = (PhotosTapp) pick(main, 0, 2, PhotosTapp.class);
		final ListView list = photos.getListView();
		// The wait also needs child views past the headers, because the click below needs a
		// laid-out row view and not only adapter data.
		assertTrue(AppStart.idleUntil(() -> list.getCount() > list.getHeaderViewsCount() && list.getChildCount() > list.getHeaderViewsCount(), 10000));
		int row = list.getHeaderViewsCount();
		// getChildAt indexes only the visible children, so the first visible position is
		// subtracted. For example, with one header and nothing scrolled, row 1 becomes child 1.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
		// A one-element array lets the lambdas store the found intent, because Java lambdas can
		// capture only effectively final locals.
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow's queue, so the polling keeps
		// the first one it sees.
		assertTrue("the album opens", AppStart.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
		assertEquals(PhotoAlbumImagesActivity.class.getName(), next[0].getComponent().getClassName());

		// Robolectric only records started activities, so the album activity is built by hand from
		// the recorded intent.
		final PhotoAlbumImagesActivity album = AppStart.start(PhotoAlbumImagesActivity.class, next[0]);
		final GridView grid = (GridView) album.findViewById(R.id.gvPhotoAlbumGallery);
		assertTrue("the album's images show", AppStart.idleUntil(() -> grid.getChildCount() == 2, 10000));
		AppStart.shoot(album, "album-images");
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertTrue("an image opens in the slider", AppStart.idleUntil(() -> (next[0] = shadowOf(album).getNextStartedActivity()) != null, 5000));
		assertEquals(SliderNineActivity.class.getName(), next[0].getComponent().getClassName());

		SliderNineActivity slider = AppStart.start(SliderNineActivity.class, next[0]);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) slider.findViewById(R.id.vpImagePager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The condition never holds, so this only waits out the full 1500 ms to let the pager
		// settle before the capture.
		AppStart.idleUntil(() -> false, 1500);
		AppStart.shoot(slider, "slider-image-2");
		pager.setCurrentItem(0);
		AppStart.idleUntil(() -> false, 500);
		// setCurrentItem(0) moves back to the first image; the 500 ms idle lets the change run
		// before it is checked.
		assertEquals(0, pager.getCurrentItem());
		AppStart.shoot(slider, "slider-image-1");
	}

	@Test
	public void aChaynsViewIntentOpensTheTappItNames() throws Exception
	{
		// The URI's TappID is 2, and the splash screen is expected to route it to the photos tapp.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("chayns://selectTapp?TappID=2"));
		view.setClass(RuntimeEnvironment.getApplication(), SlitteSplashScreenActivity.class);
		AppStart.startApp(view, null);
		assertTrue("the photos tapp shows", AppStart.idleUntil(() -> current() instanceof PhotosTapp, 10000));
	}

	@Test
	public void aPagesSelectTabCallWithATappIdShowsThatTapp() throws Exception
	{
		SlitteActivity main = AppStart.startApp(AppStart.launcherIntent(), null);
		// The home web tapp is opened first so that its web view's client can be handed the page's
		// call.
		NewURLFragment web = (NewURLFragment) pick(main, 0, 0, NewURLFragment.class);
		// the older URL route's SELECT_TAB (2) with the news tapp's id
		shadowOf(web.getWebView()).getWebViewClient().shouldOverrideUrlLoading(web.getWebView(), "chayns://chaynsCall(2,'1002')");
		assertTrue("the news tapp shows", AppStart.idleUntil(() -> current() instanceof RSSTapp && current().isResumed(), 10000));
	}

	@Test
	public void aShortcutForTheCurrentTappOpensTheAppOnIt() throws Exception
	{
		SlitteActivity main = AppStart.startApp(AppStart.launcherIntent(), null);
		pick(main, 0, 1, RSSTapp.class);
		// Clicking the create-shortcut menu item with the news tapp shown should broadcast an
		// install request for that tapp.
		shadowOf(main).clickMenuItem(R.id.menu_item_create_shortcut);
		final Intent[] shortcut = new Intent[1];
		assertTrue("the shortcut is sent to the launcher", AppStart.idleUntil(() -> {
			// Every poll scans all broadcasts sent so far. It keeps the first install-shortcut
			// broadcast whose target intent carries the selected-tapp extra.
			for(Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			{
				Intent target = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				if("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) && target != null && target.hasExtra("PREF_LAST_SELECTED_TAPP"))
				{
					shortcut[0] = target;
					return true;
				}
			}
			return false;
		}, 5000));
		// 1002 is the news tapp's id, the same id the web call in the previous test uses.
		assertEquals(1002, shortcut[0].getIntExtra("PREF_LAST_SELECTED_TAPP", 0));
		assertEquals(SlitteSplashScreenActivity.class.getName(), shortcut[0].getComponent().getClassName());

		// The first activity is finished so that the shortcut's intent starts the app again, and
		// the news tapp must come up from that launch alone.
		main.finish();
		AppStart.startApp(shortcut[0], null);
		assertTrue("the shortcut's tapp shows", AppStart.idleUntil(() -> current() instanceof RSSTapp && current().isResumed(), 10000));
	}
}
