package gh.cloneconf.apkpurer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import java.util.Objects;

public final class CrashActivity extends Activity{
	public static final int defaultCode = 0;
	public String message;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The crash text must arrive as the "msg" string extra; if it is absent, requireNonNull
		// throws a NullPointerException before any layout is inflated.
		this.message = Objects.requireNonNull(getIntent().getStringExtra("msg"));
		View localView = getLayoutInflater().inflate(R.layout.activity_crash, null, false);
		// Tracks the view being looked up so a missing one can be reported by name
		int id = R.id.msgTv;
		TextView msgTv = ViewBindings.findChildViewById(localView, R.id.msgTv);
		if (msgTv != null) {
			// id is advanced before each lookup, so when a lookup returns null the throw below
			// names exactly that view; a missing sendBtn, for example, reports sendBtn's resource
			// name.
			id = R.id.restartBtn;
			Button restartBtn = ViewBindings.findChildViewById(localView, R.id.restartBtn);
			if (restartBtn != null) {
				id = R.id.sendBtn;
				Button sendBtn = ViewBindings.findChildViewById(localView, R.id.sendBtn);
				if (sendBtn != null) {
					// The layout is shown only after all three views are found; otherwise control
					// falls through to the throw.
					setContentView(localView);
					msgTv.setText(message);
					// Each button gets its own ClickListener, told apart by the second argument: 0
					// for sendBtn and 1 for restartBtn.
					sendBtn.setOnClickListener(new ClickListener(this, 0));
					restartBtn.setOnClickListener(new ClickListener(this, 1));
					return;
				}
			}
		}

		String resourceName = localView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}
}
