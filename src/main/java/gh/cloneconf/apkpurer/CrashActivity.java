package gh.cloneconf.apkpurer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

import kotlin.jvm.internal.Intrinsics;

public final class CrashActivity extends Activity{
	public static final int defaultCode;
	public String message;
	static {
		defaultCode = 0;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		String str = getIntent().getStringExtra("msg");
		Intrinsics.checkNotNull(str);
		this.message = str;
		View localView = getLayoutInflater().inflate(R.layout.activity_crash, null, false);
		// Tracks the view being looked up so a missing one can be reported by name
		int id = R.id.msgTv;
		TextView msgTv = (TextView) ViewBindings.findChildViewById(localView, R.id.msgTv);
		if (msgTv != null) {
			// Each successful lookup advances id to the next view, so if a lookup fails, id still
			// names the view that was missing.
			id = R.id.restartBtn;
			Button restartBtn = (MaterialButton) ViewBindings.findChildViewById(localView, R.id.restartBtn);
			if (restartBtn != null) {
				id = R.id.sendBtn;
				Button sendBtn = (MaterialButton) ViewBindings.findChildViewById(localView, R.id.sendBtn);
				if (sendBtn != null) {
					setContentView((LinearLayout) localView);

					String currentMessage = this.message;
					if (currentMessage == null) {
						// message was set from a non-null extra above, so this branch only guards
						// against it being cleared before use.
						Intrinsics.throwUninitializedPropertyAccessException("msg");
						throw null;
					}

					msgTv.setText(currentMessage);
					// Both buttons share one listener class; the int tells it which action to
					// take: 0 for send, 1 for restart.
					sendBtn.setOnClickListener(new ClickListener(this, 0));
					restartBtn.setOnClickListener(new ClickListener(this, 1));
					return;
				}
			}
		}

		// Reached only when msgTv, restartBtn or sendBtn was not found; the exception names that
		// view's resource.
		String resourceName = localView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}
}
