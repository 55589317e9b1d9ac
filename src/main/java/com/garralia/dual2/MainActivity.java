/*
 * Runs a two-pane web browser screen. It has two WebViews, and each one has its own address bar,
 * shortcut grid, progress bar, navigation buttons, bookmark icon and settings panel, handled by
 * paired listener classes whose names end in 1 or 2. Most state lives as string flags in
 * settingsPrefs, such as "on"/"off" and "full"/"half", which lifecycle methods, page callbacks and
 * click handlers all read and rewrite; two hidden TextViews also hold flags in their text.
 * onCreate applies the saved locale before inflating, initialize binds views and listeners,
 * initializeLogic builds the dialogs and resets per-launch flags, and onStart re-applies stored
 * preferences on each return. Every page start in either pane schedules a history write through
 * Timer tasks that hop back to the UI thread, rescans the saved URLs to set the bookmark icon, and
 * may show a rating prompt.
 */
package com.garralia.dual2;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task bodies never touch views or counters directly; each only posts a Runnable with
 * runOnUiThread, so all state below is read and written on the UI thread.
 */
public class MainActivity extends Activity {

	/**
	 * Latest task that collapses each pane's address bar 2 s after a page start. A new page start
	 * replaces the reference without cancelling the earlier task, so every scheduled collapse
	 * still runs.
	 */
	private TimerTask disappear1;
	private TimerTask disappear2;
	/**
	 * Configured once in initializeLogic. Each create().show() builds a new dialog from the
	 * builder's current settings, so the same builder can be shown again and again.
	 */
	private AlertDialog.Builder backbutton;
	private AlertDialog.Builder gray_zone;
	private AlertDialog.Builder dpro;
	private AlertDialog.Builder bad;
	private AlertDialog.Builder rate;
	private AlertDialog.Builder like;
	
	/**
	 * urlPrefs holds saved URLs under keys "0", "1", ..., which the bookmark-icon scan compares
	 * against. Key "a" in bookmarkPrefs carries a page URL to the bookmarks screen. settingsPrefs
	 * holds the string flags, and historyPrefs holds history entries, their "cal" timestamps, the
	 * count "h" and the "tarix" switch.
	 */
	private SharedPreferences urlPrefs;
	private SharedPreferences bookmarkPrefs;
	private SharedPreferences settingsPrefs;
	private SharedPreferences historyPrefs;
	
	private LinearLayout linear1;
	private LinearLayout linear2;
	private LinearLayout linear4;
	private LinearLayout linear5;
	private LinearLayout linear6;
	private LinearLayout linear7;
	private LinearLayout linear8;
	private LinearLayout linear9;
	private LinearLayout linear10;
	private LinearLayout linear11;
	private LinearLayout linear15;
	private LinearLayout linear16;
	
	private LinearLayout lnrgrd;
	private LinearLayout lnrgrd2;
	private LinearLayout lnrtp;
	
	private ScrollView vscroll1;
	private ScrollView vscroll2;
	
	/**
	 * Hidden flag view. While its text is "aktiv", a search schedules the one-time warning dialog.
	 * The text becomes "" as soon as the warning shows, or "deaktiv" at launch once the warning
	 * has been acknowledged.
	 */
	private TextView xeberdarliq;
	private TextView textview9;
	private TextView sttngs1;
	private TextView sttngs2;
	private TextView nighttxt1;
	private TextView nighttxt2;
	private TextView upsidedown1;
	private TextView trnslt1;
	private TextView trnslt2;
	private TextView share1;
	private TextView share2;
	private TextView feedback1;
	private TextView feedback2;
	private TextView pcmode;
	private TextView pcmode2;
	private TextView exit1;
	private TextView exit2;
	/**
	 * Hidden view whose text, "1ci" or "2ci", records which pane last opened the bookmarks screen,
	 * so onStart knows which pane should load a URL handed back in "a".
	 */
	private TextView lastOpenedTag;
	
	private EditText edittext2;
	private EditText edittext3;
	
	private CheckBox box1;
	private CheckBox box2;
	
	private Button button3;
	private Button button_disappear1;
	private Button button_disappear2;
	private Button button_search2;
	
	private ImageView imageview3;
	private ImageView imageview5;
	private ImageView imageview6;
	private ImageView text_back1;
	private ImageView text_back2;
	private ImageView fav1;
	private ImageView fav2;
	private ImageView text_back3;
	private ImageView text_back4;
	private ImageView settings2;
	private ImageView settings1;
	
	private WebView webview1;
	private WebView webview2;
	
	/**
	 * Reusable intents. Each use sets its action or class and its data before starting, and
	 * putExtra with the same key overwrites the earlier subject.
	 */
	private Intent irate = new Intent();
	private Intent rfrsh = new Intent();
	private Intent shareIntent = new Intent();
	private Intent settings = new Intent();
	
	/**
	 * Next free history index. It is a double, but it only changes by whole steps and is cast to
	 * long when keys such as "3" or "cal3" are built. favIndex is the bookmark-scan position and
	 * is reset to 0 at each page start.
	 */
	private double historyCount = 0;
	private double favIndex = 0;
	private Calendar calendar = Calendar.getInstance();
	
	List<String> list;
	/**
	 * Parallel arrays for the grid tiles. Tile n shows web[n] with imageId[n], and both grid click
	 * listeners hard-code URLs in this same order.
	 */
	String[] web = { "YouTube", "Facebook", "Twitter", "Instagram", "Reddit", "Wikipedia", "Amazon", "Play Game" };
	int[] imageId = { R.drawable.youtube, R.drawable.face, R.drawable.twitter, R.drawable.insta, R.drawable.reddit, R.drawable.wiki, R.drawable.amazon, R.drawable.game };
	
