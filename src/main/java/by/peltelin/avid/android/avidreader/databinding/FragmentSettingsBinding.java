/*
 * Binds the fragment_settings layout: a ScrollView root holding one LinearLayout, one plain View,
 * one CheckBox and five TextViews. Both inflate overloads funnel into bind, which looks up the
 * eight ids one after another inside a labelled block. It either returns a fully populated holder
 * or throws, naming the first id it could not find. Fields are final and set once in the private
 * constructor.
 */
package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout FirstFragment;

  @NonNull
  public final View biometryPin2Divider;

  /**
   * Typed as CheckBox, so if the view under this id is another class, bind fails with
   * ClassCastException rather than the missing-id error.
   */
  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView deleteCard;

  @NonNull
  public final TextView savePin1Disabled;

  @NonNull
  public final TextView savePin1Enabled;

  @NonNull
  public final TextView savePin2Disabled;

  @NonNull
  public final TextView savePin2Enabled;

  private FragmentSettingsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout FirstFragment, @NonNull View biometryPin2Divider,
      @NonNull CheckBox checkbox, @NonNull TextView deleteCard,
      @NonNull TextView savePin1Disabled, @NonNull TextView savePin1Enabled,
      @NonNull TextView savePin2Disabled, @NonNull TextView savePin2Enabled) {
    this.rootView = rootView;
    this.FirstFragment = FirstFragment;
    this.biometryPin2Divider = biometryPin2Divider;
    this.checkbox = checkbox;
    this.deleteCard = deleteCard;
    this.savePin1Disabled = savePin1Disabled;
    this.savePin1Enabled = savePin1Enabled;
    this.savePin2Disabled = savePin2Disabled;
    this.savePin2Enabled = savePin2Enabled;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching, so the root's layout attributes are
    // not turned into params until it is placed somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached even when a parent is given, and added afterwards only if
    // attachToParent is set. This way bind always receives the layout's own root rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so the code after the block can name the failing view;
    // reaching the return means all eight were found.
    missingId: {
      id = R.id.FirstFragment;
      LinearLayout FirstFragment = ViewBindings.findChildViewById(rootView, id);
      if (FirstFragment == null) {
        break missingId;
      }

      id = R.id.biometryPin2Divider;
      View biometryPin2Divider = ViewBindings.findChildViewById(rootView, id);
      if (biometryPin2Divider == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.deleteCard;
      TextView deleteCard = ViewBindings.findChildViewById(rootView, id);
      if (deleteCard == null) {
        break missingId;
      }

      id = R.id.savePin1Disabled;
      TextView savePin1Disabled = ViewBindings.findChildViewById(rootView, id);
      if (savePin1Disabled == null) {
        break missingId;
      }

      id = R.id.savePin1Enabled;
      TextView savePin1Enabled = ViewBindings.findChildViewById(rootView, id);
      if (savePin1Enabled == null) {
        break missingId;
      }

      id = R.id.savePin2Disabled;
      TextView savePin2Disabled = ViewBindings.findChildViewById(rootView, id);
      if (savePin2Disabled == null) {
        break missingId;
      }

      id = R.id.savePin2Enabled;
      TextView savePin2Enabled = ViewBindings.findChildViewById(rootView, id);
      if (savePin2Enabled == null) {
        break missingId;
      }

      // The root is cast to ScrollView only here, after every child lookup succeeded.
      return new FragmentSettingsBinding((ScrollView) rootView, FirstFragment, biometryPin2Divider,
          checkbox, deleteCard, savePin1Disabled, savePin1Enabled, savePin2Disabled,
          savePin2Enabled);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
