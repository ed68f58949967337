/*
 * Maps the seven required views of the dialog_pin_unlock layout to final public fields of one
 * object rooted at a ScrollView. inflate creates the layout and forwards its root to bind. bind
 * finds each id beneath the root, throws on the first absent one, and only then runs the private
 * constructor.
 */
package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

import com.google.android.material.textfield.TextInputLayout;

public final class DialogPinUnlockBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText editAuthPassword;

  @NonNull
  public final EditText editNewPassword;

  /**
   * A Space view is still required: a layout without an element under the id space makes bind
   * throw.
   */
  @NonNull
  public final Space space;

  @NonNull
  public final TextView textAuthMessage;

  @NonNull
  public final TextView textMessage;

  /**
   * typesFilter and typesFilterContainer are looked up independently, so bind does not check that
   * one lies inside the other.
   */
  @NonNull
  public final AutoCompleteTextView typesFilter;

  @NonNull
  public final TextInputLayout typesFilterContainer;

  /**
   * Private; bind is the only caller.
   */
  private DialogPinUnlockBinding(@NonNull ScrollView rootView, @NonNull EditText editAuthPassword,
      @NonNull EditText editNewPassword, @NonNull Space space,
      @NonNull TextView textAuthMessage, @NonNull TextView textMessage,
      @NonNull AutoCompleteTextView typesFilter, @NonNull TextInputLayout typesFilterContainer) {
    this.rootView = rootView;
    this.editAuthPassword = editAuthPassword;
    this.editNewPassword = editNewPassword;
    this.space = space;
    this.textAuthMessage = textAuthMessage;
    this.textMessage = textMessage;
    this.typesFilter = typesFilter;
    this.typesFilterContainer = typesFilterContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, the inflater returns the root, not parent; adding it afterwards
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_pin_unlock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinUnlockBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // The first absent id in field order wins, so if both editNewPassword and textMessage are
    // missing, editNewPassword is reported.
    missingId: {
      id = R.id.editAuthPassword;
      EditText editAuthPassword = ViewBindings.findChildViewById(rootView, id);
      if (editAuthPassword == null) {
        break missingId;
      }

      id = R.id.editNewPassword;
      EditText editNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (editNewPassword == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.textAuthMessage;
      TextView textAuthMessage = ViewBindings.findChildViewById(rootView, id);
      if (textAuthMessage == null) {
        break missingId;
      }

      id = R.id.textMessage;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.typesFilter;
      AutoCompleteTextView typesFilter = ViewBindings.findChildViewById(rootView, id);
      if (typesFilter == null) {
        break missingId;
      }

      id = R.id.typesFilterContainer;
      TextInputLayout typesFilterContainer = ViewBindings.findChildViewById(rootView, id);
      if (typesFilterContainer == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ScrollView, even after all seven
      // lookups succeeded.
      return new DialogPinUnlockBinding((ScrollView) rootView, editAuthPassword, editNewPassword,
          space, textAuthMessage, textMessage, typesFilter, typesFilterContainer);
    }
    // id still holds the failing value, and getResourceName turns it into the package:id/entry
    // name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
