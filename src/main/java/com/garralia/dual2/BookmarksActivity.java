/*
 * Shows the saved bookmarks and lets the user add, open, copy, filter and delete them. Bookmarks
 * are kept in urlPrefs under numbered keys: "0", "1", ... hold URLs and "n0", "n1", ... hold
 * names, and the first empty URL key ends the list. initializeLogic and the search watcher load
 * these into the parallel map and url lists that the adapter draws. entryCount tracks how many are
 * stored, so a save appends and a delete shifts later entries down. While a filter is active,
 * "ax"+row keys in settingsPrefs map each visible row back to its stored slot, and "axtar" records
 * whether that mapping applies.
 */
package com.garralia.dual2;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BookmarksActivity extends Activity {
	
	/**
	 * The counters are doubles, but each is cast to long before it becomes a key, so slot 3 is
	 * written as "3" and not "3.0". After a load or a search, entryCount equals the number of
	 * stored bookmarks, which is also the next free slot.
	 */
	private double entryCount = 0;
	/**
	 * A long press sets these and the delete confirmation uses them: deletePosition is the stored
	 * slot being removed, and remainingCount is the number of shifts needed to close the gap.
	 */
	private double remainingCount = 0;
	private double deletePosition = 0;
	/**
	 * Number of rows the current filter has matched so far; it is also the next "ax" index to
	 * write.
	 */
	private double matchCount = 0;
	
	/**
	 * Parallel to url: row i of map holds the name under "z" and row i of url holds the address
	 * under "t", and the adapter reads both lists by the same position.
	 */
	private ArrayList<HashMap<String, String>> map = new ArrayList<>();
	private ArrayList<HashMap<String, String>> url = new ArrayList<>();
	
	/**
	 * A single timer serves every copy click, and its tasks run off the UI thread.
	 */
	private Timer _timer = new Timer();
	private TimerTask refresh;
	
	private LinearLayout linear2;
	private LinearLayout linear4;
	private LinearLayout linear3;
	private LinearLayout linear5;
	private ListView listview1;
	private TextView textview9;
	private TextView textview10;
	private TextView textview8;
	private EditText edittext1;
	private EditText edittext2;
	private Button button1;
	private EditText searchfav;
	
	private SharedPreferences bookmarkPrefs;
	private SharedPreferences urlPrefs;
	private SharedPreferences settingsPrefs;
	private AlertDialog.Builder deletefav;
	private Intent intent = new Intent();
	private SharedPreferences axtar;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.bookmarks);
		initialize();
		initializeLogic();
	}
	
	private void initialize() {
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		linear4 = (LinearLayout) findViewById(R.id.linear4);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		linear5 = (LinearLayout) findViewById(R.id.linear5);
		listview1 = (ListView) findViewById(R.id.listview1);
		textview9 = (TextView) findViewById(R.id.textview9);
		textview10 = (TextView) findViewById(R.id.textview10);
		textview8 = (TextView) findViewById(R.id.textview8);
		edittext1 = (EditText) findViewById(R.id.edittext1);
		edittext2 = (EditText) findViewById(R.id.edittext2);
		button1 = (Button) findViewById(R.id.button1);
		searchfav = (EditText) findViewById(R.id.searchfav);
		// Key "a" of bookmarkPrefs carries a pending URL, urlPrefs holds the numbered bookmarks,
		// and settingsPrefs holds display and filter flags.
		bookmarkPrefs = getSharedPreferences("b", Activity.MODE_PRIVATE);
		urlPrefs = getSharedPreferences("urls", Activity.MODE_PRIVATE);
		settingsPrefs = getSharedPreferences("xeber", Activity.MODE_PRIVATE);
		deletefav = new AlertDialog.Builder(this);
		axtar = getSharedPreferences("axtar", Activity.MODE_PRIVATE);
		
		button1.setOnClickListener(new SaveClickListener());
		
		listview1.setOnItemClickListener(new BookmarkClickListener());
		
		listview1.setOnItemLongClickListener(new BookmarkLongClickListener());
		
		textview10.setOnClickListener(new HistoryButtonListener());
		
		searchfav.addTextChangedListener(new SearchTextWatcher());
	}
	
	private void initializeLogic() {
		map.clear();
		url.clear();
		entryCount = 0;
		// Fills the address box only when a pending URL is stored.
		if (!bookmarkPrefs.getString("a", "").equals("")) {
			edittext2.setText(bookmarkPrefs.getString("a", ""));
		}
		// Reads slots in order until the first empty URL. A name whose URL is empty therefore ends
		// the list, so storage has to stay contiguous.
		while (!urlPrefs.getString(String.valueOf((long)(entryCount)), "").equals("")) {
			{
				HashMap<String, String> _item = new HashMap<>();
				_item.put("z", urlPrefs.getString("n".concat(String.valueOf((long)(entryCount))), ""));
				map.add(_item);
			}
			{
				HashMap<String, String> _item = new HashMap<>();
				_item.put("t", urlPrefs.getString(String.valueOf((long)(entryCount)), ""));
				url.add(_item);
			}
			entryCount++;
		}
		// The adapter wraps map itself, so later changes to map appear after notifyDataSetChanged
		// without building a new adapter.
		listview1.setAdapter(new Listview1Adapter(map));
		((BaseAdapter) listview1.getAdapter()).notifyDataSetChanged();
		// With no pending URL, linear3 is hidden.
		if (edittext2.getText().toString().equals("")) {
			linear3.setVisibility(View.GONE);
		}
		edittext1.setText(settingsPrefs.getString("urlname", ""));
		// When "nighty" is "on", the views get black or dark grey backgrounds and light text.
		if (settingsPrefs.getString("nighty", "").equals("on")) {
			listview1.setBackgroundColor(Color.BLACK);
			linear3.setBackgroundColor(Color.BLACK);
			textview9.setBackgroundColor(Color.BLACK);
			edittext1.setBackgroundColor(0xff424242);
			edittext2.setBackgroundColor(0xff424242);
			textview8.setBackgroundColor(Color.BLACK);
			textview10.setBackgroundColor(0xff757575);
			linear2.setBackgroundColor(0xff757575);
			edittext2.setTextColor(0xffe0e0e0);
			edittext1.setTextColor(0xffe0e0e0);
			textview8.setTextColor(0xffe0e0e0);
			textview9.setTextColor(0xffe0e0e0);
			button1.setTextColor(0xffe0e0e0);
			linear5.setBackgroundColor(Color.BLACK);
			searchfav.setBackgroundColor(0xff424242);
			searchfav.setTextColor(0xffe0e0e0);
		}
		// The list starts unfiltered, so row positions are stored slots.
		settingsPrefs.edit().putString("axtar", "off").commit();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Scrolls to the last row, which is the most recently added bookmark.
		listview1.setSelection(listview1.getAdapter().getCount() - 1);
		deletefav.setMessage(getString(R.string.dlgBM));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the timer thread that resets the copy icons.
		_timer.cancel();
	}
	
	private void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Collects the positions whose checked flag is true, as doubles, in the ascending key order of
	 * the SparseBooleanArray. A position stored with false is skipped.
	 */
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	class SaveClickListener implements View.OnClickListener {
		private final BookmarksActivity activity = BookmarksActivity.this;
		
		@Override
		public void onClick(View v) {
			// Writes the URL and name into the slot at entryCount: with 3 stored, they go to "3"
			// and "n3". commit writes synchronously before the next line reads the value back.
			activity.urlPrefs.edit().putString(String.valueOf((long)(activity.entryCount)), activity.edittext2.getText().toString()).commit();
			activity.urlPrefs.edit().putString("n".concat(String.valueOf((long)(activity.entryCount))), activity.edittext1.getText().toString()).commit();
			{
				HashMap<String, String> _item = new HashMap<>();
				// Each row is read back from storage rather than from the text fields, so the list
				// shows exactly what was stored.
				_item.put("z", activity.urlPrefs.getString("n".concat(String.valueOf((long)(activity.entryCount))), ""));
				activity.map.add(_item);
			}
			{
				HashMap<String, String> _item = new HashMap<>();
				_item.put("t", activity.urlPrefs.getString(String.valueOf((long)(activity.entryCount)), ""));
				activity.url.add(_item);
			}
			// The next save in this visit takes the slot after this one.
			activity.entryCount++;
			// Clears the pending URL so it is not offered again.
			activity.bookmarkPrefs.edit().putString("a", "").commit();
			((BaseAdapter) activity.listview1.getAdapter()).notifyDataSetChanged();
			activity.showMessage(activity.getString(R.string.saved));
			activity.listview1.setSelection(activity.listview1.getAdapter().getCount() - 1);
		}
	}
	
	class BookmarkClickListener implements AdapterView.OnItemClickListener {
		private final BookmarksActivity activity = BookmarksActivity.this;
		
		@Override
		public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
			// Sets the flag and stores the tapped address as the pending URL, then closes the
			// screen. The position indexes url, which in filtered mode holds only matching rows,
			// so it always gives the visible row's address.
			activity.settingsPrefs.edit().putString("loadthis", "true").commit();
			activity.bookmarkPrefs.edit().putString("a", activity.url.get(_position).get("t")).commit();
			activity.finish();
		}
	}
	
	class BookmarkLongClickListener implements AdapterView.OnItemLongClickListener {
		private final BookmarksActivity activity = BookmarksActivity.this;
		
		@Override
		public boolean onItemLongClick(AdapterView<?> _parent, final View _view, final int _position, long _id) {
			// Unfiltered, the row position is the stored slot. Filtered, the slot is read from
			// "ax"+position: row 1 with ax1 = "2" targets slot 2.
			if (activity.settingsPrefs.getString("axtar", "").equals("off")) {
				activity.deletefav.setTitle(activity.urlPrefs.getString("n".concat(String.valueOf((long)(_position))), ""));
				// Example: with 5 stored, deleting slot 1 gives remainingCount 4.
				activity.remainingCount = activity.entryCount - _position;
				activity.deletePosition = _position;
			} else {
				activity.deletefav.setTitle(activity.urlPrefs.getString("n".concat(String.valueOf((long)(Double.parseDouble(activity.settingsPrefs.getString("ax".concat(String.valueOf((long)(_position))), ""))))), ""));
				activity.remainingCount = activity.entryCount - Double.parseDouble(activity.settingsPrefs.getString("ax".concat(String.valueOf((long)(_position))), ""));
				activity.deletePosition = Double.parseDouble(activity.settingsPrefs.getString("ax".concat(String.valueOf((long)(_position))), ""));
			}
			// The builder is shared, so each press replaces its buttons. The listener keeps the
			// row position, while the slot comes from deletePosition.
			activity.deletefav.setPositiveButton(activity.getString(R.string.yes), new DeleteConfirmListener(_position));
			activity.deletefav.setNegativeButton(activity.getString(R.string.no), null);
			activity.deletefav.create().show();
			return true;
		}
		
		/**
		 * Removes the visible row from both lists, then shifts the stored entries after the
		 * deleted slot down by one.
		 */
		class DeleteConfirmListener implements DialogInterface.OnClickListener {
			private final BookmarkLongClickListener longClickListener = BookmarkLongClickListener.this;
			private final int position;
			
			DeleteConfirmListener(int pos) {
				this.position = pos;
			}
			
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				// Removes by row position, which in filtered mode can differ from the stored slot.
				longClickListener.activity.map.remove(position);
				longClickListener.activity.url.remove(position);
				// Each pass copies slot deletePosition+1 into deletePosition. Example: with 3
				// stored, deleting slot 1 runs twice: slot 1 takes slot 2, then slot 2 takes slot
				// 3, which is empty. Slot 2 becomes "", so the list ends after 2 entries.
				for(int _repeat = 0; _repeat < (int)(longClickListener.activity.remainingCount); _repeat++) {
					longClickListener.activity.urlPrefs.edit().putString(String.valueOf((long)(longClickListener.activity.deletePosition)), longClickListener.activity.urlPrefs.getString(String.valueOf((long)(longClickListener.activity.deletePosition + 1)), "")).commit();
					longClickListener.activity.urlPrefs.edit().putString("n".concat(String.valueOf((long)(longClickListener.activity.deletePosition))), longClickListener.activity.urlPrefs.getString("n".concat(String.valueOf((long)(longClickListener.activity.deletePosition + 1))), "")).commit();
					longClickListener.activity.deletePosition++;
				}
				// One entry fewer is stored, so the next save fills the freed last slot, and a
				// filtered list is built again so its rows map to the shifted stored places.
				longClickListener.activity.entryCount--;
				if (longClickListener.activity.settingsPrefs.getString("axtar", "").equals("on")) {
					longClickListener.activity.searchfav.setText(longClickListener.activity.searchfav.getText().toString());
				}
				((BaseAdapter) longClickListener.activity.listview1.getAdapter()).notifyDataSetChanged();
			}
		}
	}
	
	class HistoryButtonListener implements View.OnClickListener {
		private final BookmarksActivity activity = BookmarksActivity.this;
		
		@Override
		public void onClick(View v) {
			// Opens the history screen and finishes this one, so this screen is not left open
			// behind it.
			activity.intent.setClass(activity.getApplicationContext(), HistoryActivity.class);
			activity.startActivity(activity.intent);
			activity.finish();
		}
	}
	
	class SearchTextWatcher implements TextWatcher {
		private final BookmarksActivity activity = BookmarksActivity.this;
		
		@Override
		public void onTextChanged(CharSequence _charSeq, int _start, int _before, int _Count) {
			// Every change rebuilds both lists from storage. entryCount walks all slots and ends
			// at the total stored count, not at the match count.
			activity.map.clear();
			activity.url.clear();
			activity.entryCount = 0;
			activity.matchCount = 0;
			while (!activity.urlPrefs.getString(String.valueOf((long)(activity.entryCount)), "").equals("")) {
				// Case-insensitive substring match on the name, and an empty search matches every
				// name. Example: with names "Alpha", "beta" and "Alps" and the search "al", rows 0
				// and 1 come from slots 0 and 2, with ax0 = "0" and ax1 = "2".
				if (activity.urlPrefs.getString("n".concat(String.valueOf((long)(activity.entryCount))), "").toLowerCase().contains(activity.searchfav.getText().toString().toLowerCase())) {
					// Records which stored slot the row at matchCount shows; the long-press and
					// copy handlers read it back.
					activity.settingsPrefs.edit().putString("ax".concat(String.valueOf((long)(activity.matchCount))), String.valueOf((long)(activity.entryCount))).commit();
					{
						HashMap<String, String> _item = new HashMap<>();
						_item.put("z", activity.urlPrefs.getString("n".concat(String.valueOf((long)(activity.entryCount))), ""));
						activity.map.add(_item);
					}
					{
						HashMap<String, String> _item = new HashMap<>();
						_item.put("t", activity.urlPrefs.getString(String.valueOf((long)(activity.entryCount)), ""));
						activity.url.add(_item);
					}
					activity.entryCount++;
					activity.matchCount++;
				} else {
					activity.entryCount++;
				}
			}
			// Builds a new adapter over the refilled map.
			activity.listview1.setAdapter(new Listview1Adapter(activity.map));
			((BaseAdapter) activity.listview1.getAdapter()).notifyDataSetChanged();
			// Hides linear3 as soon as the search text changes.
			activity.linear3.setVisibility(View.GONE);
			// Empty search text turns the filter off, so row positions count as stored slots
			// again.
			if (_charSeq.toString().equals("")) {
				activity.settingsPrefs.edit().putString("axtar", "off").commit();
			} else {
				activity.settingsPrefs.edit().putString("axtar", "on").commit();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence _charSeq, int _start, int _count, int _after) {}
		
		@Override
		public void afterTextChanged(Editable _text) {}
	}
	
	/**
	 * Draws one row per map entry. Names and addresses are read from activity.map and activity.url
	 * by position, while _data supplies the count and the items.
	 */
	public class Listview1Adapter extends BaseAdapter {
		private final BookmarksActivity activity = BookmarksActivity.this;
		ArrayList<HashMap<String, String>> _data;
		
		public Listview1Adapter(ArrayList<HashMap<String, String>> _arr) {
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
		public View getView(final int position, final View _v, ViewGroup _container) {
			LayoutInflater _inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			// Reuses a recycled row view when one is given and inflates only when none is.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.custom, null);
			}
			
			final ImageView imageview2 = (ImageView) _view.findViewById(R.id.imageview2);
			TextView textview_z = (TextView) _view.findViewById(R.id.textview_z);
			TextView textviewurl = (TextView) _view.findViewById(R.id.textviewurl);
			textview_z.setText(activity.map.get(position).get("z"));
			textviewurl.setText(activity.url.get(position).get("t"));
			// A new listener is attached on every bind, so a recycled row copies the position it
			// now shows.
			imageview2.setOnClickListener(new CopyClickListener(imageview2, position));
			// Text and icon colours follow "nighty" each time a row is bound.
			if (activity.settingsPrefs.getString("nighty", "").equals("on")) {
				textviewurl.setTextColor(0xffe0e0e0);
				textview_z.setTextColor(0xffe0e0e0);
				imageview2.setImageResource(R.drawable.ic_content_copy_white);
			} else {
				textviewurl.setTextColor(Color.BLACK);
				textview_z.setTextColor(Color.BLACK);
				imageview2.setImageResource(R.drawable.ic_content_copy_black);
			}
			
			return _view;
		}
		
		class CopyClickListener implements View.OnClickListener {
			private final Listview1Adapter adapter = Listview1Adapter.this;
			private final ImageView imageView;
			private final int position;
			
			CopyClickListener(ImageView imageView, int pos) {
				this.imageView = imageView;
				this.position = pos;
			}
			
			@Override
			public void onClick(View v) {
				// The grey icon gives feedback until the reset task swaps it back.
				this.imageView.setImageResource(R.drawable.ic_content_copy_grey);
				
				// Unfiltered, the position is the stored slot. Filtered, the slot is looked up
				// through "ax"+position, the same as for a long press.
				if (adapter.activity.settingsPrefs.getString("axtar", "").equals("off")) {
					ClipboardManager clipboard = (ClipboardManager) adapter.activity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("clipboard", adapter.activity.urlPrefs.getString(String.valueOf(position), ""));
					clipboard.setPrimaryClip(clip);
				} else {
					ClipboardManager clipboard = (ClipboardManager) adapter.activity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("clipboard", adapter.activity.urlPrefs.getString(String.valueOf((long) (Double.parseDouble(adapter.activity.settingsPrefs.getString("ax".concat(String.valueOf(position)), "")))), ""));
					clipboard.setPrimaryClip(clip);
				}
				// refresh holds the most recent task, which runs once after 35 ms.
				adapter.activity.refresh = new CopyResetTask(imageView);
				adapter.activity._timer.schedule(adapter.activity.refresh, 35);
				
				adapter.activity.showMessage(adapter.activity.getString(R.string.copied));
			}
			
			/**
			 * Runs on the timer thread, so it posts the icon change to the UI thread, where views
			 * must be changed.
			 */
			class CopyResetTask extends TimerTask {
				private final CopyClickListener copyClickListener = CopyClickListener.this;
				private final ImageView imageView;
				
				CopyResetTask(ImageView imageView) {
					this.imageView = imageView;
				}
				
				@Override
				public void run() {
					copyClickListener.adapter.activity.runOnUiThread(new ResetIconRunnable(imageView));
				}
				
				class ResetIconRunnable implements Runnable {
					private final CopyResetTask copyResetTask = CopyResetTask.this;
					private final ImageView imageView;
					
					ResetIconRunnable(ImageView imageView) {
						this.imageView = imageView;
					}
					
					@Override
					public void run() {
						// Restores the copy icon that matches the colours in effect when the task
						// runs, since "nighty" is read at that moment.
						if (copyResetTask.copyClickListener.adapter.activity.settingsPrefs.getString("nighty", "").equals("on")) {
							this.imageView.setImageResource(R.drawable.ic_content_copy_white);
						} else {
							this.imageView.setImageResource(R.drawable.ic_content_copy_black);
						}
					}
				}
			}
		}
	}
}
