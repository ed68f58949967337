/*
 * Binds the fragment_card_control layout: a ScrollView root with one LinearLayout, seven TextViews
 * and two plain Views typed only as View. Callers inflate through either inflate overload or pass
 * an existing tree to bind. Both paths end in the same all-or-nothing lookup, so a returned
 * binding never holds a null field. The binding keeps no other state and mirrors the tree it was
 * built from.
 */
package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

public final class FragmentCardControlBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout FirstFragment;

  @NonNull
  public final TextView biometryPin1;

  /**
   * Typed as plain View, so bind accepts any view class under this id, while callers get only View
   * methods without a cast.
   */
  @NonNull
  public final View biometryPin1Divider;

  @NonNull
  public final TextView biometryPin2;

  @NonNull
  public final View biometryPin2Divider;

  @NonNull
  public final TextView changePin1;

  @NonNull
  public final TextView changePin2;

  @NonNull
  public final TextView unblockPin1;

  @NonNull
  public final TextView unblockPin2;

  @NonNull
  public final TextView unlockPin1;

  private FragmentCardControlBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout FirstFragment, @NonNull TextView biometryPin1,
      @NonNull View biometryPin1Divider, @NonNull TextView biometryPin2,
      @NonNull View biometryPin2Divider, @NonNull TextView changePin1,
      @NonNull TextView changePin2, @NonNull TextView unblockPin1, @NonNull TextView unblockPin2,
      @NonNull TextView unlockPin1) {
    this.rootView = rootView;
    this.FirstFragment = FirstFragment;
    this.biometryPin1 = biometryPin1;
    this.biometryPin1Divider = biometryPin1Divider;
    this.biometryPin2 = biometryPin2;
    this.biometryPin2Divider = biometryPin2Divider;
    this.changePin1 = changePin1;
    this.changePin2 = changePin2;
    this.unblockPin1 = unblockPin1;
    this.unblockPin2 = unblockPin2;
    this.unlockPin1 = unlockPin1;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCardControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCardControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps its layout params. The separate addView
    // attaches only when asked, and attachToParent set to true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_card_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCardControlBinding bind(@NonNull View rootView) {
    int id;
    // Ten lookups run in field order. The first null breaks out of the block with id still set to
    // that view's id, so for a layout lacking both changePin2 and unlockPin1, only changePin2 is
    // reported.
    missingId: {
      id = R.id.FirstFragment;
      LinearLayout FirstFragment = ViewBindings.findChildViewById(rootView, id);
      if (FirstFragment == null) {
        break missingId;
      }

      id = R.id.biometryPin1;
      TextView biometryPin1 = ViewBindings.findChildViewById(rootView, id);
      if (biometryPin1 == null) {
        break missingId;
      }

      id = R.id.biometryPin1Divider;
      View biometryPin1Divider = ViewBindings.findChildViewById(rootView, id);
      if (biometryPin1Divider == null) {
        break missingId;
      }

      id = R.id.biometryPin2;
      TextView biometryPin2 = ViewBindings.findChildViewById(rootView, id);
      if (biometryPin2 == null) {
        break missingId;
      }

      id = R.id.biometryPin2Divider;
      View biometryPin2Divider = ViewBindings.findChildViewById(rootView, id);
      if (biometryPin2Divider == null) {
        break missingId;
      }

      id = R.id.changePin1;
      TextView changePin1 = ViewBindings.findChildViewById(rootView, id);
      if (changePin1 == null) {
        break missingId;
      }

      id = R.id.changePin2;
      TextView changePin2 = ViewBindings.findChildViewById(rootView, id);
      if (changePin2 == null) {
        break missingId;
      }

      id = R.id.unblockPin1;
      TextView unblockPin1 = ViewBindings.findChildViewById(rootView, id);
      if (unblockPin1 == null) {
        break missingId;
      }

      id = R.id.unblockPin2;
      TextView unblockPin2 = ViewBindings.findChildViewById(rootView, id);
      if (unblockPin2 == null) {
        break missingId;
      }

      id = R.id.unlockPin1;
      TextView unlockPin1 = ViewBindings.findChildViewById(rootView, id);
      if (unlockPin1 == null) {
        break missingId;
      }

      // The cast runs only after every child was found, so a root of another type throws
      // ClassCastException here rather than reporting a missing id.
      return new FragmentCardControlBinding((ScrollView) rootView, FirstFragment, biometryPin1,
          biometryPin1Divider, biometryPin2, biometryPin2Divider, changePin1, changePin2,
          unblockPin1, unblockPin2, unlockPin1);
    }
    // A missing child is signalled with a NullPointerException carrying the resource name instead
    // of returning null, which keeps the @NonNull contract of bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
