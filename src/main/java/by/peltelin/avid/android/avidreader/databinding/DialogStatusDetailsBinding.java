/*
 * Binds the dialog_status_details layout: a ScrollView root holding one LinearLayout and seven
 * TextViews, exposed as final public fields. inflate creates the tree and delegates to bind, and
 * bind may also be called directly on a view inflated elsewhere. bind is the only caller of the
 * private constructor, so every instance holds all eight children.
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

public final class DialogStatusDetailsBinding implements ViewBinding {
  /**
   * The root stays private and is exposed through getRoot with its concrete ScrollView type, which
   * the ViewBinding interface allows as a covariant return.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout IdCardLayout;

  @NonNull
  public final TextView cardTitle;

  @NonNull
  public final TextView fio;

  @NonNull
  public final TextView lich;

  @NonNull
  public final TextView statusDescription;

  @NonNull
  public final TextView statusEntity;

  @NonNull
  public final TextView statusShort;

  @NonNull
  public final TextView statusTitle;

  private DialogStatusDetailsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout IdCardLayout, @NonNull TextView cardTitle, @NonNull TextView fio,
      @NonNull TextView lich, @NonNull TextView statusDescription, @NonNull TextView statusEntity,
      @NonNull TextView statusShort, @NonNull TextView statusTitle) {
    this.rootView = rootView;
    this.IdCardLayout = IdCardLayout;
    this.cardTitle = cardTitle;
    this.fio = fio;
    this.lich = lich;
    this.statusDescription = statusDescription;
    this.statusEntity = statusEntity;
    this.statusShort = statusShort;
    this.statusTitle = statusTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogStatusDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have no container to turn them into layout
    // params, so whoever places the view later supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStatusDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_status_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStatusDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order, and id is overwritten before each one. findChildViewById
    // searches only below rootView, so a root that is not a ViewGroup yields null on the first
    // lookup and reports IdCardLayout as missing.
    missingId: {
      id = R.id.IdCardLayout;
      LinearLayout IdCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (IdCardLayout == null) {
        break missingId;
      }

      id = R.id.cardTitle;
      TextView cardTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardTitle == null) {
        break missingId;
      }

      id = R.id.fio;
      TextView fio = ViewBindings.findChildViewById(rootView, id);
      if (fio == null) {
        break missingId;
      }

      id = R.id.lich;
      TextView lich = ViewBindings.findChildViewById(rootView, id);
      if (lich == null) {
        break missingId;
      }

      id = R.id.statusDescription;
      TextView statusDescription = ViewBindings.findChildViewById(rootView, id);
      if (statusDescription == null) {
        break missingId;
      }

      id = R.id.statusEntity;
      TextView statusEntity = ViewBindings.findChildViewById(rootView, id);
      if (statusEntity == null) {
        break missingId;
      }

      id = R.id.statusShort;
      TextView statusShort = ViewBindings.findChildViewById(rootView, id);
      if (statusShort == null) {
        break missingId;
      }

      id = R.id.statusTitle;
      TextView statusTitle = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle == null) {
        break missingId;
      }

      return new DialogStatusDetailsBinding((ScrollView) rootView, IdCardLayout, cardTitle, fio,
          lich, statusDescription, statusEntity, statusShort, statusTitle);
    }
    // getResourceName turns the remaining id into a package:type/entry string; for example, a
    // missing lich ends as "Missing required view with ID: <package>:id/lich".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
