/*
 * Binds the views of the recyclerview_item layout to typed final fields: a MaterialCardView root
 * holding nested LinearLayouts, five TextViews and two Chips. Callers either inflate the layout
 * through one of the two inflate methods or pass an existing root to bind. Both paths end in bind,
 * which looks up every child by id and only then calls the private constructor. A binding is
 * therefore either complete, with every field non-null, or never created, because any missing
 * child makes bind throw.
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

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

public final class RecyclerviewItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LinearLayout cardDOBLayout;

  @NonNull
  public final LinearLayout cardFirstNameLayout;

  @NonNull
  public final LinearLayout cardLastNameLayout;

  @NonNull
  public final LinearLayout cardLayout;

  @NonNull
  public final LinearLayout cardLichLayout;

  @NonNull
  public final LinearLayout cardTitleLayout;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final Chip chipActivate;

  @NonNull
  public final Chip chipManage;

  @NonNull
  public final TextView textViewDateOfBirth;

  @NonNull
  public final TextView textViewFirstName;

  @NonNull
  public final TextView textViewLastName;

  @NonNull
  public final TextView textViewLich;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private RecyclerviewItemBinding(@NonNull MaterialCardView rootView,
      @NonNull LinearLayout cardDOBLayout, @NonNull LinearLayout cardFirstNameLayout,
      @NonNull LinearLayout cardLastNameLayout, @NonNull LinearLayout cardLayout,
      @NonNull LinearLayout cardLichLayout, @NonNull LinearLayout cardTitleLayout,
      @NonNull MaterialCardView cardView, @NonNull Chip chipActivate, @NonNull Chip chipManage,
      @NonNull TextView textViewDateOfBirth, @NonNull TextView textViewFirstName,
      @NonNull TextView textViewLastName, @NonNull TextView textViewLich,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.cardDOBLayout = cardDOBLayout;
    this.cardFirstNameLayout = cardFirstNameLayout;
    this.cardLastNameLayout = cardLastNameLayout;
    this.cardLayout = cardLayout;
    this.cardLichLayout = cardLichLayout;
    this.cardTitleLayout = cardTitleLayout;
    this.cardView = cardView;
    this.chipActivate = chipActivate;
    this.chipManage = chipManage;
    this.textViewDateOfBirth = textViewDateOfBirth;
    this.textViewFirstName = textViewFirstName;
    this.textViewLastName = textViewLastName;
    this.textViewLich = textViewLich;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so LayoutInflater builds no layout params for the root from a
   * container.
   */
  @NonNull
  public static RecyclerviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. Passing parent still lets the root's layout params be built
    // from it, and attaching is done by hand below. When attachToParent is true, parent must be
    // non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.recyclerview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewItemBinding bind(@NonNull View rootView) {
    // id holds the id of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path below it. Reaching the
    // return means all thirteen child lookups succeeded. For example, if textViewLich is absent,
    // id still holds the textViewLich id at the break, and the message names that resource.
    missingId: {
      id = R.id.cardDOBLayout;
      LinearLayout cardDOBLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardDOBLayout == null) {
        break missingId;
      }

      id = R.id.cardFirstNameLayout;
      LinearLayout cardFirstNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardFirstNameLayout == null) {
        break missingId;
      }

      id = R.id.cardLastNameLayout;
      LinearLayout cardLastNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLastNameLayout == null) {
        break missingId;
      }

      id = R.id.cardLayout;
      LinearLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = R.id.cardLichLayout;
      LinearLayout cardLichLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLichLayout == null) {
        break missingId;
      }

      id = R.id.cardTitleLayout;
      LinearLayout cardTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardTitleLayout == null) {
        break missingId;
      }

      // cardView is the root itself rather than a child lookup. A root that is not a
      // MaterialCardView therefore fails here with ClassCastException, not with the missing-view
      // error.
      MaterialCardView cardView = (MaterialCardView) rootView;

      id = R.id.chipActivate;
      Chip chipActivate = ViewBindings.findChildViewById(rootView, id);
      if (chipActivate == null) {
        break missingId;
      }

      id = R.id.chipManage;
      Chip chipManage = ViewBindings.findChildViewById(rootView, id);
      if (chipManage == null) {
        break missingId;
      }

      id = R.id.textViewDateOfBirth;
      TextView textViewDateOfBirth = ViewBindings.findChildViewById(rootView, id);
      if (textViewDateOfBirth == null) {
        break missingId;
      }

      id = R.id.textViewFirstName;
      TextView textViewFirstName = ViewBindings.findChildViewById(rootView, id);
      if (textViewFirstName == null) {
        break missingId;
      }

      id = R.id.textViewLastName;
      TextView textViewLastName = ViewBindings.findChildViewById(rootView, id);
      if (textViewLastName == null) {
        break missingId;
      }

      id = R.id.textViewLich;
      TextView textViewLich = ViewBindings.findChildViewById(rootView, id);
      if (textViewLich == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new RecyclerviewItemBinding((MaterialCardView) rootView, cardDOBLayout,
          cardFirstNameLayout, cardLastNameLayout, cardLayout, cardLichLayout, cardTitleLayout,
          cardView, chipActivate, chipManage, textViewDateOfBirth, textViewFirstName,
          textViewLastName, textViewLich, textViewTitle);
    }
    // getResourceName turns the int id into its resource name for the message. The exception type
    // is NullPointerException whichever view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
