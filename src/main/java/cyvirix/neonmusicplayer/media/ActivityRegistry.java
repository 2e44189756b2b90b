/*
 * Holds one process-wide list of activities that register themselves in onCreate, so a single
 * closeAll can finish every open screen and then end the process.
 */
package cyvirix.neonmusicplayer.media;

import android.app.Activity;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * The one registry of the app's open activities. The sleep timer, the notification's close button
 * and the rate dialog's exit finish them all through closeAll, which then ends the app's process,
 * so the next start runs the playback service's onCreate again and it builds a fresh player.
 */
public final class ActivityRegistry {
	private static final ActivityRegistry instance = new ActivityRegistry();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityRegistry getInstance() {
		return instance;
	}

	public final void addActivity(Activity activity) {
		activities.add(activity);
	}

	public final void closeAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is emptied before the kill. Where the process survives the call, as under
		// Robolectric in Host.reset, later registrations start from an empty list.
		activities.clear();
		Process.killProcess(Process.myPid());
	}
}
