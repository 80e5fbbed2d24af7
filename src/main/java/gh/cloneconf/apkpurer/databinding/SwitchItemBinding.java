/*
 * Wraps the root of the switch_item layout, which has no child views to bind, so the holder keeps
 * only the root RelativeLayout. The inflate overloads inflate the layout, optionally add it to a
 * parent, and pass it to bind.
 */
package gh.cloneconf.apkpurer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import gh.cloneconf.apkpurer.R;

public final class SwitchItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private SwitchItemBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.switch_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchItemBinding bind(@NonNull View rootView) {
    // bind does no child lookups, so this check is what rejects a null root, with the argument
    // name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than RelativeLayout throws ClassCastException here.
    return new SwitchItemBinding((RelativeLayout) rootView);
  }
}
