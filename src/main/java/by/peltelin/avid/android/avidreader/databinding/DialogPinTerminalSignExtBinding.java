/*
 * Gives typed access to the fourteen required views of the dialog_pin_terminal_sign_ext layout
 * under a ScrollView root. inflate builds the tree from that layout and delegates to bind, and
 * bind can also be used on a tree that already exists. bind resolves each id in a fixed order and
 * stops with a NullPointerException on the first one it cannot find. Otherwise it hands all views
 * to the private constructor, so the fields are only ever set together.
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

public final class DialogPinTerminalSignExtBinding implements ViewBinding {
  /**
   * Private root; getRoot hands it out typed as ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * data1 to data4 are four separate LinearLayouts, each with its own id and each required. A
   * layout that omits data4 fails in bind even if the first three exist.
   */
  @NonNull
  public final LinearLayout data1;

  @NonNull
  public final LinearLayout data2;

  @NonNull
  public final LinearLayout data3;

  @NonNull
  public final LinearLayout data4;

  /**
   * Password inputs come in a pair, editPassword and editPassword2, with matching containers and
   * messages below. The second of each is a distinct view, not an alias of the first.
   */
  @NonNull
  public final EditText editPassword;

  @NonNull
  public final EditText editPassword2;

  @NonNull
  public final LinearLayout layoutPassword;

  @NonNull
  public final LinearLayout layoutPassword2;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView textMessage2;

  /**
   * The ids for these last four are snake-case, for example text_view_operation for
   * textViewOperation.
   */
  @NonNull
  public final TextView textViewEvent;

  @NonNull
  public final TextView textViewOperation;

  @NonNull
  public final TextView textViewSigns;

  @NonNull
  public final TextView tvReqFrom;

  /**
   * Private, reached only from bind once all fourteen views are non-null.
   */
  private DialogPinTerminalSignExtBinding(@NonNull ScrollView rootView, @NonNull LinearLayout data1,
      @NonNull LinearLayout data2, @NonNull LinearLayout data3, @NonNull LinearLayout data4,
      @NonNull EditText editPassword, @NonNull EditText editPassword2,
      @NonNull LinearLayout layoutPassword, @NonNull LinearLayout layoutPassword2,
      @NonNull TextView textMessage, @NonNull TextView textMessage2,
      @NonNull TextView textViewEvent, @NonNull TextView textViewOperation,
      @NonNull TextView textViewSigns, @NonNull TextView tvReqFrom) {
    this.rootView = rootView;
    this.data1 = data1;
    this.data2 = data2;
    this.data3 = data3;
    this.data4 = data4;
    this.editPassword = editPassword;
    this.editPassword2 = editPassword2;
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
  public static DialogPinTerminalSignExtBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is detached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinTerminalSignExtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so it returns the ScrollView root; attaching
    // happens below, after which the root is a child of parent.
    View root = inflater.inflate(R.layout.dialog_pin_terminal_sign_ext, parent, false);
    // Calls addView on parent, so a true flag with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinTerminalSignExtBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Lookups run top to bottom and each assigns id first, so after a break id names exactly the
    // view that was absent.
    missingId: {
      id = R.id.data1;
      LinearLayout data1 = ViewBindings.findChildViewById(rootView, id);
      if (data1 == null) {
        break missingId;
      }

      id = R.id.data2;
      LinearLayout data2 = ViewBindings.findChildViewById(rootView, id);
      if (data2 == null) {
        break missingId;
      }

      id = R.id.data3;
      LinearLayout data3 = ViewBindings.findChildViewById(rootView, id);
      if (data3 == null) {
        break missingId;
      }

      id = R.id.data4;
      LinearLayout data4 = ViewBindings.findChildViewById(rootView, id);
      if (data4 == null) {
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

      // The cast runs only after every lookup passed, so a root of another type surfaces as
      // ClassCastException, not as a missing view.
      return new DialogPinTerminalSignExtBinding((ScrollView) rootView, data1, data2, data3, data4,
          editPassword, editPassword2, layoutPassword, layoutPassword2, textMessage, textMessage2,
          textViewEvent, textViewOperation, textViewSigns, tvReqFrom);
    }
    // For an absent data3, the message reads Missing required view with ID: followed by the
    // package:id/data3 resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
