/*
 * Shows the browsing history kept in the "ha" preferences file as a list and passes a chosen entry
 * on through other preference files. onStart rebuilds historyList by reading keys "0", "1", ...
 * until the first empty value, and the adapter pairs each row with a date stored under "cal" plus
 * its position. Tapping a row stores that entry and a "loadthis" flag, then finishes. The clear
 * button asks for confirmation in a dialog, then removes the numbered keys and resets "h" to "0".
 * Night mode, read from the "xeber" file, recolours the views and each row.
 */
package com.garralia.dual2;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends Activity {
	
	/**
	 * Index of the next history key, held as a double but always cast to long before building a
	 * key, so index 2.0 becomes key "2" rather than "2.0".
	 */
	private double historyCount = 0;
	private ArrayList<HashMap<String, String>> historyList = new ArrayList<>();
	
	private Intent navigationIntent = new Intent();
	private Button button1;
	private LinearLayout linear1;
	private LinearLayout linear2;
	private LinearLayout linear3;
	private ListView listview2;
	private TextView textview1;
	private TextView textview2;
	private SharedPreferences historyPrefs;
	private SharedPreferences bookmarkPrefs;
	private AlertDialog.Builder historyDialog;
	private SharedPreferences settingsPrefs;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		initialize();
		initializeLogic();
	}
	
	private void initialize() {
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		textview1 = (TextView) findViewById(R.id.textview1);
		textview2 = (TextView) findViewById(R.id.textview2);
		listview2 = (ListView) findViewById(R.id.listview2);
		button1 = (Button) findViewById(R.id.button1);
		// All three preference files are opened once here and shared by the listeners and the
		// adapter below.
		historyPrefs = getSharedPreferences("ha", Activity.MODE_PRIVATE);
		bookmarkPrefs = getSharedPreferences("b", Activity.MODE_PRIVATE);
		settingsPrefs = getSharedPreferences("xeber", Activity.MODE_PRIVATE);
		historyDialog = new AlertDialog.Builder(this);
		
		listview2.setOnItemClickListener(new ItemClickListener());
		textview1.setOnClickListener(new OpenBookmarksListener());
		button1.setOnClickListener(new ClearHistoryListener());
	}
	
	private void initializeLogic() {
		// The empty default means night mode stays off when "nighty" was never saved.
		if (settingsPrefs.getString("nighty", "").equals("on")) {
			textview2.setBackgroundColor(Color.BLACK);
			linear3.setBackgroundColor(Color.BLACK);
			textview1.setBackgroundColor(0xFF757575);
			linear2.setBackgroundColor(0xFF757575);
			textview2.setTextColor(0xFFE0E0E0);
			button1.setTextColor(0xFFE0E0E0);
			listview2.setBackgroundColor(Color.BLACK);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs every time the screen becomes visible, so the list and counter are reset
		// first; otherwise rows would be added twice.
		historyCount = 0;
		historyList.clear();
		// Loading stops at the first missing or empty key: if "0", "1" and "2" hold entries and
		// "3" does not, three rows load and historyCount ends at 3. Keys after a gap are never
		// read.
		while (!historyPrefs.getString(String.valueOf((long)(historyCount)), "").equals("")) {
			HashMap<String, String> addition = new HashMap<>();
			addition.put("t", historyPrefs.getString(String.valueOf((long)(historyCount)), ""));
			historyList.add((int)historyCount, addition);
			
			historyCount++;
			// A new adapter wrapping the same list is set on each pass. When key "0" is empty the
			// loop never runs and no adapter is set, so the list shows nothing.
			listview2.setAdapter(new Listview2Adapter(historyList));
			
			((BaseAdapter)listview2.getAdapter()).notifyDataSetChanged();
			
		} if (historyCount > 3) {
			// With more than three rows the list jumps to its last row.
			listview2.setSelection(listview2.getAdapter().getCount()-1);
		}
		// The message is set here so that the dialog built by the clear button already has it.
		historyDialog.setMessage(getString(R.string.dlghstr));
	}
	
	// Listens to all clicks on the listview. When an item is clicked, it finds out which item was clicked depending on what the index is. FE: Item1 (index0) Item2 (index1) Item3 (index2)
	class ItemClickListener implements AdapterView.OnItemClickListener {
		
		private final HistoryActivity activity = HistoryActivity.this;
		
		/**
		 * The clicked position is used directly as the history key, because row i was loaded from
		 * key i. Both values are committed synchronously before finish, so the next screen to read
		 * "loadthis" and "a" sees them.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int thisItem, long index) {
			// flag that a history entry should be loaded
			activity.settingsPrefs.edit().putString("loadthis", "true").commit();
			// save the string link to a shared preferences tag so that it can be loaded on the webview
			activity.bookmarkPrefs.edit().putString("a", activity.historyPrefs.getString(String.valueOf(thisItem), "")).commit();
			// close the history activity
			activity.finish();
		}
	}
	
	class OpenBookmarksListener implements View.OnClickListener {
		
		private final HistoryActivity activity = HistoryActivity.this;
		
		@Override
		public void onClick(View view) {
			// One shared intent is reused. Finishing afterwards keeps this screen from staying
			// under the bookmarks screen.
			navigationIntent.setClass(activity.getApplicationContext(), BookmarksActivity.class);
			activity.startActivity(navigationIntent);
			activity.finish();
		}
	}
	
	class ClearHistoryListener implements View.OnClickListener {
		
		private final HistoryActivity activity = HistoryActivity.this;
		
		@Override
		public void onClick(View view) {
			// The builder is shared, so both buttons are set again on each click before a fresh
			// dialog is created.
			activity.historyDialog.setPositiveButton(activity.getString(R.string.yes), new ConfirmClearListener());
			activity.historyDialog.setNegativeButton(activity.getString(R.string.no), null);
			activity.historyDialog.create().show();
		}
		
		// Listens for a yes response to clearing history and if true, it removes all saved history urls
		class ConfirmClearListener implements DialogInterface.OnClickListener {
			
			private final ClearHistoryListener clearListener = ClearHistoryListener.this;
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// mark the history as deleted
				clearListener.activity.settingsPrefs.edit().putString("histore", "deleted").commit();
				// set the history state to "sil"
				clearListener.activity.settingsPrefs.edit().putString("history", "sil").commit();
				// clear the history list
				clearListener.activity.historyList.clear();
				clearListener.activity.historyCount = 0;
				
				// remove all saved history entries
				while (!clearListener.activity.historyPrefs.getString(String.valueOf((long)(clearListener.activity.historyCount)), "").equals("")) {
					clearListener.activity.historyPrefs.edit().remove(String.valueOf((long)(clearListener.activity.historyCount))).commit();
					clearListener.activity.historyCount++;
				}
				// The counter is reset again so it no longer holds the number of removed keys, and
				// the stored count too, so the main screen numbers new visits from "0".
				clearListener.activity.historyCount = 0;
				clearListener.activity.historyPrefs.edit().putString("h", "0").commit();
				// A new adapter over the now-empty list makes the rows disappear at once.
				clearListener.activity.listview2.setAdapter(clearListener.activity.new Listview2Adapter(clearListener.activity.historyList));
				((BaseAdapter)clearListener.activity.listview2.getAdapter()).notifyDataSetChanged();
			}
			
		}
		
	}
	
	/**
	 * Shows the text as a short toast.
	 */
	private void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Only positions whose checked flag is true are kept, as doubles. For example, {1: true, 4:
	 * false} gives [1.0].
	 */
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	/**
	 * getCount reads _data while getView reads activity.historyList. Every adapter created here is
	 * given historyList, so both refer to the same list.
	 */
	public class Listview2Adapter extends BaseAdapter {
		
		private final HistoryActivity activity = HistoryActivity.this;
		
		ArrayList<HashMap<String, String>> _data;
		
		public Listview2Adapter(ArrayList<HashMap<String, String>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, String> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			// A recycled row view is reused, and the layout is inflated only when none is passed
			// in.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.histor, null);
			}
			
			final TextView calendar = (TextView)_view.findViewById(R.id.calendar);
			final TextView histo = (TextView)_view.findViewById(R.id.histo);
			
			histo.setText(activity.historyList.get(_position).get("t"));
			// Each row gets the light text colour separately, because rows are created after
			// initializeLogic has run.
			if (activity.settingsPrefs.getString("nighty", "").equals("on")) {
				histo.setTextColor(0xFFE0E0E0);
			}
			// The date for row 2 is read from key "cal2" in the history file. If that key is
			// missing, the row shows an empty date.
			calendar.setText(historyPrefs.getString("cal".concat(String.valueOf((long)(_position))), ""));
			
			return _view;
		}
	}
}
