package adrt;

import android.content.Context;

/**
 * Stand-in for the AIDE IDE's debug bridge (adrt), which no package registry serves. The app calls
 * it at the top of each activity's onCreate to hand its log to the IDE; outside that IDE there is
 * nothing to hand it to, so this does nothing.
 */
public class ADRTLogCatReader {

	public static void onContext(Context context, String debuggerPackageName) {
	}
}
