/*
 * Robolectric tests for BookmarksActivity, HistoryActivity and FavListActivity (the settings
 * screen), driven as a user would. MainActivity is started where a flow passes through it. State
 * is seeded and checked through the preference files the screens share with MainActivity. "urls"
 * holds bookmarks under numbered URL and "n"-prefixed name keys, "b" holds the page offered for
 * saving, "ha" holds visits, and "xeber" holds settings and flags. Dialog, looper, timer and page
 * helpers come from MainActivityTest; the helpers here build screens, seed bookmarks, read list
 * rows and fire long presses.
 */
package com.garralia.dual2;

import static com.garralia.dual2.MainActivityTest.drawableId;
import static com.garralia.dual2.MainActivityTest.idle;
import static com.garralia.dual2.MainActivityTest.latestDialog;
import static com.garralia.dual2.MainActivityTest.pageStarted;
import static com.garralia.dual2.MainActivityTest.stopTimers;
import static com.garralia.dual2.MainActivityTest.prefs;
import static com.garralia.dual2.MainActivityTest.press;
import static com.garralia.dual2.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Bookmarks, History and Settings, each job as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Running the main looper after setup means work the screen posts while starting is done
	 * before the test reads it.
	 */
	private static <T extends Activity> T open(Class<T> type) {
		T activity = Robolectric.buildActivity(type).setup().get();
		idle();
		return activity;
	}

	/**
	 * Arguments alternate URL and name. Pair i is stored as i and "n"+i, so three pairs fill 0..2
	 * and n0..n2. Because of the integer division, an odd last argument is ignored.
	 */
	private static void bookmarks(String... urlsAndNames) {
		for (int i = 0; i < urlsAndNames.length / 2; i++) {
			prefs("urls").edit().putString(String.valueOf(i), urlsAndNames[2 * i]).putString("n" + i, urlsAndNames[2 * i + 1]).commit();
		}
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a fresh row with a null convertView, so the text comes from the adapter's current
		// data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void longPress(ListView list, int position) {
		// Calls the long-click listener directly, with the position also used as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		idle();
	}

	@Test
	public void saveRowStoresThePanesPageAndHidesWithNothingToSave() {
		prefs("b").edit().putString("a", "https://a.org/").commit();
		prefs("xeber").edit().putString("urlname", "Page A").commit();
		BookmarksActivity screen = open(BookmarksActivity.class);
		// A page waiting in "b" makes the save row linear3 visible, with its URL already filled
		// in.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linear3).getVisibility());
		assertEquals("https://a.org/", ((EditText) screen.findViewById(R.id.edittext2)).getText().toString());
		((EditText) screen.findViewById(R.id.edittext1)).setText("My page");
		screen.findViewById(R.id.button1).performClick();
		assertEquals("https://a.org/", prefs("urls").getString("0", ""));
		assertEquals("My page", prefs("urls").getString("n0", ""));
		ListView list = screen.findViewById(R.id.listview1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("My page", rowText(list, 0, R.id.textview_z));
		assertEquals(screen.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.edittext1)).setText("Second");
		// A second save goes to the next free index, 1, and leaves index 0 as it was.
		screen.findViewById(R.id.button1).performClick();
		assertEquals("My page", prefs("urls").getString("n0", ""));
		assertEquals("Second", prefs("urls").getString("n1", ""));

		// After saving, a new screen hides the save row again.
		BookmarksActivity again = open(BookmarksActivity.class);
		assertEquals(View.GONE, again.findViewById(R.id.linear3).getVisibility());
		assertEquals(2, ((ListView) again.findViewById(R.id.listview1)).getAdapter().getCount());
	}

	@Test
	public void longPressDeletesAndALaterSaveIsStillListed() {
		bookmarks("https://a.org/", "A", "https://b.org/", "B", "https://c.org/", "C");
		prefs("b").edit().putString("a", "https://d.org/").commit();
		BookmarksActivity screen = open(BookmarksActivity.class);
		ListView list = screen.findViewById(R.id.listview1);
		// A long press asks with the bookmark's name as the dialog title. NEGATIVE keeps the
		// entry.
		longPress(list, 1);
		AlertDialog ask = latestDialog();
		assertEquals("B", shadowOf(ask).getTitle().toString());
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, list.getAdapter().getCount());
		longPress(list, 1);
		// Deleting moves later entries down a key: C goes from "2" to "1".
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("C", rowText(list, 1, R.id.textview_z));
		assertEquals("https://c.org/", prefs("urls").getString("1", ""));
		// A save after the delete adds d.org at the end, shown at row 2.
		screen.findViewById(R.id.button1).performClick();

		ListView reopened = open(BookmarksActivity.class).findViewById(R.id.listview1);
		assertEquals(3, reopened.getAdapter().getCount());
		assertEquals("https://d.org/", rowText(reopened, 2, R.id.textviewurl));
	}

	@Test
	public void filterListsMatchingNamesAndActsOnTheBookmarkShown() {
		bookmarks("https://a.org/", "News", "https://b.org/", "Mail", "https://c.org/", "Old news", "https://d.org/", "Fresh NEWS");
		BookmarksActivity screen = open(BookmarksActivity.class);
		ListView list = screen.findViewById(R.id.listview1);
		((EditText) screen.findViewById(R.id.searchfav)).setText("news");
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Old news", rowText(list, 1, R.id.textview_z));
		longPress(list, 1);
		assertEquals("Old news", shadowOf(latestDialog()).getTitle().toString());
		press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		longPress(list, 0);
		// Deleting filtered row 0 removes News. Mail moves to key "0", key "3" is emptied, and the
		// filter stays applied with two rows left.
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://b.org/", prefs("urls").getString("0", ""));
		assertEquals("", prefs("urls").getString("3", ""));
		assertEquals(2, list.getAdapter().getCount());

		// imageview2 copies that row's URL. Filtered row 0 is now Old news (c.org); with the
		// filter cleared, row 2 is Fresh NEWS (d.org).
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageview2).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("https://c.org/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(screen.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.searchfav)).setText("");
		list.getAdapter().getView(2, null, list).findViewById(R.id.imageview2).performClick();
		assertEquals("https://d.org/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void historyFromBookmarksLoadsIntoThePaneThatOpenedThem() throws Exception {
		prefs("xeber").edit().putString("setlang", "on").commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		WebView web1 = main.get().findViewById(R.id.webview1);
		web1.loadUrl("https://a.org/");
		// fav1 starts Bookmarks with an intent the test passes on screen by screen, so History
		// knows which pane to load into.
		main.get().findViewById(R.id.fav1).performClick();
		main.pause().stop();
		prefs("ha").edit().putString("0", "https://old.org/").putString("cal0", "01/02/2026 10:30").putString("1", "https://a.org/").commit();
		// nighty is set before Bookmarks starts, which gives its list the black background checked
		// below.
		prefs("xeber").edit().putString("nighty", "on").commit();

		Intent toBookmarks = shadowOf(main.get()).getNextStartedActivity();
		BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class, toBookmarks).setup().get();
		assertEquals(0xFF000000, ((ColorDrawable) bookmarks.findViewById(R.id.listview1).getBackground()).getColor());
		// textview10 opens History and finishes Bookmarks.
		bookmarks.findViewById(R.id.textview10).performClick();
		assertTrue(bookmarks.isFinishing());
		Intent toHistory = shadowOf(bookmarks).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), toHistory.getComponent().getClassName());

		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, toHistory).setup().get();
		ListView list = history.findViewById(R.id.listview2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("https://old.org/", rowText(list, 0, R.id.histo));
		assertEquals("01/02/2026 10:30", rowText(list, 0, R.id.calendar));
		// The chosen entry loads into pane 1, which opened the chain, and pane 2 loads nothing.
		list.performItemClick(null, 0, 0);
		assertTrue(history.isFinishing());
		main.restart().resume();
		assertEquals("https://old.org/", shadowOf(web1).getLastLoadedUrl());
		assertNull(shadowOf((WebView) main.get().findViewById(R.id.webview2)).getLastLoadedUrl());
		// There is no @After method here, so every MainActivity started must have its timers
		// cancelled by hand.
		stopTimers(main.get());

		HistoryActivity again = open(HistoryActivity.class);
		// textview1 in History leads back to Bookmarks and finishes History.
		again.findViewById(R.id.textview1).performClick();
		assertTrue(again.isFinishing());
		assertEquals(BookmarksActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearHistoryAsksThenEmptiesAndMainNumbersAgain() throws Exception {
		prefs("ha").edit().putString("0", "https://a.org/").putString("1", "https://b.org/").putString("h", "2").putString("tarix", "on").commit();
		prefs("xeber").edit().putString("setlang", "on").commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Main is stopped so that it reacts to the cleared history when it resumes.
		main.pause().stop();

		ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class).setup();
		ListView list = screen.get().findViewById(R.id.listview2);
		screen.get().findViewById(R.id.button1).performClick();
		// NEGATIVE keeps both entries, and a restart does not clear them either.
		press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, list.getAdapter().getCount());
		screen.pause().stop().restart().resume();
		assertEquals(2, list.getAdapter().getCount());
		screen.get().findViewById(R.id.button1).performClick();
		// POSITIVE empties both the list and the "ha" entries.
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", prefs("ha").getString("0", ""));

		main.restart().resume();
		WebView web1 = main.get().findViewById(R.id.webview1);
		assertTrue(shadowOf(web1).wasClearHistoryCalled());
		// After another round trip, the next visit is stored at key "0" again.
		main.pause().stop().restart().resume();
		pageStarted(web1, "https://new.org/");
		waitFor(100);
		stopTimers(main.get());
		assertEquals("https://new.org/", prefs("ha").getString("0", ""));
	}

	@Test
	public void settingsSectionsOpenAndCloseWithTheirArrows() {
		FavListActivity settings = open(FavListActivity.class);
		// Each row lists a section body, the header text that opens it, and the arrow that closes
		// it. The arrow shows expand_less while open and expand_more while closed, in grey when
		// night mode is on.
		int[][] sections = {{R.id.prefer, R.id.textview7, R.id.imageview1}, {R.id.nightmode, R.id.textview8, R.id.imageview4},
				{R.id.textscale, R.id.textview12, R.id.imageview6}};
		for (int[] section : sections) {
			View body = settings.findViewById(section[0]);
			assertEquals(View.GONE, body.getVisibility());
			settings.findViewById(section[1]).performClick();
			assertEquals(View.VISIBLE, body.getVisibility());
			assertEquals(R.drawable.ic_expand_less_black, drawableId(settings.findViewById(section[2])));
			settings.findViewById(section[2]).performClick();
			assertEquals(View.GONE, body.getVisibility());
			assertEquals(R.drawable.ic_expand_more_black, drawableId(settings.findViewById(section[2])));
		}
		prefs("xeber").edit().putString("nighty", "on").commit();
		FavListActivity night = open(FavListActivity.class);
		night.findViewById(R.id.imageview4).performClick();
		assertEquals(R.drawable.ic_expand_less_grey, drawableId(night.findViewById(R.id.imageview4)));
	}

	@Test
	public void settingsAreSavedShownAgainAndUsedByTheMainScreen() throws Exception {
		FavListActivity settings = open(FavListActivity.class);
		// Clicking checkbox1 and checkbox4 turns JS1 and noimage1 off, while cookies reads "on"
		// without its box being touched.
		settings.findViewById(R.id.checkbox1).performClick();
		settings.findViewById(R.id.checkbox4).performClick();
		assertEquals("off", prefs("xeber").getString("JS1", ""));
		assertEquals("off", prefs("xeber").getString("noimage1", ""));
		assertEquals("on", prefs("xeber").getString("cookies", ""));
		((SeekBar) settings.findViewById(R.id.seekbar1)).setProgress(5);
		assertEquals("0.09", prefs("xeber").getString("nightmode", ""));
		((SeekBar) settings.findViewById(R.id.seekbar1)).setProgress(45);
		assertEquals("0.45", prefs("xeber").getString("nightmode", ""));
		((SeekBar) settings.findViewById(R.id.seekbar2)).setProgress(70);
		assertEquals("120%", ((TextView) settings.findViewById(R.id.textsize)).getText().toString());
		Spinner engines = settings.findViewById(R.id.spnengine);
		assertEquals(4, engines.getAdapter().getCount());
		// The spinner reports a selection through posted work, so the looper is advanced before
		// srch is read. Item 3 stores the prefix checked below.
		engines.setSelection(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("https://duckduckgo.com/?q=", prefs("xeber").getString("srch", ""));
		assertEquals("Settings", settings.getTitle().toString());

		// A new screen shows the saved checkbox, seek bar and spinner values, and restoring the
		// spinner leaves srch unchanged.
		FavListActivity again = open(FavListActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(((CheckBox) again.findViewById(R.id.checkbox1)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox2)).isChecked());
		assertEquals(45, ((SeekBar) again.findViewById(R.id.seekbar1)).getProgress());
		assertEquals(70, ((SeekBar) again.findViewById(R.id.seekbar2)).getProgress());
		assertEquals(3, ((Spinner) again.findViewById(R.id.spnengine)).getSelectedItemPosition());
		assertEquals("https://duckduckgo.com/?q=", prefs("xeber").getString("srch", ""));

		// With the language marked as chosen, MainActivity applies the saved settings to pane 2:
		// JavaScript off, zoom 120, night alpha 0.45 and the chosen search prefix.
		prefs("xeber").edit().putString("setlang", "on").commit();
		MainActivity main = open(MainActivity.class);
		WebView web2 = main.findViewById(R.id.webview2);
		assertFalse(web2.getSettings().getJavaScriptEnabled());
		assertEquals(120, web2.getSettings().getTextZoom());
		main.findViewById(R.id.nighttxt2).performClick();
		assertEquals(0.45f, web2.getAlpha(), 0.001);
		MainActivityTest.search(main, R.id.edittext3, "cats");
		stopTimers(main);
		assertEquals("https://duckduckgo.com/?q=cats", shadowOf(web2).getLastLoadedUrl());
	}
}
