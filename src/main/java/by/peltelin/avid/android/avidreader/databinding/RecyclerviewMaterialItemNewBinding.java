/*
 * Binds the recyclerview_material_item_new layout, a FrameLayout root with one ImageView, to typed
 * fields. Its inflate and bind methods follow the same path as the other binding and throw a
 * NullPointerException when cardPhoto is missing.
 */
package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

public final class RecyclerviewMaterialItemNewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView cardPhoto;

  /**
   * Same object as rootView, since bind casts the root for it.
   */
  @NonNull
  public final FrameLayout cardView;

  private RecyclerviewMaterialItemNewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView cardPhoto, @NonNull FrameLayout cardView) {
    this.rootView = rootView;
    this.cardPhoto = cardPhoto;
    this.cardView = cardView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewMaterialItemNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewMaterialItemNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attached by hand only when asked. A true attachToParent with a null parent throws from
    // addView.
    View root = inflater.inflate(R.layout.recyclerview_material_item_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewMaterialItemNewBinding bind(@NonNull View rootView) {
    int id;
    // Only cardPhoto is looked up, so after a break id can only be its id. A root that is not a
    // FrameLayout fails the cast with ClassCastException instead.
    missingId: {
      id = R.id.cardPhoto;
      ImageView cardPhoto = ViewBindings.findChildViewById(rootView, id);
      if (cardPhoto == null) {
        break missingId;
      }

      FrameLayout cardView = (FrameLayout) rootView;

      return new RecyclerviewMaterialItemNewBinding((FrameLayout) rootView, cardPhoto, cardView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
