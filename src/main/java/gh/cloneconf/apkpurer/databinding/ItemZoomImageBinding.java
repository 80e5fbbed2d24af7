/*
 * Wraps the views of the item_zoom_image layout: a RelativeLayout root holding a circular progress
 * indicator, a thumbnail ImageView and a ZoomageView. Each inflate overload builds the view tree
 * and may add it to a parent. It then passes the root to bind, which finds each required child by
 * ID and returns a holder exposing them as final fields.
 */
package gh.cloneconf.apkpurer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.jsibbold.zoomage.ZoomageView;

import gh.cloneconf.apkpurer.R;

public final class ItemZoomImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircularProgressIndicator cProgress;

  @NonNull
  public final ImageView thumbIv;

  @NonNull
  public final ZoomageView zoomView;

  private ItemZoomImageBinding(@NonNull RelativeLayout rootView,
      @NonNull CircularProgressIndicator cProgress, @NonNull ImageView thumbIv,
      @NonNull ZoomageView zoomView) {
    this.rootView = rootView;
    this.cProgress = cProgress;
    this.thumbIv = thumbIv;
    this.zoomView = zoomView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemZoomImageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout params that depend on a parent are not resolved and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemZoomImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the parent only supplies layout params; attaching is done
    // below, and a null parent with attachToParent true throws on addView.
    View root = inflater.inflate(R.layout.item_zoom_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemZoomImageBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID before its lookup, so a break leaves id holding the first child that
    // was not found, which names it in the exception below.
    missingId: {
      id = R.id.cProgress;
      CircularProgressIndicator cProgress = ViewBindings.findChildViewById(rootView, id);
      if (cProgress == null) {
        break missingId;
      }

      id = R.id.thumbIv;
      ImageView thumbIv = ViewBindings.findChildViewById(rootView, id);
      if (thumbIv == null) {
        break missingId;
      }

      id = R.id.zoomView;
      ZoomageView zoomView = ViewBindings.findChildViewById(rootView, id);
      if (zoomView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other view type throws
      // ClassCastException.
      return new ItemZoomImageBinding((RelativeLayout) rootView, cProgress, thumbIv, zoomView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