	/**
	 * xeberdar is reassigned by history, warning and button-delay tasks alike, so it only
	 * references the newest one. menuClose is the single pending auto-close that both settings
	 * panels share.
	 */
	private TimerTask xeberdar;
	private TimerTask menuClose;
	/**
	 * One Timer thread runs every delayed task in order of due time.
	 */
	private Timer _timer = new Timer();
	Locale myLocale;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		// The saved locale has to be applied before setContentView so that the inflated layout
		// picks up its strings.
		loadLocale();
		setContentView(R.layout.main);
		// One adapter backs both grids, so they show the same tiles. Each grid's listener loads
		// into its own pane.
		ImageAdapter adapter = new ImageAdapter(this, web, imageId);
		GridView grid;
		grid = findViewById(R.id.grid_view);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new GridItem1ClickListener());
		
		GridView grid2;
		grid2 = findViewById(R.id.grid_view2);
		grid2.setAdapter(adapter);
		grid2.setOnItemClickListener(new GridItem2ClickListener());
		// initializeLogic depends on the views, preferences and builders that initialize assigns,
		// so the order matters.
		initialize();
		initializeLogic();
		// From here on, long-presses on either WebView reach onCreateContextMenu.
		registerForContextMenu(webview2);
		registerForContextMenu(webview1);
	}
	
	/**
	 * Binds every view, opens the four preference files and attaches the paired listeners. Both
	 * WebViews start with JavaScript, DOM storage and zoom enabled, and onStart may later switch
	 * JavaScript off from the stored preference.
	 */
	private void initialize() {
		lnrgrd2 = findViewById(R.id.lnrgrd2);
		lnrgrd = findViewById(R.id.lnrgrd);
		lnrtp = findViewById(R.id.lnrtp);
		linear1 = findViewById(R.id.linear1);
		button_disappear2 = findViewById(R.id.button_disappear2);
		linear4 = findViewById(R.id.linear4);
		button_disappear1 = findViewById(R.id.button_disappear1);
		xeberdarliq = findViewById(R.id.xeberdarliq);
		linear2 = findViewById(R.id.linear2);
		linear8 = findViewById(R.id.linear8);
		text_back3 = findViewById(R.id.text_back3);
		text_back1 = findViewById(R.id.text_back1);
		lastOpenedTag = findViewById(R.id.abc);
		edittext2 = findViewById(R.id.edittext2);
		button3 = findViewById(R.id.button3);
		fav1 = findViewById(R.id.fav1);
		imageview3 = findViewById(R.id.imageview3);
		settings1 = findViewById(R.id.settings1);
		webview1 = findViewById(R.id.webview1);
		webview1.getSettings().setJavaScriptEnabled(true);
		webview1.getSettings().setDomStorageEnabled(true);
		webview1.getSettings().setSupportZoom(true);
		webview1.setWebViewClient(new WebViewClient1());
		vscroll1 = findViewById(R.id.vscroll1);
		linear6 = findViewById(R.id.linear6);
		imageview6 = findViewById(R.id.imageview6);
		textview9 = findViewById(R.id.textview9);
		linear9 = findViewById(R.id.linear9);
		sttngs1 = findViewById(R.id.sttngs1);
		nighttxt1 = findViewById(R.id.nighttxt1);
		upsidedown1 = findViewById(R.id.upsidedown1);
		trnslt1 = findViewById(R.id.trnslt1);
		share1 = findViewById(R.id.share1);
		linear15 = findViewById(R.id.linear15);
		feedback1 = findViewById(R.id.feedback1);
		pcmode = findViewById(R.id.pcmode);
		box1 = findViewById(R.id.box1);
		exit1 = findViewById(R.id.exit1);
		linear5 = findViewById(R.id.linear5);
		linear10 = findViewById(R.id.linear10);
		text_back4 = findViewById(R.id.text_back4);
		text_back2 = findViewById(R.id.text_back2);
		edittext3 = findViewById(R.id.edittext3);
		button_search2 = findViewById(R.id.button_search2);
		fav2 = findViewById(R.id.fav2);
		imageview5 = findViewById(R.id.imageview5);
		settings2 = findViewById(R.id.settings2);
		webview2 = findViewById(R.id.webview2);
		webview2.getSettings().setJavaScriptEnabled(true);
		webview2.getSettings().setDomStorageEnabled(true);
		webview2.getSettings().setSupportZoom(true);
		webview2.setWebViewClient(new WebViewClient2());
		vscroll2 = findViewById(R.id.vscroll2);
		linear7 = findViewById(R.id.linear7);
		linear11 = findViewById(R.id.linear11);
		sttngs2 = findViewById(R.id.sttngs2);
		nighttxt2 = findViewById(R.id.nighttxt2);
		trnslt2 = findViewById(R.id.trnslt2);
		share2 = findViewById(R.id.share2);
		linear16 = findViewById(R.id.linear16);
		feedback2 = findViewById(R.id.feedback2);
		pcmode2 = findViewById(R.id.pcmode2);
		box2 = findViewById(R.id.box2);
		exit2 = findViewById(R.id.exit2);
		bookmarkPrefs = getSharedPreferences("b", Activity.MODE_PRIVATE);
		backbutton = new AlertDialog.Builder(this);
		gray_zone = new AlertDialog.Builder(this);
		dpro = new AlertDialog.Builder(this);
		settingsPrefs = getSharedPreferences("xeber", Activity.MODE_PRIVATE);
		historyPrefs = getSharedPreferences("ha", Activity.MODE_PRIVATE);
		bad = new AlertDialog.Builder(this);
		rate = new AlertDialog.Builder(this);
		like = new AlertDialog.Builder(this);
		urlPrefs = getSharedPreferences("urls", Activity.MODE_PRIVATE);
		// text_back1 goes forward and text_back3 goes back in pane 1. In pane 2, text_back4 goes
		// back and text_back2 goes forward or back depending on the "back2" flag. The pcmode label
		// flips box1.
		button3.setOnClickListener(new SearchClickListener1());
		button_disappear1.setOnClickListener(new ShowPanel1ClickListener());
		button_disappear2.setOnClickListener(new ShowPanel2ClickListener());
		button_search2.setOnClickListener(new SearchClickListener2());
		text_back3.setOnClickListener(new BackClickListener1());
		text_back4.setOnClickListener(new BackClickListener2());
		imageview3.setOnClickListener(new Fullscreen1ClickListener());
		imageview5.setOnClickListener(new Fullscreen2ClickListener());
		settings1.setOnClickListener(new Settings1ClickListener());
		exit1.setOnClickListener(new ExitDialog1ClickListener());
		sttngs1.setOnClickListener(new FavList1ClickListener());
		nighttxt1.setOnClickListener(new NightToggle1ClickListener());
		settings2.setOnClickListener(new Settings2ClickListener());
		nighttxt2.setOnClickListener(new NightToggle2ClickListener());
		exit2.setOnClickListener(new ExitDialog2ClickListener());
		sttngs2.setOnClickListener(new FavList2ClickListener());
		trnslt1.setOnClickListener(new Translate1ClickListener());
		trnslt2.setOnClickListener(new Translate2ClickListener());
		share1.setOnClickListener(new Share1ClickListener());
		share2.setOnClickListener(new Share2ClickListener());
		feedback1.setOnClickListener(new Help1ClickListener());
		feedback2.setOnClickListener(new Help2ClickListener());
		upsidedown1.setOnClickListener(new UpsideDownClickListener());
		fav1.setOnClickListener(new Bookmark1ClickListener());
		fav2.setOnClickListener(new Bookmark2ClickListener());
		pcmode.setOnClickListener(new CheckToggleClickListener());
		text_back1.setOnClickListener(new Forward1ClickListener());
		text_back2.setOnClickListener(new BackForward2ClickListener());
		box1.setOnCheckedChangeListener(new UserAgent1CheckListener());
		box2.setOnCheckedChangeListener(new UserAgent2CheckListener());
	}
	
	/**
	 * Replaces the default finish with the exit confirmation. Only its Yes button calls finish.
	 */
	@Override
	public void onBackPressed() {
		backbutton.create().show();
	}
	
	/**
	 * Maps a tile position to a fixed start URL in pane 1. Position 7 also switches pane 1 to full
	 * screen through _full1. Positions outside 0–7 load nothing.
	 */
	class GridItem1ClickListener implements AdapterView.OnItemClickListener {   
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {   
			if (position == 3) {
				webview1.loadUrl("https://instagram.com");
			}
			if (position == 2) {
				webview1.loadUrl("https://twitter.com");
			}
			if (position == 1) {
				webview1.loadUrl("https://facebook.com");
			}
			if (position == 0) {
				webview1.loadUrl("https://youtube.com");
			}
			if (position == 4) {
				webview1.loadUrl("https://reddit.com");
			}
			if (position == 6) {
				webview1.loadUrl("https://amazon.com/");
			}
			if (position == 5) {
				webview1.loadUrl("https://wikipedia.org");
			}
			if (position == 7) {
				webview1.loadUrl("https://games.gamezop.com/?id=YOUR_GAMEZOP_ID");
				_full1();
			}
		}   
	}  
	
	/**
	 * Same mapping as GridItem1ClickListener, loading into webview2. Position 7 calls _full2.
	 */
	class GridItem2ClickListener implements AdapterView.OnItemClickListener {   
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {   
			if (position == 3) {
				webview2.loadUrl("https://instagram.com");
			}
			if (position == 2) {
				webview2.loadUrl("https://twitter.com");
			}
			if (position == 1) {
				webview2.loadUrl("https://facebook.com");
			}
			if (position == 0) {
				webview2.loadUrl("https://youtube.com");
			}
			if (position == 4) {
				webview2.loadUrl("https://reddit.com");
			}
			if (position == 6) {
				webview2.loadUrl("https://amazon.com/");
			}
			if (position == 5) {
				webview2.loadUrl("https://wikipedia.org");
			}
			if (position == 7) {
				webview2.loadUrl("https://games.gamezop.com/?id=YOUR_GAMEZOP_ID");
				_full2();
			}
		}   
	}   
	
	/**
	 * Opens a link the activity was started with. This happens only for http or https URLs, and
	 * only while the "uri" flag, set to "on" in initializeLogic, is still on. getIntent returns
	 * the same data on every resume, so the flag is what stops each return to the screen from
	 * reloading it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Uri uri = getIntent().getData();
		if (uri != null && URLUtil.isNetworkUrl(uri.toString()) && settingsPrefs.getString("uri", "").equals("on")){
			Log.d("TAG","URL Foud");
			Log.d("TAG", "Url is :"+ uri);
			webview1.loadUrl(uri.toString());
			settingsPrefs.edit().putString("uri", "off").commit(); // load the incoming link only once
		}
	}
	
	/**
	 * Runs once per activity creation. It wires the rating and exit dialogs, builds the progress
	 * bars, sets editor actions and resets per-launch flags, so icons, panels and modes start off.
	 */
	private void initializeLogic() {
		// Re-armed on each creation, so onResume can open one incoming link per instance.
		settingsPrefs.edit().putString("uri", "on").commit();
		// The language picker keeps appearing until a language has been chosen once. Picking one
		// restarts the activity.
		if (!settingsPrefs.getString("setlang", "").equals("on")) {
			setlang();
		}
		// Rating flow: the like dialog asks first. Yes opens rate, and No opens bad, which offers
		// feedback mail. Every button except rate's Later sets "rate" to "rated", and that ends
		// the prompt checks in onPageStarted.
		like.setMessage(getString(R.string.dlglike1));
		bad.setMessage(getString(R.string.dlgbad1));
		rate.setMessage(getString(R.string.dlgrate1));
		// Later leaves "rate" unchanged, so the prompt can appear again at the next matching visit
		// count.
		rate.setNeutralButton(getString(R.string.later), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface _dialog, int _which) {

				}
			});
		gray_zone.setTitle(getString(R.string.warning));
		gray_zone.setMessage(getString(R.string.dlggray));
		backbutton.setTitle(getString(R.string.txtexit));
		backbutton.setMessage(getString(R.string.dlgexit));
		bad.setPositiveButton(getString(R.string.dlgbad2), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface _dialog, int _which) {
					// shareIntent is a shared field, so this button and both help buttons
					// overwrite its data and subject each time they run.
					shareIntent.setAction(Intent.ACTION_VIEW);
					shareIntent.setData(Uri.parse("mailto:feedback@mail.example"));
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.dlgbad2));
					startActivity(shareIntent);
				}
			});
		like.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface _dialog, int _which) {
					bad.create().show();
					settingsPrefs.edit().putString("rate", "rated").commit();
				}
			});
		like.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface _dialog, int _which) {
					rate.create().show();
				}
			});
		backbutton.setNegativeButton(getString(R.string.no), null);
		backbutton.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface _dialog, int _which) {
					finish();
				}
			});
		rate.setPositiveButton(getString(R.string.rate), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface _dialog, int _which) {
					// Opens this package's store listing through a market: URI, then records that
					// the user has rated.
					irate.setAction(Intent.ACTION_VIEW);
					irate.setData(Uri.parse("market://details?id=com.garralia.dual2"));
					startActivity(irate);
					settingsPrefs.edit().putString("rate", "rated").commit();
				}
			}).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface _dialog, int _which) {
					settingsPrefs.edit().putString("rate", "rated").commit();
				}
			});
		// Progress bars are built in code with horizontal style and a maximum of 100, the range
		// that onProgressChanged reports. They sit inside linear6 and linear7, which onPageStarted
		// shows and onPageFinished hides.
		ProgressBar mProgressBar1 = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		linear6.addView(mProgressBar1);
		mProgressBar1.setIndeterminate(false);
		mProgressBar1.setMax(100);
		mProgressBar1.setProgress(0);
		webview1.setWebChromeClient(new ProgressChromeClient1(mProgressBar1));
		// Tints the filled part blue.
		mProgressBar1.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
		
		ProgressBar mProgressBar2 = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		linear7.addView(mProgressBar2);
		mProgressBar2.setIndeterminate(false);
		mProgressBar2.setMax(100);
		mProgressBar2.setProgress(0);
		webview2.setWebChromeClient(new ProgressChromeClient2(mProgressBar2));
		mProgressBar2.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
		
		// Hidden helper views and both search buttons start gone. The keyboard's search action
		// still triggers the search buttons through performClick.
		lastOpenedTag.setVisibility(View.GONE);
		button_disappear2.setVisibility(View.GONE);
		button_disappear1.setVisibility(View.GONE);
		xeberdarliq.setVisibility(View.GONE);
		button_search2.setVisibility(View.GONE);
		button3.setVisibility(View.GONE);
		// Clears any URL left over from a bookmarks hand-off, so onStart's empty check prevents a
		// stale load after a fresh launch.
		bookmarkPrefs.edit().putString("a", "").commit();
		// Once the warning has been acknowledged (x = "deaktiv"), the hidden flag loses its
		// "aktiv" text and searches no longer schedule the warning.
		if (settingsPrefs.getString("x", "").equals("deaktiv")) {
			xeberdarliq.setText("deaktiv");
		}
		// Page-initiated downloads in either pane go to the system DownloadManager.
		webview1.setDownloadListener(new Download1Listener());
		webview2.setDownloadListener(new Download2Listener());
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		webview1.getSettings().setBuiltInZoomControls(true);
		webview1.getSettings().setDisplayZoomControls(false);
		webview2.getSettings().setBuiltInZoomControls(true);
		webview2.getSettings().setDisplayZoomControls(false);
		// The keyboard's search action in each address bar is routed to that pane's hidden search
		// button.
		edittext2.setOnEditorActionListener(new UrlEditorAction1Listener());
		edittext3.setOnEditorActionListener(new UrlEditorAction2Listener());
		// Focusing an address bar selects its whole text, so typing replaces the shown URL.
		edittext2.setSelectAllOnFocus(true);
		edittext3.setSelectAllOnFocus(true);
		// Progress containers and translate entries stay hidden until the first page start shows
		// them.
		linear6.setVisibility(View.GONE);
		linear7.setVisibility(View.GONE);
		trnslt1.setVisibility(View.GONE);
		trnslt2.setVisibility(View.GONE);
		// Day-mode checkbox art. The night and day methods swap it for matching variants depending
		// on the check state.
		box1.setButtonDrawable(R.drawable.check1);
		box2.setButtonDrawable(R.drawable.check1);
		// Bookmark icons start off. The next onPageStarted decides them by scanning urlPrefs.
		settingsPrefs.edit().putString("fav1pic", "off").commit();
		settingsPrefs.edit().putString("fav2pic", "off").commit();
		// Full screen and pane 2's back mode also start off, matching the icons the layout shows.
		settingsPrefs.edit().putString("wv1", "half").commit();
		settingsPrefs.edit().putString("wv2", "half").commit();
		settingsPrefs.edit().putString("back2", "off").commit();
		
		// The rating dialogs ignore back and outside taps, so the user has to pick a button.
		rate.setCancelable(false);
		like.setCancelable(false);
		edittext2.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		edittext3.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// The night flag starts off on each launch, and the views keep day colours until a toggle
		// is tapped.
		settingsPrefs.edit().putString("nighty", "off").commit();
		// _custom gives these views rounded gradient backgrounds with radius 12 here. _daymode
		// redraws them with radius 15.
		_custom(edittext2, "#E0E0E0", "#E0E0E0", 12);
		_custom(linear2, "#E0E0E0", "#9E9E9E", 0);
		_custom(edittext3, "#E0E0E0", "#E0E0E0", 12);
		_custom(linear5, "#E0E0E0", "#9E9E9E", 0);
		// A long press on pane 2's forward button flips it between forward and back.
		text_back2.setOnLongClickListener(new BackLongClickListener());	
	}

	/**
	 * Runs on every return to the screen, so settings changed on other screens take effect here.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Pairs with the onPause calls in onStop.
		webview1.onResume();
		webview2.onResume();
		
		// Bookmark hand-off into pane 2. It runs when "loadthis" is "true", the tag is "2ci", and
		// "a" is non-empty and differs from webview2's current URL. Then the URL in "a" is loaded
		// and the flag is consumed. Example: tag "2ci", a = "x", webview2 on "y", so webview2
		// loads "x" and "loadthis" becomes "false".
		if (lastOpenedTag.getText().toString().equals("2ci") && settingsPrefs.getString("loadthis", "").equals("true") && !bookmarkPrefs.getString("a", "").equals(webview2.getUrl()) && !bookmarkPrefs.getString("a", "").equals("")) {
			webview2.loadUrl(bookmarkPrefs.getString("a", ""));
			settingsPrefs.edit().putString("loadthis", "false").commit();
		}
		
		// The same hand-off for pane 1 under tag "1ci". Only one branch can fire, because the tag
		// holds one value and the first branch resets "loadthis".
		if (settingsPrefs.getString("loadthis", "").equals("true") && lastOpenedTag.getText().toString().equals("1ci") && !bookmarkPrefs.getString("a", "").equals(webview1.getUrl()) && !bookmarkPrefs.getString("a", "").equals("")) {
			webview1.loadUrl(bookmarkPrefs.getString("a", ""));
			settingsPrefs.edit().putString("loadthis", "false").commit();
		}
		
		// Any value other than "off", including an absent key, leaves JavaScript on in both panes.
		if (settingsPrefs.getString("JS1", "").equals("off")) {
			webview1.getSettings().setJavaScriptEnabled(false);
			webview2.getSettings().setJavaScriptEnabled(false);
		}
		else{
			webview1.getSettings().setJavaScriptEnabled(true);
			webview2.getSettings().setJavaScriptEnabled(true);
		}
		
		// CookieManager is process-wide, so this one switch covers both panes.
		if (settingsPrefs.getString("cookies", "").equals("off")) {
			CookieManager.getInstance().setAcceptCookie(false);
		}
		else{
			CookieManager.getInstance().setAcceptCookie(true);
		}
		
		// "noimage1" set to "off" stops both panes from loading images, both automatically and
		// over the network. Any other value allows them.
		if (settingsPrefs.getString("noimage1", "").equals("off")) {
			webview1.getSettings().setLoadsImagesAutomatically(false);
			webview2.getSettings().setLoadsImagesAutomatically(false);
			webview1.getSettings().setBlockNetworkImage(true);
			webview2.getSettings().setBlockNetworkImage(true);
		}
		else{
			webview1.getSettings().setLoadsImagesAutomatically(true);
			webview2.getSettings().setLoadsImagesAutomatically(true);
			webview1.getSettings().setBlockNetworkImage(false);
			webview2.getSettings().setBlockNetworkImage(false);
		}
		
		// One-shot request: "sil" clears both caches once and is rewritten to "silme", so later
		// starts skip the clear.
		if (settingsPrefs.getString("cache", "").equals("sil")) {
			webview1.clearCache(true);
			webview2.clearCache(true);
			settingsPrefs.edit().putString("cache", "silme").commit();
		}
		
		// This clears only the WebViews' back/forward lists, not the entries stored in
		// historyPrefs. It is also a one-shot request.
		if (settingsPrefs.getString("history", "").equals("sil")) {
			webview1.clearHistory();
			webview2.clearHistory();
			settingsPrefs.edit().putString("history", "silme").commit();
		}
		
		// Settings panels are closed on each return, with their flags kept in step for the next
		// tap.
		vscroll1.setVisibility(View.GONE);
		vscroll2.setVisibility(View.GONE);
		settingsPrefs.edit().putString("settings1", "off").commit();
		settingsPrefs.edit().putString("settings2", "off").commit();
		
		// The value has to be a number at least two characters long. For example, "120" gives a
		// text zoom of 120% in both panes, while a one-character value such as "9" is ignored.
		if (settingsPrefs.getString("textsize", "").length() > 1) {
			webview1.getSettings().setTextZoom((int)(Double.parseDouble(settingsPrefs.getString("textsize", ""))));
			webview2.getSettings().setTextZoom((int)(Double.parseDouble(settingsPrefs.getString("textsize", ""))));
		}	
		
		// Chooses where history numbering resumes. A "deleted" marker resets it to 0 once and is
		// removed. Otherwise, when "tarix" is "on", numbering continues from the stored "h", and
		// when it is not, numbering restarts at 0 and new entries overwrite keys from "0" upward.
		if (settingsPrefs.getString("histore", "").equals("deleted")) {
			settingsPrefs.edit().remove("histore").commit();
			historyCount = 0;//Reset History List
		}
		else if (historyPrefs.getString("tarix", "").equals("on")) {
			historyCount = Double.parseDouble(historyPrefs.getString("h", ""));
		}
		else
		{
			historyCount = 0;//Start a New History List
		}
	}
	 
	/**
	 * Pauses both WebViews while the screen is hidden. onStart resumes them.
	 */
	@Override
	public void onStop() {
		super.onStop();
		webview1.onPause();
		webview2.onPause();
	}

	/**
	 * lnrtp puts its children side by side in landscape and stacks them in portrait. Other
	 * orientation values leave it as it is.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lnrtp.setOrientation(LinearLayout.HORIZONTAL);
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			lnrtp.setOrientation(LinearLayout.VERTICAL);
		}
	}

	/**
	 * Builds the long-press menu. The item added in one pane acts on the other: a link pressed in
	 * webview1 opens in webview2, and one pressed in webview2 opens in webview1. Both items use id
	 * 1, and each carries its own listener that holds the hit result.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.webview1) {
			// getHitTestResult describes the element last touched. Its extra, the link or image
			// URL, also becomes the menu header.
			WebView.HitTestResult result = webview1.getHitTestResult();
			if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.ANCHOR_TYPE) {
				menu.setHeaderTitle(result.getExtra());
				MenuItem item = menu.add(0, 1, 0, getString(R.string.btnlink));
				item.setOnMenuItemClickListener(new ContextLink2MenuListener(result));
			}
			
			// An image inside a link (SRC_IMAGE_ANCHOR_TYPE) gets only the save-image item,
			// because the link check above does not match that type.
			if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				menu.setHeaderTitle(result.getExtra());
				MenuItem item = menu.add(0, 1, 0, getString(R.string.toastimg1));
				item.setOnMenuItemClickListener(new ContextImage2MenuListener(result));
			}
			
		}
		else if (v.getId() == R.id.webview2) {
			WebView.HitTestResult result = webview2.getHitTestResult();
			if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || result.getType() == WebView.HitTestResult.ANCHOR_TYPE) {
				menu.setHeaderTitle(result.getExtra());
				MenuItem item = menu.add(0, 1, 0, getString(R.string.btnlink));
				item.setOnMenuItemClickListener(new ContextLink1MenuListener(result));
			}
			
			if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				menu.setHeaderTitle(result.getExtra());
				MenuItem item = menu.add(0, 1, 0, getString(R.string.toastimg1));
				item.setOnMenuItemClickListener(new ContextImage1MenuListener(result));
			}
			
		}
	}
	
	/**
	 * Stores the night flag and repaints the fixed views in grey. Icons that depend on state, such
	 * as the checkboxes, the pane 2 arrow, the full-screen icons and the bookmark icons, are
	 * picked from their current flags so they stay in step.
	 */
	private void _nightmode() {
		settingsPrefs.edit().putString("nighty", "on").commit();	//Save night mode
		nighttxt1.setTextColor(0xFFE0E0E0);
		nighttxt2.setTextColor(0xFFE0E0E0);
		trnslt2.setTextColor(0xFFE0E0E0);
		sttngs2.setTextColor(0xFFE0E0E0);
		sttngs1.setTextColor(0xFFE0E0E0);
		trnslt1.setTextColor(0xFFE0E0E0);
		share1.setTextColor(0xFFE0E0E0);
		share2.setTextColor(0xFFE0E0E0);
		pcmode.setTextColor(0xFFE0E0E0);
		pcmode2.setTextColor(0xFFE0E0E0);
		lnrgrd.setBackgroundColor(0xFF424242);
		lnrgrd2.setBackgroundColor(0xFF424242);
		linear11.setBackgroundColor(0xFF424242);
		linear9.setBackgroundColor(0xFF424242);
		linear2.setBackgroundColor(0xFF424242);
		linear5.setBackgroundColor(0xFF424242);
		edittext2.setBackgroundColor(0xFF616161);
		edittext3.setBackgroundColor(0xFF616161);
		edittext2.setTextColor(0xFFE0E0E0);
		edittext3.setTextColor(0xFFE0E0E0);
		upsidedown1.setTextColor(0xFFE0E0E0);
		feedback1.setTextColor(0xFFE0E0E0);
		feedback2.setTextColor(0xFFE0E0E0);
		exit1.setTextColor(0xFFE0E0E0);
		exit2.setTextColor(0xFFE0E0E0);
		button_disappear1.setBackgroundColor(0xFF424242);
		button_disappear2.setBackgroundColor(0xFF424242);
		// A stored "nightmode" value that contains a "0", such as "0.5", becomes the alpha of both
		// pages. Any other value falls back to 0.3. The toggles later compare webview1's alpha
		// with 1 to decide which mode comes next.
		if (settingsPrefs.getString("nightmode", "").contains("0")) {
			webview1.setAlpha((float) Double.parseDouble(settingsPrefs.getString("nightmode", "")));
			webview2.setAlpha((float) Double.parseDouble(settingsPrefs.getString("nightmode", "")));
		}
		else
		{
			webview1.setAlpha(0.3f);
			webview2.setAlpha(0.3f);
		}
		settings1.setImageResource(R.drawable.ic_more_vert_grey);
		settings2.setImageResource(R.drawable.ic_more_vert_grey);
		if (box1.isChecked()) {
			box1.setButtonDrawable(R.drawable.check2grey);
		}
		else{
			box1.setButtonDrawable(R.drawable.check1grey);
		}
		if (box2.isChecked()) {
			box2.setButtonDrawable(R.drawable.check2grey);
		}
		else
		{
			box2.setButtonDrawable(R.drawable.check1grey);
		}
		text_back3.setImageResource(R.drawable.ic_arrow_back_grey);
		text_back1.setImageResource(R.drawable.ic_arrow_forward_grey);
		text_back4.setImageResource(R.drawable.ic_arrow_back_grey);
		// The pane 2 arrow follows "back2": back art when it is "on", forward art otherwise.
		text_back2.setImageResource(settingsPrefs.getString("back2", "").equals("on") ? R.drawable.ic_arrow_back_grey : R.drawable.ic_arrow_forward_grey);
		if (settingsPrefs.getString("wv1", "").equals("full")) {
			imageview3.setImageResource(R.drawable.ic_fullscreen_exit_grey);
		}
		else
		{
			imageview3.setImageResource(R.drawable.ic_fullscreen_grey);
		}
		if (settingsPrefs.getString("wv2", "").equals("full")) {
			imageview5.setImageResource(R.drawable.ic_fullscreen_exit_grey);
		}
		else
		{
			imageview5.setImageResource(R.drawable.ic_fullscreen_grey);
		}
		if (settingsPrefs.getString("fav1pic", "").equals("on")) {
			fav1.setImageResource(R.drawable.ic_bookmark_grey);
		}
		else
		{
			fav1.setImageResource(R.drawable.ic_bookmark_outline_grey);
		}
		if (settingsPrefs.getString("fav2pic", "").equals("on")) {
			fav2.setImageResource(R.drawable.ic_bookmark_grey);
		}
		else
		{
			fav2.setImageResource(R.drawable.ic_bookmark_outline_grey);
		}
	}
	
	/**
	 * Reverse of _nightmode. It also redraws the address-bar backgrounds with _custom, replacing
	 * the flat grey colours that night mode set.
	 */
	private void _daymode() {
		settingsPrefs.edit().putString("nighty", "off").commit();	//Save day mode
		lnrgrd.setBackgroundColor(Color.WHITE);
		lnrgrd2.setBackgroundColor(Color.WHITE);
		trnslt2.setTextColor(Color.BLACK);
		nighttxt1.setTextColor(Color.BLACK);
		nighttxt2.setTextColor(Color.BLACK);
		sttngs2.setTextColor(Color.BLACK);
		sttngs1.setTextColor(Color.BLACK);
		trnslt1.setTextColor(Color.BLACK);
		share1.setTextColor(Color.BLACK);
		share2.setTextColor(Color.BLACK);
		pcmode.setTextColor(Color.BLACK);
		pcmode2.setTextColor(Color.BLACK);
		linear11.setBackgroundColor(0xFFE0E0E0);
		linear9.setBackgroundColor(0xFFE0E0E0);
		edittext2.setTextColor(Color.BLACK);
		edittext3.setTextColor(Color.BLACK);
		button_disappear1.setBackgroundColor(0xFF9E9E9E);
		button_disappear2.setBackgroundColor(0xFF9E9E9E);
		// Full opacity marks day mode for the toggles' alpha test.
		webview1.setAlpha(1);
		webview2.setAlpha(1);
		upsidedown1.setTextColor(Color.BLACK);
		feedback1.setTextColor(Color.BLACK);
		feedback2.setTextColor(Color.BLACK);
		exit1.setTextColor(Color.BLACK);
		exit2.setTextColor(Color.BLACK);
		_custom(edittext2, "#E0E0E0", "#E0E0E0", 15);
		_custom(linear2, "#E0E0E0", "#9E9E9E", 0);
		_custom(edittext3, "#E0E0E0", "#E0E0E0", 15);
		_custom(linear5, "#E0E0E0", "#9E9E9E", 0);
		settings1.setImageResource(R.drawable.ic_more_vert_black);
		settings2.setImageResource(R.drawable.ic_more_vert_black);
		if (box1.isChecked()) {
			box1.setButtonDrawable(R.drawable.check2);
		}
		else{
			box1.setButtonDrawable(R.drawable.check1);
		}
		if (box2.isChecked()) {
			box2.setButtonDrawable(R.drawable.check2);
		}
		else
		{
			box2.setButtonDrawable(R.drawable.check1);
		}
		text_back3.setImageResource(R.drawable.ic_arrow_back_black);
		text_back1.setImageResource(R.drawable.ic_arrow_forward_black);
		text_back4.setImageResource(R.drawable.ic_arrow_back_black);
		text_back2.setImageResource(settingsPrefs.getString("back2", "").equals("on") ? R.drawable.ic_arrow_back_black : R.drawable.ic_arrow_forward_black);
		if (settingsPrefs.getString("wv1", "").equals("full")) {
			imageview3.setImageResource(R.drawable.ic_fullscreen_exit_black);
		}
		else
		{
			imageview3.setImageResource(R.drawable.ic_fullscreen_black);
		}
		if (settingsPrefs.getString("wv2", "").equals("full")) {
			imageview5.setImageResource(R.drawable.ic_fullscreen_exit_black);
		}
		else
		{
			imageview5.setImageResource(R.drawable.ic_fullscreen_black);
		}
		if (settingsPrefs.getString("fav1pic", "").equals("on")) {
			fav1.setImageResource(R.drawable.ic_bookmark_black);
		}
		else
		{
			fav1.setImageResource(R.drawable.ic_bookmark_outline_black);
		}
		if (settingsPrefs.getString("fav2pic", "").equals("on")) {
			fav2.setImageResource(R.drawable.ic_bookmark_black);
		}
		else
		{
			fav2.setImageResource(R.drawable.ic_bookmark_outline_black);
		}
	}
	
	/**
	 * Marks pane 1 as full and hides linear4, then shows the exit-full-screen icon for the current
	 * theme. Fullscreen1ClickListener undoes this.
	 */
	private void _full1() {
		settingsPrefs.edit().putString("wv1", "full").commit();
		linear4.setVisibility(View.GONE);
		if (settingsPrefs.getString("nighty", "").equals("on")) {
			imageview3.setImageResource(R.drawable.ic_fullscreen_exit_grey);
		}
		else
		{
			imageview3.setImageResource(R.drawable.ic_fullscreen_exit_black);
		}
	}
	
	/**
	 * Pane 2 counterpart: it sets "wv2" and hides linear1.
	 */
	private void _full2() {
		settingsPrefs.edit().putString("wv2", "full").commit();
		linear1.setVisibility(View.GONE);
		if (settingsPrefs.getString("nighty", "").equals("on")) {
			imageview5.setImageResource(R.drawable.ic_fullscreen_exit_grey);
		}
		else
		{
			imageview5.setImageResource(R.drawable.ic_fullscreen_exit_black);
		}
	}
	
	/**
	 * Long toast through the application context.
	 */
	private void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Collects the checked positions of a list as Doubles, in ascending key order. Entries stored
	 * as false are skipped: {2:true, 5:false, 7:true} gives [2.0, 7.0]. The list needs a choice
	 * mode, because getCheckedItemPositions returns null without one.
	 */
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add(new Double(_arr.keyAt(_iIdx)));
		}
		return _result;
	}
	
	
	/**
	 * Modal picker that cannot be cancelled. The row index selects a language code: 0 en, 1 es, 2
	 * fr, 3 pt, 4 ru, 5 tr. Each choice applies and saves the locale, then restarts the activity.
	 */
	private void setlang (){
		AlertDialog.Builder langDialog = new AlertDialog.Builder(MainActivity.this);
		langDialog.setCancelable(false);
		langDialog.setTitle("Select Language");
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
		MainActivity.this, android.R.layout.select_dialog_singlechoice);	
		arrayAdapter.add("English");
		arrayAdapter.add("Español");
		arrayAdapter.add("Français");
		arrayAdapter.add("Português");
		arrayAdapter.add("Русский");
		arrayAdapter.add("Türkçe");
		
		langDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Set before the restart so that initializeLogic in the new instance skips the
				// picker.
				settingsPrefs.edit().putString("setlang", "on").commit();
				if (id == 0) {
					changeLang("en");
					refresh();
				}
				else
				if (id == 1) {
					changeLang("es");
					refresh();
				}
				else
				if (id == 2) {
					changeLang("fr");
					refresh();
				}
				else
				if (id == 3) {
					changeLang("pt");
					refresh();
				}
				else
				if (id == 4) {
					changeLang("ru");
					refresh();
				}
				else
				if (id == 5) {
					changeLang("tr");
					refresh();
				}
			}
		});
		langDialog.show();
	}
	
	/**
	 * Starts a new instance and finishes this one, so the layout is inflated again with the
	 * current locale's strings.
	 */
	public void refresh() {
		rfrsh.setClass(getApplicationContext(), MainActivity.class);
		startActivity(rfrsh);
		finish();
	}
	
	
	/**** Load and change language ****/
	
	public void loadLocale() {
		// An empty stored value leaves the current locale in place, because changeLang returns
		// early on "".
		String langPref = "Language";
		SharedPreferences prefs = getSharedPreferences("CommonPrefs",Activity.MODE_PRIVATE);
		String language = prefs.getString(langPref, "");
		changeLang(language);
	}
	
	/**
	 * Saves the code, makes it the default Locale and pushes it into the base context's resources.
	 * Views that are already inflated keep their old text, which is why a choice is followed by
	 * refresh.
	 */
	public void changeLang(String lang) {
		if (lang.equalsIgnoreCase(""))
		return;
		myLocale = new Locale(lang);
		saveLocale(lang);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,
		getBaseContext().getResources().getDisplayMetrics());
		
	}
	
	/**
	 * Runs from loadLocale too, so the same code is written back on every launch.
	 */
	public void saveLocale(String lang) {
		String langPref = "Language";
		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
		prefs.edit().putString(langPref, lang).commit();
	}
	
	
	/**
	 * One adapter serves both grids. getCount uses imageId's length, so web must have at least as
	 * many entries.
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * The adapter keeps references to the arrays it is given.
		 */
		private Context mContext;
		private final String[] web;
		private final int[] imageId;
		
		public ImageAdapter(Context c, String[] web, int[] imageId) {
			mContext = c;
			this.imageId = imageId;
			this.web = web;
		}
		
		@Override
		public int getCount() {
			return imageId.length;
		}
		@Override
		public Object getItem(int position) {
			// Returns the boxed position. Callers here only use the position passed to
			// onItemClick.
			return new Integer(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Every tile reports id 0, so item ids cannot tell tiles apart. The click listeners go
			// by position instead.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridView;
			if (convertView == null) {
				// Inflated without a parent, so layout params on grid_layout's root are not
				// applied.
				gridView = inflater.inflate(R.layout.grid_layout, null);
			}
			else {
				gridView = convertView;
			}
			// A recycled tile gets the label and icon of the position it now shows.
			TextView textView = (TextView) gridView.findViewById(R.id.grid_item_label);
			textView.setText(web[position]);
			ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);
			imageView.setImageResource(imageId[position]);
			return gridView;
		}
	}
	
	/**
	 * Page callbacks for pane 1. onPageStarted does most of the per-page work: it fills the
	 * address bar, times the bar's collapse, records history, checks the rating prompt and sets
	 * the bookmark icon.
	 */
	class WebViewClient1 extends WebViewClient {
		@Override
		public void onPageStarted(WebView _view, String _url, Bitmap _favicon) {
			
			// Hides the shortcut grid on the first navigation, and nothing in this class shows it
			// again.
			lnrgrd.setVisibility(View.GONE);
			edittext2.setText(_url);
			
			// After 2 s, pane 1's address bar collapses into a small button that
			// ShowPanel1ClickListener reopens. Every page start schedules another collapse.
			disappear1 = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							linear2.setVisibility(View.GONE);
							button_disappear1.setVisibility(View.VISIBLE);
						}
					});
				}
			};
			_timer.schedule(disappear1, 2000);
			// The progress area stays visible until onPageFinished. The translate entry appears
			// once a page has been loaded.
			linear6.setVisibility(View.VISIBLE);
			trnslt1.setVisibility(View.VISIBLE);
			// History write, 20 ms after the page start. If the URL differs from the entry at
			// historyCount-1, it is stored at historyCount and the count advances. Example: count
			// 3, entry "2" = "a", page "b": "3" = "b", "h" = "4", "cal3" = time. When the count is
			// 0, the key read is "-1".
			xeberdar = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Reads webview1's URL when the task runs rather than _url, so the
							// stored address is whatever the pane shows 20 ms after the start. A
							// reload of the same URL adds no entry.
							if (!historyPrefs.getString(String.valueOf((long)(historyCount-1)), "").equals(webview1.getUrl())) {
								historyPrefs.edit().putString(String.valueOf((long)(historyCount)), webview1.getUrl()).commit();//Save URL as History entry
								historyCount++;
								// Another 20 ms later, blanks the key at the value historyCount
								// holds by then, which is one past the newest entry.
								xeberdar = new TimerTask() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												historyPrefs.edit().putString(String.valueOf((long)(historyCount)), "").commit();//Clear entry
											}
										});
									}
								};
								_timer.schedule(xeberdar, 20);
								historyPrefs.edit().putString("h", String.valueOf((long)(historyCount))).commit();
								calendar = Calendar.getInstance();
								// The timestamp key matches the entry just written; for example,
								// entry "3" gets "cal3" in day/month/year hour:minute form.
								historyPrefs.edit().putString("cal".concat(String.valueOf((long)(historyCount-1))), new SimpleDateFormat("dd/MM/yyyy HH:mm").format(calendar.getTime())).commit();//Save the date/time of Last visited time
							}
						}
					});
				}
			};
			_timer.schedule(xeberdar, 20);
			if (!settingsPrefs.getString("rate", "").equals("rated")) {
				// The prompt appears only while "rate" is not "rated". It also needs historyCount
				// to be exactly 8, 15 or 30 at page start, before the delayed task adds this
				// visit. The count is a double, but it only moves in whole steps, so the exact
				// comparison holds.
				if (historyCount == 8 || historyCount == 15 || historyCount == 30) {
					like.create().show();
				}
			}
			
			// Bookmarks in urlPrefs are read as keys "0", "1", ... and the scan stops at the
			// first empty key, so entries after a gap are never seen. Example: "0"="a", "1"="b",
			// "2" missing. "b" matches at index 1 and turns the icon on. "c" checks 0 and 1, finds
			// "2" empty and turns it off. Key "0" is compared even when it is empty.
			favIndex = 0;
			while (true) {
				if (_url.equals(urlPrefs.getString(String.valueOf((long)(favIndex)), ""))) {
					settingsPrefs.edit().putString("fav1pic", "on").commit();
					if (settingsPrefs.getString("nighty", "").equals("on")) {
						fav1.setImageResource(R.drawable.ic_bookmark_grey);
					}
					else{
						fav1.setImageResource(R.drawable.ic_bookmark_black);
					}
					break;
				}
				else {
					favIndex++;
					if (!urlPrefs.getString(String.valueOf((long)(favIndex)), "").equals("")) {
						continue;
					}
					else
					{
						settingsPrefs.edit().putString("fav1pic", "off").commit();
						if (settingsPrefs.getString("nighty", "").equals("on")) {
							fav1.setImageResource(R.drawable.ic_bookmark_outline_grey);
						}
						else{
							fav1.setImageResource(R.drawable.ic_bookmark_outline_black);
						}
						break;
					}
				}
			}
			super.onPageStarted(_view, _url, _favicon);
		}
		
		@Override
		public void onPageFinished(WebView _param1, String _param2) {
			// Hides the progress area once loading ends.
			linear6.setVisibility(View.GONE);
			super.onPageFinished(_param1, _param2);
		}
	}
	
	/**
	 * Page callbacks for pane 2, the same as pane 1 but with linear5 as the address bar, 10 ms
	 * history delays and the fav2pic flag. historyCount and the history keys are shared with pane
	 * 1, so both panes write one combined list.
	 */
	class WebViewClient2 extends WebViewClient {
		@Override
		public void onPageStarted(WebView _view, String _url, Bitmap _favicon) {
			
			lnrgrd2.setVisibility(View.GONE);
			edittext3.setText(_url);
			
			disappear2 = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							linear5.setVisibility(View.GONE);
							button_disappear2.setVisibility(View.VISIBLE);
						}
					});
				}
			};
			_timer.schedule(disappear2, 2000);
			linear7.setVisibility(View.VISIBLE);
			trnslt2.setVisibility(View.VISIBLE);
			// Same history write as pane 1, comparing against webview2's URL and using 10 ms
			// delays.
			xeberdar = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!historyPrefs.getString(String.valueOf((long)(historyCount-1)), "").equals(webview2.getUrl())) {
								historyPrefs.edit().putString(String.valueOf((long)(historyCount)), webview2.getUrl()).commit();//Save URL as History entry
								historyCount++;
								xeberdar = new TimerTask() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												historyPrefs.edit().putString(String.valueOf((long)(historyCount)), "").commit();//Clear entry
											}
										});
									}
								};
								_timer.schedule(xeberdar, 10);
								historyPrefs.edit().putString("h", String.valueOf((long)(historyCount))).commit();
								calendar = Calendar.getInstance();
								historyPrefs.edit().putString("cal".concat(String.valueOf((long)(historyCount-1))), new SimpleDateFormat("dd/MM/yyyy HH:mm").format(calendar.getTime())).commit();//Save the date/time of Last visited time
							}
						}
					});
				}
			};
			_timer.schedule(xeberdar, 10);
			// Same rating check as pane 1, using the shared count.
			if (!settingsPrefs.getString("rate", "").equals("rated")) {
				if (historyCount == 8 || historyCount == 15 || historyCount == 30) {
					like.create().show();
				}
			}
			
			// Same bookmark scan as pane 1, setting fav2pic and the fav2 icon.
			favIndex = 0;
			while (true) {
				if (_url.equals(urlPrefs.getString(String.valueOf((long)(favIndex)), ""))) {
					settingsPrefs.edit().putString("fav2pic", "on").commit();
					if (settingsPrefs.getString("nighty", "").equals("on")) {
						fav2.setImageResource(R.drawable.ic_bookmark_grey);
					}
					else{
						fav2.setImageResource(R.drawable.ic_bookmark_black);
					}
					break;
				}
				else {
					favIndex++;
					if (!urlPrefs.getString(String.valueOf((long)(favIndex)), "").equals("")) {
						continue;
					}
					else
					{
						settingsPrefs.edit().putString("fav2pic", "off").commit();
						if (settingsPrefs.getString("nighty", "").equals("on")) {
							fav2.setImageResource(R.drawable.ic_bookmark_outline_grey);
						}
						else{
							fav2.setImageResource(R.drawable.ic_bookmark_outline_black);
						}
						break;
					}
				}
			}
			super.onPageStarted(_view, _url, _favicon);
		}
		
		@Override
		public void onPageFinished(WebView _param1, String _param2) {
			linear7.setVisibility(View.GONE);
			super.onPageFinished(_param1, _param2);
		}
	}
	
	/**
	 * Forwards page progress, 0 to 100, to the bar that initializeLogic built for pane 1.
	 */
	class ProgressChromeClient1 extends WebChromeClient {
		private ProgressBar progressBar1;
		
		ProgressChromeClient1(ProgressBar progressBar) {
			this.progressBar1 = progressBar;
		}
		
		
		@Override
		public void onProgressChanged(WebView _param1, final int _param2) {
			progressBar1.setProgress(_param2);
		}
	}
	
	/**
	 * Pane 2 counterpart, feeding the bar inside linear7.
	 */
	class ProgressChromeClient2 extends WebChromeClient {
		private ProgressBar progressBar2;
		
		ProgressChromeClient2(ProgressBar progressBar) {
			this.progressBar2 = progressBar;
		}
		
		
		@Override
		public void onProgressChanged(WebView _param1, final int _param2) {
			progressBar2.setProgress(_param2);
		}
	}
	
	/**
	 * Passes a WebView download to DownloadManager with the page's MIME type and user agent. The
	 * file goes to the public Downloads folder, and the notification stays after it completes.
	 */
	class Download1Listener implements DownloadListener {
		
		@Override
		public void onDownloadStart(String urlFile, String ua, String contentDisposition, String downloadFileType, long contentLength) {
			
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlFile));
			request.setMimeType(downloadFileType);
			request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(urlFile)); // pass the page's cookies on to the download
			request.addRequestHeader("User-Agent", ua);
			request.setDescription("Downloading file...");
			// The name is guessed from the URL, Content-Disposition and MIME type. The same inputs
			// are used again for the file name, so the title and the file match.
			request.setTitle(URLUtil.guessFileName(urlFile, contentDisposition, downloadFileType));
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(urlFile, contentDisposition, downloadFileType));
			DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
			dm.enqueue(request);
			Toast.makeText(getApplicationContext(), "Downloading File", 
			Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Identical to Download1Listener. The panes share nothing here beyond the system
	 * DownloadManager.
	 */
	class Download2Listener implements DownloadListener {
		
		@Override
		public void onDownloadStart(String urlFile, String ua, String contentDisposition, String downloadFileType, long contentLength) {
			
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlFile));
			request.setMimeType(downloadFileType);
			request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(urlFile)); // pass the page's cookies on to the download
			request.addRequestHeader("User-Agent", ua);
			request.setDescription("Downloading file...");
			request.setTitle(URLUtil.guessFileName(urlFile, contentDisposition, downloadFileType));
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(urlFile, contentDisposition, downloadFileType));
			DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
			dm.enqueue(request);
			Toast.makeText(getApplicationContext(), "Downloading File", 
			Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Turns pane 1's address-bar text into a load, then may schedule the one-time warning. The
	 * keyboard is hidden first.
	 */
	class SearchClickListener1 implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), 0);
			
			if (edittext2.getText().toString().contains(" ")) {
				// With "srch2" set to "on", the stored "srch" prefix replaces the built-in search
				// URL. The query is appended URL-encoded.
				if (!settingsPrefs.getString("srch2", "").equals("on")) {
					webview1.loadUrl("https://www.google.com/search?ie=UTF-8&source=android-browser&q=".concat(Uri.encode(edittext2.getText().toString())));
				}
				else
				{
					webview1.loadUrl(settingsPrefs.getString("srch", "").concat(Uri.encode(edittext2.getText().toString())));
				}
			}
			else
			{
				if (!(edittext2.getText().toString().contains("http://") || edittext2.getText().toString().contains("https://"))) {
					// Text with a dot and no scheme is treated as a host and opened over http.
					if (edittext2.getText().toString().contains(".")) {
						webview1.loadUrl("http://".concat(edittext2.getText().toString()));
					}
					else
					{
						if (!settingsPrefs.getString("srch2", "").equals("on")) {
							webview1.loadUrl("https://www.google.com/search?ie=UTF-8&source=android-browser&q=".concat(Uri.encode(edittext2.getText().toString())));
						}
						else
						{
							webview1.loadUrl(settingsPrefs.getString("srch", "").concat(Uri.encode(edittext2.getText().toString())));
						}
					}
				}
				else
				{
					webview1.loadUrl(edittext2.getText().toString());
				}
			}
			// While the hidden flag reads "aktiv", a warning dialog follows 3.5 s after the
			// search. The task rechecks and clears the flag before showing, so two quick searches
			// show it only once. Showing it turns history saving on ("tarix"), and OK stores x =
			// "deaktiv" so later launches skip it.
			if (xeberdarliq.getText().toString().equals("aktiv")) {
				xeberdar = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (xeberdarliq.getText().toString().equals("aktiv")) {
									xeberdarliq.setText("");
									gray_zone.setCancelable(false);
									gray_zone.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
											public void onClick(DialogInterface _dialog, int _which) {
												settingsPrefs.edit().putString("x", "deaktiv").commit();
											}
										});
									gray_zone.create().show();
									historyPrefs.edit().putString("tarix", "on").commit();
								}
							}
						});
					}
				};
				_timer.schedule(xeberdar, 3500);
			}
		}
	}
	
	/**
	 * Same address-bar rules and warning as SearchClickListener1, for edittext3 and webview2.
	 */
	class SearchClickListener2 implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), 0);
			
			if (edittext3.getText().toString().contains(" ")) {
				if (!settingsPrefs.getString("srch2", "").equals("on")) {
					webview2.loadUrl("https://www.google.com/search?ie=UTF-8&source=android-browser&q=".concat(Uri.encode(edittext3.getText().toString())));
				}
				else
				{
					webview2.loadUrl(settingsPrefs.getString("srch", "").concat(Uri.encode(edittext3.getText().toString())));
				}
			}
			else
			{
				if (!(edittext3.getText().toString().contains("http://") || edittext3.getText().toString().contains("https://"))) {
					if (edittext3.getText().toString().contains(".")) {
						webview2.loadUrl("http://".concat(edittext3.getText().toString()));
					}
					else
					{
						if (!settingsPrefs.getString("srch2", "").equals("on")) {
							webview2.loadUrl("https://www.google.com/search?ie=UTF-8&source=android-browser&q=".concat(Uri.encode(edittext3.getText().toString())));
						}
						else
						{
							webview2.loadUrl(settingsPrefs.getString("srch", "").concat(Uri.encode(edittext3.getText().toString())));
						}
					}
				}
				else
				{
					webview2.loadUrl(edittext3.getText().toString());
				}
			}
			if (xeberdarliq.getText().toString().equals("aktiv")) {
				xeberdar = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (xeberdarliq.getText().toString().equals("aktiv")) {
									xeberdarliq.setText("");
									gray_zone.setCancelable(false);
									gray_zone.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
											public void onClick(DialogInterface _dialog, int _which) {
												settingsPrefs.edit().putString("x", "deaktiv").commit();
											}
										});
									gray_zone.create().show();
									historyPrefs.edit().putString("tarix", "on").commit();
								}
							}
						});
					}
				};
				_timer.schedule(xeberdar, 3500);
			}
		}
	}
	
	/**
	 * Reopens pane 1's address bar after the 2-second collapse. The next page start collapses it
	 * again.
	 */
	class ShowPanel1ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			linear2.setVisibility(View.VISIBLE);
			button_disappear1.setVisibility(View.GONE);
		}
	}
	
	class ShowPanel2ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			linear5.setVisibility(View.VISIBLE);
			button_disappear2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Goes back, then hides the button and shows it again 35 ms later. Invisible views take no
	 * taps, so repeat taps in that window are dropped.
	 */
	class BackClickListener1 implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			webview1.goBack();
			text_back3.setVisibility(View.INVISIBLE);
			xeberdar = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							text_back3.setVisibility(View.VISIBLE);
						}
					});
				}
			};
			_timer.schedule(xeberdar, 35);
		}
	}
	
	/**
	 * Pane 2 counterpart of BackClickListener1.
	 */
	class BackClickListener2 implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			webview2.goBack();
			text_back4.setVisibility(View.INVISIBLE);
			xeberdar = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							text_back4.setVisibility(View.VISIBLE);
						}
					});
				}
			};
			_timer.schedule(xeberdar, 35);
		}
	}
	
	/**
	 * Flips box1. setChecked fires UserAgent1CheckListener, which reloads the page with the other
	 * user agent.
	 */
	class CheckToggleClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			if (box1.isChecked()) {
				box1.setChecked(false);
			}
			else {
				box1.setChecked(true);
			}
		}
	}
	
	/**
	 * Goes forward, with the same 35 ms hide as the back buttons.
	 */
	class Forward1ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			webview1.goForward();
			text_back1.setVisibility(View.INVISIBLE);
			xeberdar = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							text_back1.setVisibility(View.VISIBLE);
						}
					});
				}
			};
			_timer.schedule(xeberdar, 35);
		}
	}
	
	/**
	 * Handles only the keyboard's search action, by clicking the hidden search button. Other
	 * actions return false and get default handling.
	 */
	class UrlEditorAction1Listener implements TextView.OnEditorActionListener {
		
		@Override
		public boolean onEditorAction(TextView _view, int _actionId, KeyEvent _event) {
			boolean _handled = false;
			if (_actionId == EditorInfo.IME_ACTION_SEARCH) {
				button3.performClick();
				_handled = true;
			}
			return _handled;
		}
	}
	
	/**
	 * Toggles on the "wv1" flag. "full" returns to "half", shows linear4 again and picks the icon
	 * for the theme. Any other value enters full screen through _full1.
	 */
	class Fullscreen1ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			if (settingsPrefs.getString("wv1", "").equals("full")) {
				settingsPrefs.edit().putString("wv1", "half").commit();
				linear4.setVisibility(View.VISIBLE);
				if (settingsPrefs.getString("nighty", "").equals("on")) {
					imageview3.setImageResource(R.drawable.ic_fullscreen_grey);
				}
				else{
					imageview3.setImageResource(R.drawable.ic_fullscreen_black);
				}
			}
			else
			{
				_full1();
			}
		}
	}
	
	/**
	 * Pane 2 counterpart, toggling "wv2" and linear1.
	 */
	class Fullscreen2ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			if (settingsPrefs.getString("wv2", "").equals("full")) {
				settingsPrefs.edit().putString("wv2", "half").commit();
				linear1.setVisibility(View.VISIBLE);
				if (settingsPrefs.getString("nighty", "").equals("on")) {
					imageview5.setImageResource(R.drawable.ic_fullscreen_grey);
				}
				else{
					imageview5.setImageResource(R.drawable.ic_fullscreen_black);
				}
			}
			else
			{
				_full2();
			}
		}
	}
	
	class Settings1ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			// Opening one settings panel closes the other. Each opening schedules a close 10 s
			// later in place of any close still pending, and the "settings1" flag tracks the open
			// state for the next tap.
			if (settingsPrefs.getString("settings1", "").equals("on")) {
				settingsPrefs.edit().putString("settings1", "off").commit();
				vscroll1.setVisibility(View.GONE);
			}
			else
			{
				settingsPrefs.edit().putString("settings1", "on").commit();
				vscroll1.setVisibility(View.VISIBLE);
				settingsPrefs.edit().putString("settings2", "off").commit();
				vscroll2.setVisibility(View.GONE);
				if (menuClose != null) {
					menuClose.cancel();
				}
				menuClose = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								settingsPrefs.edit().putString("settings1", "off").commit();
								vscroll1.setVisibility(View.GONE);
							}
						});
					}
				};
				_timer.schedule(menuClose, 10000);
			}
		}
	}
	
	/**
	 * Shows the same exit confirmation as the back key.
	 */
	class ExitDialog1ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			backbutton.create().show();
		}
	}
	
	/**
	 * Opens FavListActivity through the shared settings intent.
	 */
	class FavList1ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			settings.setClass(getApplicationContext(), FavListActivity.class);
			startActivity(settings);
		}
	}
	
	/**
	 * Alpha 1 means day mode, so the tap switches to night. Any other alpha switches back to day.
	 * The chosen mode repaints both panes.
	 */
	class NightToggle1ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			if (webview1.getAlpha() == 1) {
				_nightmode();
			}
			else
			{
				_daymode();
			}
		}
	}
	
	/**
	 * Mirror of Settings1ClickListener with the two panels' roles swapped. Because menuClose is
	 * shared, opening one panel cancels the other's pending auto-close.
	 */
	class Settings2ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			if (settingsPrefs.getString("settings2", "").equals("on")) {
				settingsPrefs.edit().putString("settings2", "off").commit();
				vscroll2.setVisibility(View.GONE);
			}
			else
			{
				settingsPrefs.edit().putString("settings2", "on").commit();
				vscroll2.setVisibility(View.VISIBLE);
				settingsPrefs.edit().putString("settings1", "off").commit();
				vscroll1.setVisibility(View.GONE);
				if (menuClose != null) {
					menuClose.cancel();
				}
				menuClose = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								settingsPrefs.edit().putString("settings2", "off").commit();
								vscroll2.setVisibility(View.GONE);
							}
						});
					}
				};
				_timer.schedule(menuClose, 10000);
			}
		}
	}
	
	/**
	 * Both states reload the current URL and turn on overview mode and a wide viewport. Only the
	 * user-agent string and the checkbox art differ, and the art is picked from the night flag.
	 */
	class UserAgent1CheckListener implements CompoundButton.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(CompoundButton _view, boolean _isChecked) {
			if (box1.isChecked()) {
				webview1.loadUrl(webview1.getUrl());
				webview1.getSettings().setLoadWithOverviewMode(true);
				webview1.getSettings().setUseWideViewPort(true);
				webview1.getSettings().setUserAgentString("Mozilla/5.0 (windows NT 6.1) rv:57.0 Gecko/20100101 Firefox/57");
				if (settingsPrefs.getString("nighty", "").equals("on")) {
					box1.setButtonDrawable(R.drawable.check2grey);
				}
				else{
					box1.setButtonDrawable(R.drawable.check2);
				}
			}
			else {
				webview1.loadUrl(webview1.getUrl());
				webview1.getSettings().setLoadWithOverviewMode(true);
				webview1.getSettings().setUseWideViewPort(true);
				webview1.getSettings().setUserAgentString("Mozilla/5.0 (Android 4.4.4;) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.73 Mobile Safari/537.36");
				if (settingsPrefs.getString("nighty", "").equals("on")) {
					box1.setButtonDrawable(R.drawable.check1grey);
				}
				else{
					box1.setButtonDrawable(R.drawable.check1);
				}
			}
		}
	}
	
	/**
	 * Pane 2 counterpart, driven by box2.
	 */
	class UserAgent2CheckListener implements CompoundButton.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(CompoundButton _view, boolean _isChecked) {
			if (box2.isChecked()) {
				webview2.loadUrl(webview2.getUrl());
				webview2.getSettings().setLoadWithOverviewMode(true);
				webview2.getSettings().setUseWideViewPort(true);
				webview2.getSettings().setUserAgentString("Mozilla/5.0 (windows NT 6.1) rv:57.0 Gecko/20100101 Firefox/57");
				if (settingsPrefs.getString("nighty", "").equals("on")) {
					box2.setButtonDrawable(R.drawable.check2grey);
				}
				else{
					box2.setButtonDrawable(R.drawable.check2);
				}
			}
			else {
				webview2.loadUrl(webview2.getUrl());
				webview2.getSettings().setLoadWithOverviewMode(true);
				webview2.getSettings().setUseWideViewPort(true);
				webview2.getSettings().setUserAgentString("Mozilla/5.0 (Android 4.4.4;) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.73 Mobile Safari/537.36");
				if (settingsPrefs.getString("nighty", "").equals("on")) {
					box2.setButtonDrawable(R.drawable.check1grey);
				}
				else{
					box2.setButtonDrawable(R.drawable.check1);
				}
			}
		}
	}
	
	/**
	 * Pane 2 counterpart of UrlEditorAction1Listener, clicking button_search2.
	 */
	class UrlEditorAction2Listener implements TextView.OnEditorActionListener {
		
		@Override
		public boolean onEditorAction(TextView _view, int _actionId, KeyEvent _event) {
			boolean _handled = false;
			if (_actionId == EditorInfo.IME_ACTION_SEARCH) {
				button_search2.performClick();
				_handled = true;
			}
			return _handled;
		}
	}
	
	/**
	 * Same exit confirmation as the back key.
	 */
	class ExitDialog2ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			backbutton.create().show();
		}
	}
	
	/**
	 * Same as FavList1ClickListener.
	 */
	class FavList2ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			settings.setClass(getApplicationContext(), FavListActivity.class);
			startActivity(settings);
		}
	}
	
	/**
	 * Pane 2's toggle also tests webview1's alpha. Both toggles decide from that one value and
	 * repaint both panes.
	 */
	class NightToggle2ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			if (webview1.getAlpha() == 1) {
				_nightmode();
			}
			else
			{
				_daymode();
			}
		}
	}
	
	/**
	 * Loads the trnsltURL string resource with pane 1's current address appended as is, without
	 * encoding.
	 */
	class Translate1ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			webview1.loadUrl(getString(R.string.trnsltURL).concat(webview1.getUrl()));
		}
	}
	
	class Translate2ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			webview2.loadUrl(getString(R.string.trnsltURL).concat(webview2.getUrl()));
		}
	}
	
	/**
	 * Shares pane 1's address as plain text through a chooser, with the page title as the subject.
	 */
	class Share1ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			// With no page loaded yet there is nothing to share.
			if (webview1.getUrl() == null) {
				return;
			}
			final Intent _share = new Intent(Intent.ACTION_SEND);
			_share.setType("text/plain");
			_share.putExtra(Intent.EXTRA_TEXT, webview1.getUrl().concat(" via Dual Browser"));
			_share.putExtra(Intent.EXTRA_SUBJECT, webview1.getTitle());
			startActivity(Intent.createChooser(_share, "Share"));
		}
	}
	
	/**
	 * Pane 2 counterpart of Share1ClickListener.
	 */
	class Share2ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			// With no page loaded yet there is nothing to share.
			if (webview2.getUrl() == null) {
				return;
			}
			final Intent _share = new Intent(Intent.ACTION_SEND);
			_share.setType("text/plain");
			_share.putExtra(Intent.EXTRA_TEXT, webview2.getUrl().concat(" via Dual Browser"));
			_share.putExtra(Intent.EXTRA_SUBJECT, webview2.getTitle());
			startActivity(Intent.createChooser(_share, "Share"));
		}
	}
	
	/**
	 * Opens a mail link with the help text as the subject, reusing shareIntent.
	 */
	class Help1ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			shareIntent.setAction(Intent.ACTION_VIEW);
			shareIntent.setData(Uri.parse("mailto:feedback@mail.example"));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txthlp));
			startActivity(shareIntent);
		}
	}
	
	/**
	 * Same as Help1ClickListener.
	 */
	class Help2ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			shareIntent.setAction(Intent.ACTION_VIEW);
			shareIntent.setData(Uri.parse("mailto:feedback@mail.example"));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txthlp));
			startActivity(shareIntent);
		}
	}
	
	/**
	 * Each tap shows a toast and adds 180° to linear1's rotation (0 → 180 → 360), so pane 1's area
	 * flips and flips back. webview1 is then switched to a software layer.
	 */
	class UpsideDownClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			showMessage(getString(R.string.toastupsd));
			linear1.setRotation(linear1.getRotation() + 180);
			webview1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	/**
	 * Starts the bookmarks hand-off. It stores pane 1's URL in "a" and its title in "urlname",
	 * tags the pane "1ci" and opens BookmarksActivity. onStart reads these back when the screen
	 * returns.
	 */
	class Bookmark1ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			bookmarkPrefs.edit().putString("a", webview1.getUrl()).commit();
			settings.setClass(getApplicationContext(), BookmarksActivity.class);
			startActivity(settings);
			lastOpenedTag.setText("1ci");
			settingsPrefs.edit().putString("urlname", webview1.getTitle()).commit();
		}
	}
	
	/**
	 * Pane 2 counterpart, tagging "2ci".
	 */
	class Bookmark2ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			bookmarkPrefs.edit().putString("a", webview2.getUrl()).commit();
			settings.setClass(getApplicationContext(), BookmarksActivity.class);
			startActivity(settings);
			lastOpenedTag.setText("2ci");
			settingsPrefs.edit().putString("urlname", webview2.getTitle()).commit();
		}
	}
	
	/**
	 * Goes forward unless "back2" is "on", in which case it goes back. Either way the button hides
	 * for 35 ms.
	 */
	class BackForward2ClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			if (!settingsPrefs.getString("back2", "").equals("on")) {
				webview2.goForward();
				text_back2.setVisibility(View.INVISIBLE);
				xeberdar = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								text_back2.setVisibility(View.VISIBLE);
							}
						});
					}
				};
				_timer.schedule(xeberdar, 35);
			}
			else
			{
				webview2.goBack();
				text_back2.setVisibility(View.INVISIBLE);
				xeberdar = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								text_back2.setVisibility(View.VISIBLE);
							}
						});
					}
				};
				_timer.schedule(xeberdar, 35);
			}
		}
	}
	
	
	/**
	 * Flips "back2" and swaps the arrow art for the current theme. Returning true consumes the
	 * long press, so no click follows it.
	 */
	class BackLongClickListener implements View.OnLongClickListener {
		
		@Override
		public boolean onLongClick(View _view) {
			if (settingsPrefs.getString("back2", "").equals("on")) {
				settingsPrefs.edit().putString("back2", "off").commit();
				if (settingsPrefs.getString("nighty", "").equals("on")) {
					text_back2.setImageResource(R.drawable.ic_arrow_forward_grey);
				}
				else{
					text_back2.setImageResource(R.drawable.ic_arrow_forward_black);
				}
			}
			else{
				settingsPrefs.edit().putString("back2", "on").commit();
				if (settingsPrefs.getString("nighty", "").equals("on")) {
					text_back2.setImageResource(R.drawable.ic_arrow_back_grey);
				}
				else{
					text_back2.setImageResource(R.drawable.ic_arrow_back_black);
				}
			}
			return true;
		}
	}
	
	/**
	 * Sets a top-to-bottom gradient from _color1 to _color2 with corner radius _r in pixels. The
	 * colour strings must be in a form Color.parseColor accepts, such as "#E0E0E0".
	 */
	private void _custom(final View _view, final String _color1, final String _color2, final double _r) {
		// setBackground only exists from API 16 (Jelly Bean), so older devices use
		// setBackgroundDrawable with the same drawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.parseColor(_color1), Color.parseColor(_color2)});
			d.setCornerRadius((float) _r);
			_view.setBackgroundDrawable(d);
		} else{
			GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.parseColor(_color1), Color.parseColor(_color2)});
			d.setCornerRadius((float) _r);
			_view.setBackground(d);
		}
	}
	
	
	/**
	 * Attached to links long-pressed in webview1, and loads them into webview2. Returning false
	 * leaves the menu's normal item handling in place.
	 */
	class ContextLink2MenuListener implements MenuItem.OnMenuItemClickListener {
		private WebView.HitTestResult hitResult;
		
		
		ContextLink2MenuListener(WebView.HitTestResult result) {
			this.hitResult = result;
		}
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			webview2.loadUrl(hitResult.getExtra());
			return false;
		}
	}
	
	/**
	 * Attached to images long-pressed in webview1, and saves the image through DownloadManager
	 * without involving either pane.
	 */
	class ContextImage2MenuListener implements MenuItem.OnMenuItemClickListener {
		private WebView.HitTestResult hitResult;
		
		
		ContextImage2MenuListener(WebView.HitTestResult result) {
			this.hitResult = result;
		}
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Only URLs that URLUtil.isValidUrl accepts are queued, and the rest get a toast. The
			// file name in Downloads is guessed from the image's URL.
			if (URLUtil.isValidUrl(hitResult.getExtra())) {
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(hitResult.getExtra()));
				request.allowScanningByMediaScanner();
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(hitResult.getExtra(), null, null));
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
				dm.enqueue(request);
				showMessage(getString(R.string.saved));
			}
			else {
				showMessage(getString(R.string.toastimg2));
			}
			return false;
		}
	}
	
	/**
	 * Attached to links long-pressed in webview2, and loads them into webview1.
	 */
	class ContextLink1MenuListener implements MenuItem.OnMenuItemClickListener {
		private WebView.HitTestResult hitResult;
		
		
		ContextLink1MenuListener(WebView.HitTestResult result) {
			this.hitResult = result;
		}
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			webview1.loadUrl(hitResult.getExtra());
			return false;
		}
	}
	
	/**
	 * Attached to images long-pressed in webview2. It behaves the same as
	 * ContextImage2MenuListener, queuing only URLs that URLUtil.isValidUrl accepts.
	 */
	class ContextImage1MenuListener implements MenuItem.OnMenuItemClickListener {
		private WebView.HitTestResult hitResult;
		
		
		ContextImage1MenuListener(WebView.HitTestResult result) {
			this.hitResult = result;
		}
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (URLUtil.isValidUrl(hitResult.getExtra())) {
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(hitResult.getExtra()));
				request.allowScanningByMediaScanner();
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(hitResult.getExtra(), null, null));
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
				dm.enqueue(request);
				showMessage(getString(R.string.saved));
			}
			else {
				showMessage(getString(R.string.toastimg2));
			}
			return false;
		}
	}
}
