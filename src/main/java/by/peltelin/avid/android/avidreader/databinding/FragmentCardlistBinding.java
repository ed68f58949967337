/*
 * Binds the fragment_cardlist layout, whose root is a ConstraintLayout, to two Space views, a
 * TextView and a RecyclerView. inflate builds the tree and calls bind. bind checks that each of
 * the four ids exists below the root before constructing the holder, so no field is ever null.
 */
package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

public final class FragmentCardlistBinding implements ViewBinding {
  /**
   * getRoot returns this field typed as ConstraintLayout, so callers can use ConstraintLayout
   * methods on the root without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Space BottomSpace;

  @NonNull
  public final Space TopSpace;

  @NonNull
  public final TextView emptytitle;

  @NonNull
  public final RecyclerView recyclerview;

  private FragmentCardlistBinding(@NonNull ConstraintLayout rootView, @NonNull Space BottomSpace,
      @NonNull Space TopSpace, @NonNull TextView emptytitle, @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.BottomSpace = BottomSpace;
    this.TopSpace = TopSpace;
    this.emptytitle = emptytitle;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCardlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCardlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params. The root is attached by addView when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_cardlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCardlistBinding bind(@NonNull View rootView) {
    int id;
    // The ids are checked in the order BottomSpace, TopSpace, emptytitle, recyclerview. With the
    // first two present and emptytitle absent, id still equals R.id.emptytitle when the block is
    // left, and that is the name thrown.
    missingId: {
      id = R.id.BottomSpace;
      Space BottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (BottomSpace == null) {
        break missingId;
      }

      id = R.id.TopSpace;
      Space TopSpace = ViewBindings.findChildViewById(rootView, id);
      if (TopSpace == null) {
        break missingId;
      }

      id = R.id.emptytitle;
      TextView emptytitle = ViewBindings.findChildViewById(rootView, id);
      if (emptytitle == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      return new FragmentCardlistBinding((ConstraintLayout) rootView, BottomSpace, TopSpace,
          emptytitle, recyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
