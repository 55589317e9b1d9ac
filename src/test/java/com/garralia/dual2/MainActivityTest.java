/*
 * Robolectric tests that drive MainActivity, a two-pane browser, through its controls as a user
 * would. They check the results through WebView shadows, views, dialogs, toasts, started intents
 * and SharedPreferences. Each test starts the activity through start, which marks the language as
 * chosen so no language dialog gets in the way. Tests then act by clicks, editor actions or
 * WebViewClient and WebChromeClient callbacks. Work the activity posts to the main looper is run
 * with idle, and its java.util.Timer tasks are waited for with waitFor. The @After method cancels
 * those timers. LaunchTest and ScreensTest reuse several of the static helpers.
 */
package com.garralia.dual2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.Timer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept so tests can keep driving the same instance through lifecycle steps and configuration
	 * changes after start.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Both WebViews are looked up again on every start, so after a second start they refer to the
	 * new activity's views.
	 */
	private WebView web1;
	private WebView web2;

	/**
	 * Tests seed and read the activity's state through the same preference file names it uses,
	 * such as "xeber", "ha", "urls" and "b".
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Starts MainActivity as after the language was chosen once. */
	private MainActivity start(Intent intent) {
		// commit writes at once, so the flag is in place before onCreate reads it. Without "on"
		// the first-run language dialog opens, as LaunchTest shows.
		prefs("xeber").edit().putString("setlang", "on").commit();
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		web1 = view(R.id.webview1);
		web2 = view(R.id.webview2);
		return activity;
	}

	private MainActivity start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	private void click(int id) {
		// performClick returns false when the view has no click listener, so this assert catches a
		// control that lost its handler.
		assertTrue(view(id).performClick());
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the activity's timers fire, then runs what they posted to the main thread. */
	static void waitFor(long millis) throws InterruptedException {
		// The first sleep lets Timer threads fire and post to the main looper, and idle runs those
		// posts. The second short sleep and idle catch work that the first run scheduled in turn.
		Thread.sleep(millis);
		idle();
		Thread.sleep(50);
		idle();
	}

	/** The WebView engine's part of a page load: the URL loads and the page-started callback. */
	static void pageStarted(WebView web, String url) {
		// The shadow only records loadUrl and fires no page callbacks, so onPageStarted is called
		// by hand on the client the activity installed.
		web.loadUrl(url);
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		idle();
	}

	static int drawableId(ImageView image) {
		// Returns the drawable resource id the image was set from, so icon checks compare against
		// R.drawable ids.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private void search(int editId, String text) {
		search(activity, editId, text);
	}

	/** Types into an address field, as focused by a tap, and presses the keyboard's search key. */
	static void search(MainActivity activity, int editId, String text) {
		EditText edit = activity.findViewById(editId);
		edit.requestFocus();
		// Both the view and the activity's current focus are set, as a real tap would leave them.
		shadowOf(activity).setCurrentFocus(edit);
		edit.setText(text);
		// IME_ACTION_SEARCH reaches the field's editor action listener just as the keyboard's
		// search key does.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	/** Taps a dialog button; the dialog hands the tap on through the main thread. */
	static void press(AlertDialog dialog, int which) {
		// getButton only returns a button once the dialog has been shown, so this helper is only
		// for dialogs that are already showing.
		dialog.getButton(which).performClick();
		idle();
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void restart() {
		// Runs onPause, onStop, onRestart, onStart and onResume on the same instance, as when the
		// user comes back from another screen. Tests use it to make the activity read preferences
		// again.
		controller.pause().stop().restart().resume();
		idle();
	}

	/** Stops the activity's timers, so that none fires into a later test. */
	static void stopTimers(MainActivity activity) throws Exception {
		// Reads the private field by its name, so renaming _timer in MainActivity breaks the
		// cleanup in every test.
		Field timer = MainActivity.class.getDeclaredField("_timer");
		timer.setAccessible(true);
		((Timer) timer.get(activity)).cancel();
	}

	@After
	public void stopTimers() throws Exception {
		// activity stays null when a test fails before start, and then there are no timers to
		// cancel.
		if (activity != null) {
			stopTimers(activity);
		}
	}

	@Test
	public void addressBarLoadsUrlsAndSearchesTheRest() {
		start();
		// Text with a space counts as a search even when it has a scheme. The whole string is
		// percent-encoded into the default query: ':' becomes %3A, '/' becomes %2F and the space
		// becomes %20.
		search(R.id.edittext2, "https://example.org/a b");
		assertEquals("https://www.google.com/search?ie=UTF-8&source=android-browser&q=https%3A%2F%2Fexample.org%2Fa%20b", shadowOf(web1).getLastLoadedUrl());
		search(R.id.edittext2, "https://example.org/a");
		assertEquals("https://example.org/a", shadowOf(web1).getLastLoadedUrl());
		search(R.id.edittext2, "example.org");
		assertEquals("http://example.org", shadowOf(web1).getLastLoadedUrl());
		search(R.id.edittext2, "cats");
		assertEquals("https://www.google.com/search?ie=UTF-8&source=android-browser&q=cats", shadowOf(web1).getLastLoadedUrl());
		// With srch2 "on", pane 2 appends the query to the prefix stored in srch. For example,
		// "two words" becomes the prefix plus two%20words.
		prefs("xeber").edit().putString("srch2", "on").putString("srch", "https://duckduckgo.com/?q=").commit();
		search(R.id.edittext3, "cats");
		assertEquals("https://duckduckgo.com/?q=cats", shadowOf(web2).getLastLoadedUrl());
		search(R.id.edittext3, "two words");
		assertEquals("https://duckduckgo.com/?q=two%20words", shadowOf(web2).getLastLoadedUrl());
		search(R.id.edittext3, "http://example.org");
		assertEquals("http://example.org", shadowOf(web2).getLastLoadedUrl());
	}

	@Test
	public void tilesOpenTheirSitesAndHideOncePageStarts() {
		start();
		AdapterView<?> grid1 = view(R.id.grid_view);
		assertEquals(8, grid1.getAdapter().getCount());
		// The view built for position 0 is passed back as convertView for position 5. This checks
		// that a recycled tile is rebound to position 5's label and icon.
		View tile = grid1.getAdapter().getView(5, grid1.getAdapter().getView(0, null, grid1), grid1);
		assertEquals("Wikipedia", ((TextView) tile.findViewById(R.id.grid_item_label)).getText().toString());
		assertEquals(R.drawable.wiki, drawableId((ImageView) tile.findViewById(R.id.grid_item_image)));
		// The view argument is null; the listener only uses the position.
		grid1.performItemClick(null, 0, 0);
		assertEquals("https://youtube.com", shadowOf(web1).getLastLoadedUrl());
		AdapterView<?> grid2 = view(R.id.grid_view2);
		grid2.performItemClick(null, 6, 0);
		assertEquals("https://amazon.com/", shadowOf(web2).getLastLoadedUrl());
		grid2.performItemClick(null, 7, 0);
		assertTrue(shadowOf(web2).getLastLoadedUrl().startsWith("https://games.gamezop.com/"));
		assertEquals(View.GONE, view(R.id.linear1).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.lnrgrd).getVisibility());
		// The tile grid lnrgrd stays up through the loadUrl calls and is hidden only when pane 1
		// reports a page start.
		pageStarted(web1, "https://youtube.com/");
		assertEquals(View.GONE, view(R.id.lnrgrd).getVisibility());
	}

	@Test
	public void pageStartAndFinishDriveBarProgressAndBookmarkIcon() throws Exception {
		// b.org is saved as a bookmark and c.org is not, which is why pane 1 shows the filled
		// bookmark icon and pane 2 the outline one.
		prefs("urls").edit().putString("0", "https://a.org/").putString("1", "https://b.org/").commit();
		start();
		pageStarted(web1, "https://b.org/");
		assertEquals("https://b.org/", ((EditText) view(R.id.edittext2)).getText().toString());
		LinearLayout progress = view(R.id.linear6);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// getGlobalVisibleRect is false when the bar is laid out outside the window, which the
		// VISIBLE flag alone would not show.
		assertTrue("progress bar off screen", progress.getGlobalVisibleRect(new Rect()));
		shadowOf(web1).getWebChromeClient().onProgressChanged(web1, 40);
		// The progress bar is the first child of linear6.
		assertEquals(40, ((ProgressBar) progress.getChildAt(0)).getProgress());
		assertEquals(View.VISIBLE, view(R.id.trnslt1).getVisibility());
		assertEquals(R.drawable.ic_bookmark_black, drawableId(view(R.id.fav1)));
		shadowOf(web1).getWebViewClient().onPageFinished(web1, "https://b.org/");
		assertEquals(View.GONE, progress.getVisibility());

		pageStarted(web2, "https://c.org/");
		assertEquals(R.drawable.ic_bookmark_outline_black, drawableId(view(R.id.fav2)));
		assertEquals(View.VISIBLE, view(R.id.linear7).getVisibility());
		// Waits past the timer that hides both address bars, linear2 and linear5, and shows the
		// floating button_disappear1.
		waitFor(2100);
		assertEquals(View.GONE, view(R.id.linear2).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.button_disappear1).getVisibility());
		assertEquals(View.GONE, view(R.id.linear5).getVisibility());
		// Each floating button brings back its pane's bar; button_disappear1 also hides itself.
		click(R.id.button_disappear1);
		assertEquals(View.VISIBLE, view(R.id.linear2).getVisibility());
		assertEquals(View.GONE, view(R.id.button_disappear1).getVisibility());
		click(R.id.button_disappear2);
		assertEquals(View.VISIBLE, view(R.id.linear5).getVisibility());
	}

	@Test
	public void backAndForwardAndPaneTwoLongPressSwitch() throws Exception {
		start();
		// Two pushes leave b.org current with a.org behind it, so text_back3 goes back and
		// text_back1 then goes forward again.
		shadowOf(web1).pushEntryToHistory("https://a.org/");
		shadowOf(web1).pushEntryToHistory("https://b.org/");
		click(R.id.text_back3);
		assertEquals("https://a.org/", web1.getUrl());
		// The short wait lets the activity's timers and posted work finish between the two
		// presses.
		waitFor(60);
		click(R.id.text_back1);
		assertEquals("https://b.org/", web1.getUrl());

		shadowOf(web2).pushEntryToHistory("https://c.org/");
		shadowOf(web2).pushEntryToHistory("https://d.org/");
		// A long press switches text_back2 between going back and going forward. Its icon also
		// follows the mode: black by day, grey after nighttxt2.
		assertTrue(view(R.id.text_back2).performLongClick());
		assertEquals(R.drawable.ic_arrow_back_black, drawableId(view(R.id.text_back2)));
		click(R.id.nighttxt2);
		assertEquals(R.drawable.ic_arrow_back_grey, drawableId(view(R.id.text_back2)));
		click(R.id.text_back2);
		assertEquals("https://c.org/", web2.getUrl());
		assertTrue(view(R.id.text_back2).performLongClick());
		assertEquals(R.drawable.ic_arrow_forward_grey, drawableId(view(R.id.text_back2)));
		waitFor(60);
		click(R.id.text_back2);
		assertEquals("https://d.org/", web2.getUrl());
	}

	@Test
	public void fullScreenHidesTheOtherPaneAndRestores() throws Exception {
		start();
		click(R.id.imageview3);
		assertEquals(View.GONE, view(R.id.linear4).getVisibility());
		assertEquals(R.drawable.ic_fullscreen_exit_black, drawableId(view(R.id.imageview3)));
		click(R.id.imageview3);
		assertEquals(View.VISIBLE, view(R.id.linear4).getVisibility());
		assertEquals(R.drawable.ic_fullscreen_black, drawableId(view(R.id.imageview3)));
		click(R.id.imageview5);
		assertEquals(View.GONE, view(R.id.linear1).getVisibility());
		// A new start begins with both panes shown, and one tap goes full screen again.
		stopTimers();
		// The first activity's timers are cancelled just above, because from here the @After
		// method can only reach the new activity.
		start();
		click(R.id.imageview5);
		assertEquals(View.GONE, view(R.id.linear1).getVisibility());
	}

	@Test
	public void menuPanelOpensClosesAndClosesByItself() throws Exception {
		start();
		// settings2 opening vscroll2 also closes vscroll1, so only one menu panel is open at a
		// time.
		click(R.id.settings1);
		assertEquals(View.VISIBLE, view(R.id.vscroll1).getVisibility());
		click(R.id.settings2);
		assertEquals(View.VISIBLE, view(R.id.vscroll2).getVisibility());
		assertEquals(View.GONE, view(R.id.vscroll1).getVisibility());
		click(R.id.settings2);
		assertEquals(View.GONE, view(R.id.vscroll2).getVisibility());
		click(R.id.settings1);
		// A restart closes a menu panel that was left open.
		restart();
		assertEquals(View.GONE, view(R.id.vscroll1).getVisibility());
		click(R.id.settings1);
		assertEquals(View.VISIBLE, view(R.id.vscroll1).getVisibility());
		// Left open for just over 10 seconds, the panel is closed by the activity's timer.
		waitFor(10100);
		assertEquals(View.GONE, view(R.id.vscroll1).getVisibility());
	}

	@Test
	public void nightModeDimsBothPagesAndDayRestores() {
		start();
		click(R.id.nighttxt1);
		// Night mode sets both WebViews' alpha to the stored nightmode level: 0.3 when none is
		// stored, 0.45 once "0.45" is saved. Day mode puts alpha back to 1.
		assertEquals(0.3f, web1.getAlpha(), 0.001);
		assertEquals(0.3f, web2.getAlpha(), 0.001);
		assertEquals(0xFFE0E0E0, ((TextView) view(R.id.sttngs1)).getCurrentTextColor());
		assertEquals(R.drawable.ic_more_vert_grey, drawableId(view(R.id.settings2)));
		// Night mode is also written as nighty "on" in xeber.
		assertEquals("on", prefs("xeber").getString("nighty", ""));
		click(R.id.nighttxt2);
		assertEquals(1f, web1.getAlpha(), 0.001);
		assertEquals(0xFF000000, ((TextView) view(R.id.sttngs1)).getCurrentTextColor());
		assertEquals(R.drawable.ic_more_vert_black, drawableId(view(R.id.settings2)));
		prefs("xeber").edit().putString("nightmode", "0.45").commit();
		click(R.id.nighttxt1);
		assertEquals(0.45f, web2.getAlpha(), 0.001);
	}

	@Test
	public void upsideDownTurnsPaneOneAndBack() {
		start();
		click(R.id.upsidedown1);
		// Turning a pane also shows the toastupsd toast.
		assertEquals(activity.getString(R.string.toastupsd), ShadowToast.getTextOfLatestToast());
		assertEquals(180f, view(R.id.linear1).getRotation(), 0.001);
		click(R.id.upsidedown1);
		// Using % 360 accepts both 0 and 360 as the turned-back state.
		assertEquals(0f, view(R.id.linear1).getRotation() % 360, 0.001);
	}

	@Test
	public void translateShareAndHelp() {
		start();
		pageStarted(web2, "https://b.org/");
		click(R.id.trnslt2);
		// Translate loads the trnsltURL prefix followed by the pane's current URL.
		assertEquals(activity.getString(R.string.trnsltURL) + "https://b.org/", shadowOf(web2).getLastLoadedUrl());
		// Before pane 1 has a page, share does nothing and the bookmark button opens Bookmarks untitled.
		click(R.id.share1);
		assertNull(nextStarted());
		click(R.id.fav1);
		assertEquals(BookmarksActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("", prefs("xeber").getString("urlname", ""));
		// Once pane 1 has a URL, share sends a chooser wrapping a text intent. The text is the URL
		// plus " via " and more, and the subject is the page title.
		pageStarted(web1, "https://a.org/");
		click(R.id.share1);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://a.org/ via "));
		assertEquals(web1.getTitle(), share.getStringExtra(Intent.EXTRA_SUBJECT));
		// Help still writes a mail after the bookmark button has opened Bookmarks.
		click(R.id.fav1);
		assertEquals(BookmarksActivity.class.getName(), nextStarted().getComponent().getClassName());
		// feedback2 starts an implicit ACTION_VIEW mailto intent, so its component is null and the
		// system picks the mail app.
		click(R.id.feedback2);
		Intent mail = nextStarted();
		assertNull(mail.getComponent());
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals(Uri.parse("mailto:feedback@mail.example"), mail.getData());
		assertEquals(activity.getString(R.string.txthlp), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void desktopModeSwitchesUserAgentAndIcon() {
		start();
		web1.loadUrl("https://a.org/");
		// pcmode toggles box1. Checked means a desktop user agent containing "Firefox"; unchecked
		// means a "Mobile" one.
		click(R.id.pcmode);
		CheckBox box1 = view(R.id.box1);
		assertTrue(box1.isChecked());
		assertTrue(web1.getSettings().getUserAgentString().contains("Firefox"));
		assertEquals(R.drawable.check2, shadowOf(box1.getButtonDrawable()).getCreatedFromResId());
		box1.performClick();
		assertTrue(web1.getSettings().getUserAgentString().contains("Mobile"));
		assertEquals(R.drawable.check1, shadowOf(box1.getButtonDrawable()).getCreatedFromResId());
		// In night mode both boxes switch to the grey check drawables, whether checked or not.
		click(R.id.nighttxt1);
		CheckBox box2 = view(R.id.box2);
		box2.performClick();
		assertTrue(web2.getSettings().getUserAgentString().contains("Firefox"));
		assertEquals(R.drawable.check2grey, shadowOf(box2.getButtonDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.check1grey, shadowOf(box1.getButtonDrawable()).getCreatedFromResId());
	}

	@Test
	public void exitAsksAndOnlyYesCloses() {
		start();
		// Back asks before exiting. NEGATIVE keeps the activity, and exit2 asks the same question
		// again.
		activity.onBackPressed();
		AlertDialog ask = latestDialog();
		assertTrue(ask.isShowing());
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		click(R.id.exit2);
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linkFromAnotherAppLoadsOnce() throws Exception {
		// The https data of a VIEW intent is loaded into pane 1 at start.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page")));
		assertEquals("https://example.org/page", shadowOf(web1).getLastLoadedUrl());
		web1.loadUrl("https://other.org/");
		// Pause and resume do not load the intent's URL again, so another page the pane has moved
		// to stays.
		controller.pause().resume();
		assertEquals("https://other.org/", shadowOf(web1).getLastLoadedUrl());
		stopTimers();
		// An ftp link is not loaded, so pane 1 has never loaded anything.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("ftp://example.org/file")));
		assertNull(shadowOf(web1).getLastLoadedUrl());
	}

	@Test
	public void visitsAreRecordedAndCountCarriesOverAfterWarning() throws Exception {
		start();
		// A page start records its URL in "ha" after a short delay, hence waitFor(100). a.org
		// started in both panes is stored once. Keys "0", "1" hold the URLs, "h" holds the count,
		// and "cal" plus the index holds the time in the form checked below.
		pageStarted(web1, "https://a.org/");
		waitFor(100);
		pageStarted(web2, "https://a.org/");
		waitFor(100);
		pageStarted(web2, "https://b.org/");
		waitFor(100);
		SharedPreferences history = prefs("ha");
		assertEquals("https://a.org/", history.getString("0", ""));
		assertEquals("https://b.org/", history.getString("1", ""));
		assertEquals("", history.getString("2", ""));
		assertEquals("2", history.getString("h", ""));
		assertTrue(history.getString("cal1", "").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

		// About 3.6 seconds after this search the dlggray warning appears. After it is accepted,
		// the next start numbers on from the stored count (c.org goes to key "2") and gives no
		// warning.
		search(R.id.edittext2, "cats");
		waitFor(3600);
		AlertDialog warning = latestDialog();
		assertTrue(warning.isShowing());
		assertEquals(activity.getString(R.string.dlggray), shadowOf(warning).getMessage().toString());
		press(warning, AlertDialog.BUTTON_POSITIVE);
		stopTimers();

		start();
		pageStarted(web1, "https://c.org/");
		waitFor(100);
		assertEquals("https://c.org/", history.getString("2", ""));
		// Clears recorded dialogs so the null check below only sees dialogs from this second
		// activity.
		ShadowDialog.reset();
		search(R.id.edittext2, "dogs");
		waitFor(3600);
		assertNull(ShadowDialog.getLatestDialog());
	}

	private AlertDialog pageStartAtCount(String count) {
		// With tarix "on", the count in h decides whether the next page start opens the rating
		// prompt. The tests show 8, 15 and 30 asking, and 9 not. The helper returns the latest
		// dialog, or null when none opened.
		prefs("ha").edit().putString("tarix", "on").putString("h", count).commit();
		start();
		// Reset after setup so only a dialog opened by the page start below is returned.
		ShadowDialog.reset();
		pageStarted(web1, "https://a.org/");
		return latestDialog();
	}

	@Test
	public void ratingPromptYesLeadsToRateAndRateCountsAsRated() {
		AlertDialog like = pageStartAtCount("15");
		assertEquals(activity.getString(R.string.dlglike1), shadowOf(like).getMessage().toString());
		press(like, AlertDialog.BUTTON_POSITIVE);
		AlertDialog rate = latestDialog();
		assertEquals(activity.getString(R.string.dlgrate1), shadowOf(rate).getMessage().toString());
		// NEUTRAL on the rate dialog leaves rate unset, so the prompt can come back at a later
		// count.
		press(rate, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("", prefs("xeber").getString("rate", ""));
		like = pageStartAtCount("30");
		press(like, AlertDialog.BUTTON_POSITIVE);
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// POSITIVE on the rate dialog opens the store page through a market: URI and marks the app
		// rated, after which count 8 asks nothing.
		assertEquals(Uri.parse("market://details?id=com.garralia.dual2"), nextStarted().getData());
		assertEquals("rated", prefs("xeber").getString("rate", ""));
		assertNull(pageStartAtCount("8"));
	}

	@Test
	public void ratingPromptNoAndCloseCountAsRatedAndOtherCountsAskNothing() {
		assertNull(pageStartAtCount("9"));
		AlertDialog like = pageStartAtCount("8");
		// NEGATIVE on the first question marks the app rated at once and shows dlgbad1. Its
		// POSITIVE then sends a mail with the dlgbad2 subject.
		press(like, AlertDialog.BUTTON_NEGATIVE);
		AlertDialog bad = latestDialog();
		assertEquals(activity.getString(R.string.dlgbad1), shadowOf(bad).getMessage().toString());
		assertEquals("rated", prefs("xeber").getString("rate", ""));
		press(bad, AlertDialog.BUTTON_POSITIVE);
		Intent mail = nextStarted();
		assertEquals(Uri.parse("mailto:feedback@mail.example"), mail.getData());
		assertEquals(activity.getString(R.string.dlgbad2), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		prefs("xeber").edit().remove("rate").commit();
		like = pageStartAtCount("8");
		press(like, AlertDialog.BUTTON_POSITIVE);
		// Saying yes and then declining to rate also counts as rated.
		press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("rated", prefs("xeber").getString("rate", ""));
	}

	@Test
	public void downloadIsQueuedWithCookiesAgentAndGuessedName() {
		start();
		// The cookie stored for the download's URL must reach the request as a "cookie" header,
		// together with the user agent passed to onDownloadStart.
		CookieManager.getInstance().setCookie("https://files.org/", "session=42");
		shadowOf(web2).getDownloadListener().onDownloadStart("https://files.org/get?id=1", "TestAgent/1.0",
				"attachment; filename=\"report.pdf\"", "application/pdf", 10);
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(manager);
		assertEquals(1, shadow.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(0));
		assertTrue(request.getRequestHeaders().contains(Pair.create("cookie", "session=42")));
		assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "TestAgent/1.0")));
		// The name is taken from the content-disposition header. It is used both as the title and
		// as the file name under the public Downloads directory.
		assertEquals("report.pdf", request.getTitle().toString());
		assertEquals("report.pdf", request.getDestination().getLastPathSegment());
		assertTrue(request.getDestination().getPath().contains(Environment.DIRECTORY_DOWNLOADS));
		assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressOpensLinkInOtherPaneAndSavesImages() {
		start();
		// The hit-test type decides which context menu items appear. A link in pane 1 offers
		// btnlink, which loads the link in the other pane.
		shadowOf(web1).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://link.org/"));
		web1.showContextMenu();
		idle();
		clickContextItem(activity.getString(R.string.btnlink));
		assertEquals("https://link.org/", shadowOf(web2).getLastLoadedUrl());

		// An image offers toastimg1, which queues a download named after the URL's last segment
		// and toasts "saved".
		shadowOf(web2).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://img.org/cat.png"));
		web2.showContextMenu();
		idle();
		clickContextItem(activity.getString(R.string.toastimg1));
		ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		assertEquals("cat.png", shadowOf(downloads.getRequest(0)).getDestination().getLastPathSegment());
		assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());

		// For an image value that is not a URL, nothing new is queued (the count stays 1) and
		// toastimg2 is shown instead.
		shadowOf(web1).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "not a url"));
		web1.showContextMenu();
		idle();
		clickContextItem(activity.getString(R.string.toastimg1));
		assertEquals(1, downloads.getRequestCount());
		assertEquals(activity.getString(R.string.toastimg2), ShadowToast.getTextOfLatestToast());
	}

	private void clickContextItem(String title) {
		// The context menu is found as the latest dialog's list, and its items are matched by
		// title.
		ListView list = latestDialog().getListView();
		assertNotNull(list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().equals(title)) {
				// A row view is built and passed on, so the listener gets a view as it would from
				// a real tap.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		// Fails the test when no item has the given title.
		throw new AssertionError("no context menu item " + title);
	}

	@Test
	public void orientationLaysPanesOutWithoutRecreating() {
		start();
		LinearLayout panes = view(R.id.lnrtp);
		RuntimeEnvironment.setQualifiers("+land");
		// configurationChange recreates the activity unless it declares that it handles the
		// change. The identity check below therefore shows that MainActivity handles rotation
		// itself and relays the panes out.
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		assertTrue(activity == controller.get());
		assertEquals(LinearLayout.HORIZONTAL, panes.getOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		assertEquals(LinearLayout.VERTICAL, panes.getOrientation());
	}

	@Test
	public void settingsAndBookmarksOpenFromThePaneAndChosenEntryLoadsThereOnce() {
		start();
		// sttngs2 opens FavListActivity, the settings screen.
		click(R.id.sttngs2);
		assertEquals(FavListActivity.class.getName(), nextStarted().getComponent().getClassName());
		pageStarted(web2, "https://b.org/");
		// fav2 stores pane 2's URL in "b" under "a" and the title as urlname, so Bookmarks can
		// fill in its save row.
		click(R.id.fav2);
		assertEquals(BookmarksActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("https://b.org/", prefs("b").getString("a", ""));
		assertEquals(web2.getTitle(), prefs("xeber").getString("urlname", ""));

		prefs("urls").edit().putString("0", "https://chosen.org/").putString("n0", "Chosen").commit();
		controller.pause().stop();
		BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
		AdapterView<?> list = bookmarks.findViewById(R.id.listview1);
		// Picking a bookmark finishes Bookmarks. On return, main loads it into pane 2, which
		// opened Bookmarks, and leaves pane 1 untouched.
		list.performItemClick(null, 0, 0);
		assertTrue(bookmarks.isFinishing());
		controller.restart().start().resume();
		assertEquals("https://chosen.org/", shadowOf(web2).getLastLoadedUrl());
		assertNull(shadowOf(web1).getLastLoadedUrl());
		web2.loadUrl("https://elsewhere.org/");
		// A later restart does not load the chosen bookmark again.
		restart();
		assertEquals("https://elsewhere.org/", shadowOf(web2).getLastLoadedUrl());
	}

	@Test
	public void settingsApplyToBothPanesOnReturn() throws Exception {
		start();
		// These values are read on restart and applied to both WebViews. JS1 "off" turns off
		// JavaScript, noimage1 "off" blocks images, textsize sets the text zoom percent, cookies
		// "off" stops accepting cookies, and histore "deleted" clears the WebView histories.
		prefs("xeber").edit().putString("JS1", "off").putString("cookies", "off").putString("noimage1", "off")
				.putString("textsize", "120").putString("history", "sil").putString("histore", "deleted").commit();
		prefs("ha").edit().putString("tarix", "on").putString("h", "5").commit();
		restart();
		for (WebView web : new WebView[] {web1, web2}) {
			assertFalse(web.getSettings().getJavaScriptEnabled());
			assertFalse(web.getSettings().getLoadsImagesAutomatically());
			assertTrue(web.getSettings().getBlockNetworkImage());
			assertEquals(120, web.getSettings().getTextZoom());
			assertTrue(shadowOf(web).wasClearHistoryCalled());
		}
		assertFalse(CookieManager.getInstance().acceptCookie());
		pageStarted(web1, "https://a.org/");
		waitFor(100);
		// Although h was seeded as 5, the next visit is stored at key "0".
		assertEquals("https://a.org/", prefs("ha").getString("0", ""));

		prefs("xeber").edit().putString("JS1", "on").putString("cookies", "on").putString("noimage1", "on").commit();
		restart();
		assertTrue(web2.getSettings().getJavaScriptEnabled());
		assertTrue(web2.getSettings().getLoadsImagesAutomatically());
		assertTrue(CookieManager.getInstance().acceptCookie());
	}
}
