/*
 * Gives typed access to one recyclerview_item_libraries row, which is a LinearLayout root holding
 * a header TextView, a title TextView, a subtitle TextView and a spacer view. Callers either
 * inflate a row through an inflate overload, optionally against a parent container, or bind a row
 * view that already exists. bind checks the four children in order and throws on the first missing
 * one. Unlike the other fields, cardView is not looked up; it is the root itself.
 */
package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

public final class RecyclerviewItemLibrariesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, so getRoot and cardView refer to one LinearLayout.
   */
  @NonNull
  public final LinearLayout cardView;

  @NonNull
  public final TextView textViewHeader;

  @NonNull
  public final TextView textViewSubTitle;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Typed as plain View, so the lookup accepts any view kind that has this id.
   */
  @NonNull
  public final View viewItemSpacer;

  private RecyclerviewItemLibrariesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cardView, @NonNull TextView textViewHeader,
      @NonNull TextView textViewSubTitle, @NonNull TextView textViewTitle,
      @NonNull View viewItemSpacer) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.textViewHeader = textViewHeader;
    this.textViewSubTitle = textViewSubTitle;
    this.textViewTitle = textViewTitle;
    this.viewItemSpacer = viewItemSpacer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewItemLibrariesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewItemLibrariesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens separately and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.recyclerview_item_libraries, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewItemLibrariesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is cast before any child lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when all four children exist.
      LinearLayout cardView = (LinearLayout) rootView;

      id = R.id.textViewHeader;
      TextView textViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeader == null) {
        break missingId;
      }

      id = R.id.textViewSubTitle;
      TextView textViewSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubTitle == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.viewItemSpacer;
      View viewItemSpacer = ViewBindings.findChildViewById(rootView, id);
      if (viewItemSpacer == null) {
        break missingId;
      }

      return new RecyclerviewItemLibrariesBinding((LinearLayout) rootView, cardView, textViewHeader,
          textViewSubTitle, textViewTitle, viewItemSpacer);
    }
    // id holds the failed lookup's id, for example R.id.textViewTitle when the header and subtitle
    // were found but the title was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
