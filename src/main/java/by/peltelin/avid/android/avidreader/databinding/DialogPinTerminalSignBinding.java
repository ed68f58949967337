/*
 * Collects the thirteen required views of the dialog_pin_terminal_sign layout into final public
 * fields: a ScrollView root holding paired password inputs, messages, a checkbox and event text.
 * Both inflate variants end in bind, which is the one place that resolves ids and the only caller
 * of the private constructor. A binding therefore exists only when every view was found, and a
 * missing one aborts with a NullPointerException naming its id.
 */
package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

public final class DialogPinTerminalSignBinding implements ViewBinding {
  /**
   * The tree's root, returned by getRoot; all other fields are views located beneath it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView biometricLayout;

  /**
   * Found under checkBoxHideDialog and typed CheckBox; an incompatible view under that id throws
   * ClassCastException in bind.
   */
  @NonNull
  public final CheckBox checkBoxHideDialog;

  @NonNull
  public final EditText editPassword;

  /**
   * The second member of each pair (editPassword2, layoutPassword2, textMessage2) has its own id,
   * and bind looks it up and requires it separately from the first.
   */
  @NonNull
  public final EditText editPassword2;

  @NonNull
  public final LinearLayout layoutCheckbox;

  @NonNull
  public final LinearLayout layoutPassword;

  @NonNull
  public final LinearLayout layoutPassword2;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView textMessage2;

  @NonNull
  public final TextView textViewEvent;

  @NonNull
  public final TextView textViewOperation;

  /**
   * Comes from the snake-case id text_view_signs; camel-case ids such as editPassword keep their
   * spelling as field names.
   */
  @NonNull
  public final TextView textViewSigns;

  @NonNull
  public final TextView tvReqFrom;

  /**
   * Private; called only from bind, with all thirteen views already checked for null.
   */
  private DialogPinTerminalSignBinding(@NonNull ScrollView rootView,
      @NonNull TextView biometricLayout, @NonNull CheckBox checkBoxHideDialog,
      @NonNull EditText editPassword, @NonNull EditText editPassword2,
      @NonNull LinearLayout layoutCheckbox, @NonNull LinearLayout layoutPassword,
      @NonNull LinearLayout layoutPassword2, @NonNull TextView textMessage,
      @NonNull TextView textMessage2, @NonNull TextView textViewEvent,
      @NonNull TextView textViewOperation, @NonNull TextView textViewSigns,
      @NonNull TextView tvReqFrom) {
    this.rootView = rootView;
    this.biometricLayout = biometricLayout;
    this.checkBoxHideDialog = checkBoxHideDialog;
    this.editPassword = editPassword;
    this.editPassword2 = editPassword2;
    this.layoutCheckbox = layoutCheckbox;
    this.layoutPassword = layoutPassword;
    this.layoutPassword2 = layoutPassword2;
    this.textMessage = textMessage;
    this.textMessage2 = textMessage2;
    this.textViewEvent = textViewEvent;
    this.textViewOperation = textViewOperation;
    this.textViewSigns = textViewSigns;
    this.tvReqFrom = tvReqFrom;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinTerminalSignBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinTerminalSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The flag is not passed to the inflater, so the inflater returns the new root itself. When a
    // parent is given, the root still takes layout parameters from it.
    View root = inflater.inflate(R.layout.dialog_pin_terminal_sign, parent, false);
    // Precondition: parent must be non-null when this is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinTerminalSignBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // The order of lookups decides which id is reported when several are absent: biometricLayout
    // is checked first and tvReqFrom last.
    missingId: {
      id = R.id.biometricLayout;
      TextView biometricLayout = ViewBindings.findChildViewById(rootView, id);
      if (biometricLayout == null) {
        break missingId;
      }

      id = R.id.checkBoxHideDialog;
      CheckBox checkBoxHideDialog = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxHideDialog == null) {
        break missingId;
      }

      id = R.id.editPassword;
      EditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.editPassword2;
      EditText editPassword2 = ViewBindings.findChildViewById(rootView, id);
      if (editPassword2 == null) {
        break missingId;
      }

      id = R.id.layoutCheckbox;
      LinearLayout layoutCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheckbox == null) {
        break missingId;
      }

      id = R.id.layoutPassword;
      LinearLayout layoutPassword = ViewBindings.findChildViewById(rootView, id);
      if (layoutPassword == null) {
        break missingId;
      }

      id = R.id.layoutPassword2;
      LinearLayout layoutPassword2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPassword2 == null) {
        break missingId;
      }

      id = R.id.textMessage;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.textMessage2;
      TextView textMessage2 = ViewBindings.findChildViewById(rootView, id);
      if (textMessage2 == null) {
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

      id = R.id.text_view_signs;
      TextView textViewSigns = ViewBindings.findChildViewById(rootView, id);
      if (textViewSigns == null) {
        break missingId;
      }

      id = R.id.tv_req_from;
      TextView tvReqFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvReqFrom == null) {
        break missingId;
      }

      // Every local here is non-null; only the ScrollView cast can still fail, with
      // ClassCastException, if the layout root has another type.
      return new DialogPinTerminalSignBinding((ScrollView) rootView, biometricLayout,
          checkBoxHideDialog, editPassword, editPassword2, layoutCheckbox, layoutPassword,
          layoutPassword2, textMessage, textMessage2, textViewEvent, textViewOperation,
          textViewSigns, tvReqFrom);
    }
    // id holds the value set just before the failed lookup. A missing layoutPassword2, for
    // instance, leaves id equal to R.id.layoutPassword2, and the message ends with its
    // package:id/layoutPassword2 name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
