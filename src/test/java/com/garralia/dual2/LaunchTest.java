/*
 * Robolectric tests that start the app the way a launcher does and check the first-run language
 * choice. The first test resolves the MAIN/LAUNCHER intent against the app's manifest, builds
 * whichever activity answers it, and checks that both panes, both WebViews and the language list
 * are shown. The second test picks a language, follows the restart intent the activity fires, and
 * checks that the relaunched screen uses the Spanish strings and asks nothing.
 */
package com.garralia.dual2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as Android does: the launcher intent, resolved from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherStartsBothPanesAndAsksForLanguage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// resolveActivity returns null when no activity in this package declares the launcher
		// filter, so the assert below reports that instead of a NullPointerException.
		ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
		assertNotNull("no launcher activity in the manifest", info);
		launch.setClassName(context, info.activityInfo.name);
		// The class is loaded by name so the test follows whatever activity the manifest declares.
		// setup runs create, start and resume, which is when the language dialog appears.
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

		View pane1 = activity.findViewById(R.id.linear1);
		View pane2 = activity.findViewById(R.id.linear4);
		assertEquals(View.VISIBLE, pane1.getVisibility());
		assertEquals(View.VISIBLE, pane2.getVisibility());
		assertNotNull(activity.findViewById(R.id.webview1));
		assertNotNull(activity.findViewById(R.id.webview2));

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListAdapter languages = dialog.getListView().getAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < languages.getCount(); i++) {
			// A separator is added after every item but the last, so six items give exactly the
			// expected string.
			shown.append(languages.getItem(i)).append(i < languages.getCount() - 1 ? ", " : "");
		}
		assertEquals("English, Español, Français, Português, Русский, Türkçe", shown.toString());
		System.out.println("Started " + info.activityInfo.name + ": pane 1 and pane 2 shown; language dialog: " + shown);
	}

	@Test
	public void pickedLanguageIsSavedAndTheAppComesBackInIt() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 1 is the second language in the list checked above, Español, which is why "es"
		// is the code expected below.
		dialog.getListView().performItemClick(null, 1, 1);
		// The activity's reaction to the pick is posted to the main looper, so it must run before
		// finishing and the saved language are checked.
		MainActivityTest.idle();
		assertTrue(first.isFinishing());
		assertEquals("es", RuntimeEnvironment.getApplication().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).getString("Language", ""));
		Intent again = shadowOf(first).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());

		// Clears the recorded dialog so the null check at the end sees only dialogs opened by the
		// second activity.
		ShadowDialog.reset();
		MainActivity second = Robolectric.buildActivity(MainActivity.class, again).setup().get();
		assertEquals("Ajustes", ((TextView) second.findViewById(R.id.sttngs1)).getText().toString());
		assertEquals("Modo nocturno", ((TextView) second.findViewById(R.id.nighttxt2)).getText().toString());
		assertEquals("¿Quieres salir?", second.getString(R.string.dlgexit));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
