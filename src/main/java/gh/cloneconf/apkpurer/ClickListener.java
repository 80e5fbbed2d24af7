/*
 * Turns a tap on a crash-screen button into an intent, chosen by the action number fixed at
 * construction, and reads the crash text from the activity's message field only when the tap
 * happens.
 */
package gh.cloneconf.apkpurer;

import android.content.Intent;
import android.view.View;

/**
 * The crash screen's buttons: action 0 sends the crash text to another app, 1 restarts the app.
 */
public final class ClickListener implements View.OnClickListener {
	private final CrashActivity activity;
	private final int action;

	public ClickListener(CrashActivity activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onClick(View view) {
		// Any value other than 0 takes the restart branch, not only 1.
		if (action == 0) {
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, activity.message);
			activity.startActivity(Intent.createChooser(send, null));
		} else {
			activity.startActivity(new Intent(activity, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			activity.finish();
		}
	}
}
