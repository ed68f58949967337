/*
 * Binds the views of the dialog_pin_terminal_auth layout, ten required descendants of a
 * ScrollView, to public fields. inflate creates the layout and delegates to bind, and bind may
 * also wrap a tree built elsewhere. bind resolves the ids one by one, throws on the first absent
 * one, and constructs the object only when all ten were found. The fields are final, so a binding
 * always points at the tree it was made from.
 */
package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogPinTerminalAuthBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it as a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Declared as TextView. bind stores whatever view sits under the biometricLayout id without
   * checking its class, so a view of an incompatible type fails with ClassCastException at that
   * assignment.
   */
  @NonNull
  public final TextView biometricLayout;

  @NonNull
  public final EditText editPassword;

  @NonNull
  public final TextInputLayout etPasswordLayout;

  @NonNull
  public final FloatingActionButton fabCachedPIN;

  @NonNull
  public final LinearLayout inputLayout;

  @NonNull
  public final TextView textMessage;

  /**
   * Field names are the camel-case forms of their ids, so this one comes from text_view_event and
   * tvReqFrom comes from tv_req_from.
   */
  @NonNull
  public final TextView textViewEvent;

  @NonNull
  public final TextView textViewOperation;

  @NonNull
  public final TextView tvReqFrom;

  @NonNull
  public final TextView tvScopes;

  /**
   * Private; only bind calls it, after each argument was checked for null.
   */
  private DialogPinTerminalAuthBinding(@NonNull ScrollView rootView,
      @NonNull TextView biometricLayout, @NonNull EditText editPassword,
      @NonNull TextInputLayout etPasswordLayout, @NonNull FloatingActionButton fabCachedPIN,
      @NonNull LinearLayout inputLayout, @NonNull TextView textMessage,
      @NonNull TextView textViewEvent, @NonNull TextView textViewOperation,
      @NonNull TextView tvReqFrom, @NonNull TextView tvScopes) {
    this.rootView = rootView;
    this.biometricLayout = biometricLayout;
    this.editPassword = editPassword;
    this.etPasswordLayout = etPasswordLayout;
    this.fabCachedPIN = fabCachedPIN;
    this.inputLayout = inputLayout;
    this.textMessage = textMessage;
    this.textViewEvent = textViewEvent;
    this.textViewOperation = textViewOperation;
    this.tvReqFrom = tvReqFrom;
    this.tvScopes = tvScopes;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinTerminalAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinTerminalAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand rather than passed to the inflater, so the returned root
    // is always the inflated ScrollView and never parent. A true flag with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.dialog_pin_terminal_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinTerminalAuthBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Checks follow the field order, so when several ids are absent the error names the first one,
    // for example biometricLayout before tvScopes.
    missingId: {
      id = R.id.biometricLayout;
      TextView biometricLayout = ViewBindings.findChildViewById(rootView, id);
      if (biometricLayout == null) {
        break missingId;
      }

      id = R.id.editPassword;
      EditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.etPasswordLayout;
      TextInputLayout etPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordLayout == null) {
        break missingId;
      }

      id = R.id.fabCachedPIN;
      FloatingActionButton fabCachedPIN = ViewBindings.findChildViewById(rootView, id);
      if (fabCachedPIN == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      LinearLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.textMessage;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.text_view_event;
      TextView textViewEvent = ViewBindings.findChildViewById(rootView, id);
      if (textViewEvent == null) {
        break missingId;
      }

      id = R.id.text_view_operation;
      TextView textViewOperation = ViewBindings.findChildViewById(rootView, id);
      if (textViewOperation == null) {
        break missingId;
      }

      id = R.id.tv_req_from;
      TextView tvReqFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvReqFrom == null) {
        break missingId;
      }

      id = R.id.tv_scopes;
      TextView tvScopes = ViewBindings.findChildViewById(rootView, id);
      if (tvScopes == null) {
        break missingId;
      }

      // The ScrollView cast is checked only here, after all ten lookups, so a wrong root type is
      // reported as ClassCastException rather than as a missing view.
      return new DialogPinTerminalAuthBinding((ScrollView) rootView, biometricLayout, editPassword,
          etPasswordLayout, fabCachedPIN, inputLayout, textMessage, textViewEvent,
          textViewOperation, tvReqFrom, tvScopes);
    }
    // Runs only after a break, with id still holding the value that failed. The resource name
    // makes the NullPointerException message readable, such as one ending in id/tv_scopes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
