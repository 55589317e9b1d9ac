/*
 * A settings screen that keeps every choice as a string in the "xeber" preferences file and
 * commits each change at once. onCreate inflates the layout, initialize binds the views and
 * attaches the listeners, and initializeLogic restores the checkboxes, seek bars and dark colours
 * from stored values. Three collapsible sections open and close through _preferences, _nightmod
 * and _textscaling, and each remembers its open state in the "settings1" to "settings3" flags.
 * onStart rebuilds the search-engine spinner and reselects the stored index, and
 * SearchEngineSelectListener stores a query URL prefix, the index and a marker whenever the
 * selection changes.
 */
package com.garralia.dual2;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class FavListActivity extends Activity {

	private LinearLayout linear1;
	private TextView txtengine;
	private LinearLayout lnrengine;
	private TextView credits;
	private TextView textview2;
	private Spinner spnengine;
	private ScrollView vscroll1;
	private LinearLayout linear4;
	private LinearLayout linear5;
	private LinearLayout prefer;
	private LinearLayout linear21;
	private LinearLayout nightmode;
	private LinearLayout linear24;
	private LinearLayout textscale;
	private ImageView imageview1;
	private TextView textview7;
	private LinearLayout linear3;
	private LinearLayout linear2;
	private TextView textview3;
	private TextView textview4;
	private TextView textview6;
	private CheckBox checkbox1;
	private CheckBox checkbox2;
	private CheckBox checkbox4;
	private ImageView imageview4;
	private TextView textview8;
	private ImageView imageview2;
	private SeekBar seekbar1;
	private ImageView imageview3;
	private ImageView imageview6;
	private TextView textview12;
	private TextView textsize;
	private SeekBar seekbar2;
	
	private SharedPreferences bookmarkPrefs;
	private SharedPreferences urlPrefs;
	/**
	 * Every value this screen reads or writes lives here as a string, including numbers such as
	 * slider positions, and each edit is written synchronously with commit.
	 */
	private SharedPreferences settingsPrefs;
	
	/**
	 * List order matters: the spinner position indexes this list, and SearchEngineSelectListener
	 * maps the same position to a URL prefix, so reordering entries would pair names with the
	 * wrong URLs.
	 */
	private ArrayList<String> srch = new ArrayList<>();
	private String gonder1 = "";
	private String gonder2 = "";
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.fav_list);
		// setContentView must come first so that findViewById can search the inflated layout, and
		// initialize must run before initializeLogic, which dereferences every view field it
		// assigns.
		initialize();
		initializeLogic();
	}
	
	private void initialize() {
		
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		txtengine = (TextView) findViewById(R.id.txtengine);
		lnrengine = (LinearLayout) findViewById(R.id.lnrengine);
		credits = (TextView) findViewById(R.id.credits);
		textview2 = (TextView) findViewById(R.id.textview2);
		spnengine = (Spinner) findViewById(R.id.spnengine);
		// Selections are persisted by this listener, but the spinner's items arrive later, in
		// onStart.
		spnengine.setOnItemSelectedListener(new SearchEngineSelectListener());
		vscroll1 = (ScrollView) findViewById(R.id.vscroll1);
		linear4 = (LinearLayout) findViewById(R.id.linear4);
		linear5 = (LinearLayout) findViewById(R.id.linear5);
		prefer = (LinearLayout) findViewById(R.id.prefer);
		linear21 = (LinearLayout) findViewById(R.id.linear21);
		nightmode = (LinearLayout) findViewById(R.id.nightmode);
		linear24 = (LinearLayout) findViewById(R.id.linear24);
		textscale = (LinearLayout) findViewById(R.id.textscale);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		textview7 = (TextView) findViewById(R.id.textview7);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		textview3 = (TextView) findViewById(R.id.textview3);
		textview4 = (TextView) findViewById(R.id.textview4);
		textview6 = (TextView) findViewById(R.id.textview6);
		checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkbox4 = (CheckBox) findViewById(R.id.checkbox4);
		imageview4 = (ImageView) findViewById(R.id.imageview4);
		textview8 = (TextView) findViewById(R.id.textview8);
		imageview2 = (ImageView) findViewById(R.id.imageview2);
		seekbar1 = (SeekBar) findViewById(R.id.seekbar1);
		imageview3 = (ImageView) findViewById(R.id.imageview3);
		imageview6 = (ImageView) findViewById(R.id.imageview6);
		textview12 = (TextView) findViewById(R.id.textview12);
		textsize = (TextView) findViewById(R.id.textsize);
		seekbar2 = (SeekBar) findViewById(R.id.seekbar2);
		bookmarkPrefs = getSharedPreferences("b", Activity.MODE_PRIVATE);
		urlPrefs = getSharedPreferences("urls", Activity.MODE_PRIVATE);
		settingsPrefs = getSharedPreferences("xeber", Activity.MODE_PRIVATE);
		// Each checkbox listener rewrites both its stored flag and its drawable on every state
		// change, so the setChecked(true) calls in initializeLogic also store "on" again, because
		// a fresh box starts unchecked and the call changes its state.
		checkbox1.setOnCheckedChangeListener(new JsCheckedListener());
		checkbox2.setOnCheckedChangeListener(new CookieCheckedListener());
		checkbox4.setOnCheckedChangeListener(new ImageCheckedListener());
		
		// A section's icon and its header text call the same toggle method, so both act on the one
		// stored open flag and can never disagree.
		imageview1.setOnClickListener(new PreferencesClickListener());
		seekbar1.setOnSeekBarChangeListener(new NightModeSeekListener());
		imageview4.setOnClickListener(new NightModeClickListener());
		textview7.setOnClickListener(new PreferencesTextClickListener());
		textview8.setOnClickListener(new NightModeTextClickListener());
		seekbar2.setOnSeekBarChangeListener(new TextSizeSeekListener());
		textview12.setOnClickListener(new TextScaleClickListener());
		imageview6.setOnClickListener(new TextScaleImageClickListener());
	}
	
	private void initializeLogic() {
		
		srch.add("Google");
		srch.add("Yahoo");
		srch.add("Bing");
		srch.add("DuckDuckGo");
		
			// Only a stored "off" unchecks the box; any other value, including an absent key,
			// leaves it checked with the check2 drawable, and the two blocks below follow the same
			// rule.
			if (this.settingsPrefs.getString("JS1", "").equals("off")) {
						
			checkbox1.setChecked(false);
			checkbox1.setButtonDrawable(R.drawable.check1);
			
			}
			else {
				
			checkbox1.setChecked(true);
			checkbox1.setButtonDrawable(R.drawable.check2);
			
			}
				if (this.settingsPrefs.getString("cookies", "").equals("off")) {
						
			checkbox2.setChecked(false);
			checkbox2.setButtonDrawable(R.drawable.check1);
			
			}
			else {
				
			checkbox2.setChecked(true);
			checkbox2.setButtonDrawable(R.drawable.check2);
			
			}
				if (this.settingsPrefs.getString("noimage1", "").equals("off")) {
					
					checkbox4.setChecked(false);
					checkbox4.setButtonDrawable(R.drawable.check1);
					
					}
					else {
						
					checkbox4.setChecked(true);
					checkbox4.setButtonDrawable(R.drawable.check2);
					
					}
					// All three sections start collapsed; _preferences, _nightmod and _textscaling
					// pick open or close from the "settings1".."settings3" flags, not from the
					// current visibility.
					prefer.setVisibility(View.GONE);
					nightmode.setVisibility(View.GONE);
					textscale.setVisibility(View.GONE);
					
					gonder1 = "1";
		gonder2 = "2";
		
		// Every value NightModeSeekListener writes ("0.09" or "0." plus the progress) contains
		// "0", so this restores the slider once it has ever moved, using the raw progress stored
		// next to it in "prgrsposition".
		if (this.settingsPrefs.getString("nightmode", "").contains("0")) {
			
			seekbar1.setProgress((int)Double.parseDouble(this.settingsPrefs.getString("prgrsposition", "")));
			
		}
		// "textsize" is stored as progress plus 50, so 50 is subtracted here: a stored "120" puts
		// the bar at 70. Every stored value is at least two characters long, since the smallest
		// one is "50".
		if (this.settingsPrefs.getString("textsize", "").length() > 1) {
			
			seekbar2.setProgress((int)Double.parseDouble(this.settingsPrefs.getString("textsize", ""))-50);
			
		}
		// The dark palette applies only when "nighty" is exactly "on". This screen never writes
		// that key, and the three toggle methods test the same flag to choose grey or black
		// arrows.
		if (this.settingsPrefs.getString("nighty", "").equals("on")) {
		
		vscroll1.setBackgroundColor(Color.BLACK);
		imageview2.setImageResource(R.drawable.ic_brightness_3_grey);
		imageview3.setImageResource(R.drawable.ic_brightness_5_grey);
		spnengine.setBackgroundColor(0xFF616161);
		lnrengine.setBackgroundColor(0xFF424242);
		txtengine.setTextColor(0xFFBDBDBD);
		credits.setTextColor(0xFFBDBDBD);
		credits.setBackgroundColor(0xFF424242);
		textview7.setTextColor(0xFFBDBDBD);
		textview3.setTextColor(0xFFBDBDBD);
		textview4.setTextColor(0xFFBDBDBD);
		textview6.setTextColor(0xFFBDBDBD);
		textview12.setTextColor(0xFFBDBDBD);
		textview8.setTextColor(0xFFBDBDBD);
		textsize.setTextColor(0xFFBDBDBD);
		imageview1.setImageResource(R.drawable.ic_expand_more_grey);
		imageview4.setImageResource(R.drawable.ic_expand_more_grey);
		imageview6.setImageResource(R.drawable.ic_expand_more_grey);
		textview3.setBackgroundColor(0xFF424242);
		textview4.setBackgroundColor(0xFF424242);
		textview6.setBackgroundColor(0xFF424242);
		checkbox1.setBackgroundColor(0xFF424242);
		checkbox2.setBackgroundColor(0xFF424242);
		checkbox4.setBackgroundColor(0xFF424242);
		
		}
		// These resets follow the hiding of all three sections above, so the first tap on any
		// header opens it. A flag left "on" from an earlier visit would instead send that tap down
		// the close branch and leave the section hidden.
		settingsPrefs.edit().putString("settings1", "off").commit();
		settingsPrefs.edit().putString("settings2", "off").commit();
		settingsPrefs.edit().putString("settings3", "off").commit();
	}
	
	@Override 
		public void onStart() { 
		super.onStart(); 
		// The adapter is replaced on every start, so the stored selection has to be applied again
		// afterwards each time.
		spnengine.setAdapter(new ArrayAdapter
		<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, srch));
		
		// "srch2" turns "on" after the first selection and "srch1" holds the index as text, so a
		// stored "3" selects the fourth entry.
		if (this.settingsPrefs.getString("srch2", "").equals("on")) {
			
			spnengine.setSelection((int)Double.parseDouble(this.settingsPrefs.getString("srch1", "")));
			
		}((ArrayAdapter
		<String>)spnengine.getAdapter()).notifyDataSetChanged();}
	
	/**
	 * The stored "settings1" flag, not the view, decides the action: "off" shows the section and
	 * stores "on", and any other value hides it and stores "off". The arrow becomes "less" when
	 * open and "more" when closed, in grey when "nighty" is "on" and in black otherwise.
	 */
	private void _preferences() {
		
		if (this.settingsPrefs.getString("settings1", "").equals("off")) {
							
			settingsPrefs.edit().putString("settings1", "on").commit();
			prefer.setVisibility(View.VISIBLE);
			
					if (this.settingsPrefs.getString("nighty", "").equals("on")) {
						
			imageview1.setImageResource(R.drawable.ic_expand_less_grey);
			
					}
					else {
						
			imageview1.setImageResource(R.drawable.ic_expand_less_black);
			
					}
					
		}
		else {
									
			prefer.setVisibility(View.GONE);
			
			if (this.settingsPrefs.getString("nighty", "").equals("on")) {
						
			imageview1.setImageResource(R.drawable.ic_expand_more_grey);
			
					}
					else {
						
			imageview1.setImageResource(R.drawable.ic_expand_more_black);
			
					}
					
					settingsPrefs.edit().putString("settings1", "off").commit();
			
		}
					
	}
	
	
	/**
	 * Same toggle pattern as _preferences, driven by "settings2".
	 */
	private void _nightmod() {
		
		if (this.settingsPrefs.getString("settings2", "").equals("off")) {
							
			nightmode.setVisibility(View.VISIBLE);
			
			if (this.settingsPrefs.getString("nighty", "").equals("on")) {
						
			imageview4.setImageResource(R.drawable.ic_expand_less_grey);
			
					}
					else {
						
			imageview4.setImageResource(R.drawable.ic_expand_less_black);
			
					}
					// The flag is saved after the section is shown, unlike _preferences, which
					// saves first; the order makes no difference to the result.
					settingsPrefs.edit().putString("settings2", "on").commit();
		}
			else {
				
			nightmode.setVisibility(View.GONE);
			
					if (this.settingsPrefs.getString("nighty", "").equals("on")) {
						
			imageview4.setImageResource(R.drawable.ic_expand_more_grey);
			
					}
					else {
						
			imageview4.setImageResource(R.drawable.ic_expand_more_black);
			
					}
					settingsPrefs.edit().putString("settings2", "off").commit();
					
		}
			  
	}
	
	
	/**
	 * Same toggle pattern as _preferences, driven by "settings3".
	 */
	private void _textscaling() {
		
		if (this.settingsPrefs.getString("settings3", "").equals("off")) {
							
			textscale.setVisibility(View.VISIBLE);
			
			if (this.settingsPrefs.getString("nighty", "").equals("on")) {
						
			imageview6.setImageResource(R.drawable.ic_expand_less_grey);
			
					}
					else {
						
			imageview6.setImageResource(R.drawable.ic_expand_less_black);
			
					}
					// Together with the "off" written in the else branch, this keeps "settings3"
					// in step with the visibility for as long as the screen stays open.
					settingsPrefs.edit().putString("settings3", "on").commit();
		}
			else {
				
			textscale.setVisibility(View.GONE);
			imageview6.setImageResource(R.drawable.ic_expand_more_black);
			
					if (this.settingsPrefs.getString("nighty", "").equals("on")) {
						
			imageview6.setImageResource(R.drawable.ic_expand_more_grey);
			
					}
					else {
						
			imageview6.setImageResource(R.drawable.ic_expand_more_black);
			
					}
					settingsPrefs.edit().putString("settings3", "off").commit();
					
					
		}
			  
	}
	
	
	/**
	 * Walks the sparse array of checked states and keeps only the keys whose value is true, so a
	 * position that was checked and then unchecked is dropped. Positions come back as Doubles in
	 * ascending order, and the list is empty when nothing is checked.
	 */
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView list) {
			    ArrayList<Double> result = new ArrayList<Double>();
			    
			    SparseBooleanArray checkedItems = list.getCheckedItemPositions();
			    for (int i = 0; i < checkedItems.size(); i++) {
				  if (checkedItems.valueAt(i)) {
					    double item = checkedItems.keyAt(i);
					    result.add(new Double(item));
					  }
					}
					return result;
				}
				
				
	class SearchEngineSelectListener implements AdapterView.OnItemSelectedListener {

			        @Override
			        public void onItemSelected(AdapterView<?> parent, View v, int idx, long id) {
							setTitle("Settings");
							// Each known position 0 to 3 stores its URL prefix under "srch". Any
							// other index would leave "srch" unchanged while "srch1" and "srch2"
							// are still written below.
							if (idx == 0) {
								
							settingsPrefs.edit().putString("srch", "https://www.google.com/search?ie=UTF-8&source=android-browser&q=").commit();	
							}
							if (idx == 1) {
								
							settingsPrefs.edit().putString("srch", "https://search.yahoo.com/search?q=").commit();	
							}
							if (idx == 2) {
								
							settingsPrefs.edit().putString("srch", "http://www.bing.com/search?q=").commit();	
							}
							if (idx == 3) {
								
							settingsPrefs.edit().putString("srch", "https://duckduckgo.com/?q=").commit();	
							}
							// onStart reads these two back to reselect the engine: the index as
							// text and a marker showing that a choice has been made.
							settingsPrefs.edit().putString("srch1", String.valueOf(idx)).commit();
							settingsPrefs.edit().putString("srch2", "on").commit();
						}

			        @Override
			        public void onNothingSelected(AdapterView<?> parent) {

			        }
			    }  
	
	class JsCheckedListener implements CompoundButton.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(CompoundButton _param1, boolean _param2) {
			
			
			// The listener reads the box itself rather than the callback argument, and both hold
			// the same state. check2 marks on and check1 marks off, matching the drawables
			// initializeLogic chooses.
			if (checkbox1.isChecked()) {
				
			settingsPrefs.edit().putString("JS1", "on").commit();
			checkbox1.setButtonDrawable(R.drawable.check2);
			
			}
				else {
					
			settingsPrefs.edit().putString("JS1", "off").commit();
			checkbox1.setButtonDrawable(R.drawable.check1);
			
			}
				
			
		}
		
	}
	
	class CookieCheckedListener implements CompoundButton.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(CompoundButton _param1, boolean _param2) {
			
			
			// Same pattern as JsCheckedListener, stored under "cookies".
			if (checkbox2.isChecked()) {
				
			settingsPrefs.edit().putString("cookies", "on").commit();
			checkbox2.setButtonDrawable(R.drawable.check2);
			
			}
				else {
					
			settingsPrefs.edit().putString("cookies", "off").commit();
			checkbox2.setButtonDrawable(R.drawable.check1);
			
			}
				
			
		}
		
	}
	
	class ImageCheckedListener implements CompoundButton.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(CompoundButton _param1, boolean _param2) {
			
			
			// Same pattern again, stored under "noimage1", which initializeLogic reads back.
			if (checkbox4.isChecked()) {
				
			settingsPrefs.edit().putString("noimage1", "on").commit();
			checkbox4.setButtonDrawable(R.drawable.check2);
			
			}
				else {
					
			settingsPrefs.edit().putString("noimage1", "off").commit();
			checkbox4.setButtonDrawable(R.drawable.check1);
			
			}
				
			
		}
		
	}
	
	class PreferencesClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			
			_preferences();
			
		}
		
	}
	
	class NightModeSeekListener implements SeekBar.OnSeekBarChangeListener {
		
		@Override
		public void onProgressChanged(SeekBar _param1, int _progressValue, boolean _param3) {
			
			settingsPrefs.edit().putString("", "").commit();
			// The raw progress is kept so that initializeLogic can put the bar back in place,
			// while "nightmode" gets a decimal string built from it below.
			settingsPrefs.edit().putString("prgrsposition", String.valueOf(_progressValue)).commit();
			
			// Stored as a "0.xx" fraction; single-digit progress is clamped to 0.09
			if (String.valueOf(_progressValue).length() == 1) {
				
				settingsPrefs.edit().putString("nightmode", "0.09").commit();
				
				}
				else {
					
				// For example, progress 45 becomes "0.45". The leading "0" is what the contains
				// check in initializeLogic looks for when deciding whether to restore the bar.
				settingsPrefs.edit().putString("nightmode", "0.".concat(String.valueOf(_progressValue))).commit();
				
			}
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar _param1) {
			
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar _param1) {
			
		}
		
	}
	
	class NightModeClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			
			_nightmod();
			
		}
		
	}
	
	class PreferencesTextClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			
			_preferences();
			
		}
		
	}
	
	class NightModeTextClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			
			_nightmod();
			
		}
		
	}
	
	class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
		
		@Override
		public void onProgressChanged(SeekBar _param1, int _progressValue, boolean _param3) {
			
			// The 50 offset maps the bar's 0 to 50%, so progress 70 stores "120" and shows "120%",
			// and initializeLogic subtracts the same offset when restoring.
			settingsPrefs.edit().putString("textsize", String.valueOf(_progressValue+50)).commit();
			textsize.setText(String.valueOf(_progressValue+50).concat("%"));
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar _param1) {
			
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar _param1) {
			
		}
		
	}
	
	class TextScaleClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			
			_textscaling();
			
		}
		
	}
	
	/**
	 * The icon counterpart of TextScaleClickListener: both call _textscaling, so either one flips
	 * the same stored "settings3" flag.
	 */
	class TextScaleImageClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View _view) {
			
			_textscaling();
			
		}
		
	}
}
