/*
 * Gives typed access to the fragment_pin_processing layout. Its LinearLayout root holds two
 * MaterialButtons, six EditText fields each paired with a TextInputLayout, a LinearLayout of
 * buttons and five TextView messages. The inflate overloads build the view tree and pass it to
 * bind, which can also be called on an existing view. bind looks up all twenty children in a fixed
 * order, stops at the first missing one and throws. An instance therefore exists only when every
 * child was found, and all its public fields are non-null final references.
 */
package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentPinProcessingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * buttonCancel and buttonOk are searched from the root like every other child, not from inside
   * linearLayoutButtons, and they are the first two lookups in bind.
   */
  @NonNull
  public final MaterialButton buttonCancel;

  @NonNull
  public final MaterialButton buttonOk;

  /**
   * Each EditText field has a TextInputLayout field with the same suffix, for example editTextPuc
   * and textInputLayoutPuc, and bind finds each of the two by its own id.
   */
  @NonNull
  public final EditText editTextCan;

  @NonNull
  public final EditText editTextCurrentPin1;

  @NonNull
  public final EditText editTextCurrentPin2;

  @NonNull
  public final EditText editTextNewPin1;

  @NonNull
  public final EditText editTextNewPin2;

  @NonNull
  public final EditText editTextPuc;

  /**
   * A child of the root found by id; it is a different object from the root LinearLayout returned
   * by getRoot.
   */
  @NonNull
  public final LinearLayout linearLayoutButtons;

  @NonNull
  public final TextInputLayout textInputLayoutCan;

  @NonNull
  public final TextInputLayout textInputLayoutCurrentPin1;

  @NonNull
  public final TextInputLayout textInputLayoutCurrentPin2;

  @NonNull
  public final TextInputLayout textInputLayoutNewPin1;

  @NonNull
  public final TextInputLayout textInputLayoutNewPin2;

  @NonNull
  public final TextInputLayout textInputLayoutPuc;

  /**
   * Field names drop the underscore of the layout ids, so textMessage_6digits in the layout
   * becomes textMessage6digits here.
   */
  @NonNull
  public final TextView textMessage6digits;

  @NonNull
  public final TextView textMessage7digits;

  @NonNull
  public final TextView textMessageCanAuth;

  @NonNull
  public final TextView textMessagePin1Auth;

  @NonNull
  public final TextView textMessagePucAuth;

  /**
   * Private, so instances come only from bind, which has rejected a null for every argument before
   * calling; the arguments follow the order of the fields.
   */
  private FragmentPinProcessingBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonCancel, @NonNull MaterialButton buttonOk,
      @NonNull EditText editTextCan, @NonNull EditText editTextCurrentPin1,
      @NonNull EditText editTextCurrentPin2, @NonNull EditText editTextNewPin1,
      @NonNull EditText editTextNewPin2, @NonNull EditText editTextPuc,
      @NonNull LinearLayout linearLayoutButtons, @NonNull TextInputLayout textInputLayoutCan,
      @NonNull TextInputLayout textInputLayoutCurrentPin1,
      @NonNull TextInputLayout textInputLayoutCurrentPin2,
      @NonNull TextInputLayout textInputLayoutNewPin1,
      @NonNull TextInputLayout textInputLayoutNewPin2,
      @NonNull TextInputLayout textInputLayoutPuc, @NonNull TextView textMessage6digits,
      @NonNull TextView textMessage7digits, @NonNull TextView textMessageCanAuth,
      @NonNull TextView textMessagePin1Auth, @NonNull TextView textMessagePucAuth) {
    // Only assigns the references; no checks are repeated here.
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.editTextCan = editTextCan;
    this.editTextCurrentPin1 = editTextCurrentPin1;
    this.editTextCurrentPin2 = editTextCurrentPin2;
    this.editTextNewPin1 = editTextNewPin1;
    this.editTextNewPin2 = editTextNewPin2;
    this.editTextPuc = editTextPuc;
    this.linearLayoutButtons = linearLayoutButtons;
    this.textInputLayoutCan = textInputLayoutCan;
    this.textInputLayoutCurrentPin1 = textInputLayoutCurrentPin1;
    this.textInputLayoutCurrentPin2 = textInputLayoutCurrentPin2;
    this.textInputLayoutNewPin1 = textInputLayoutNewPin1;
    this.textInputLayoutNewPin2 = textInputLayoutNewPin2;
    this.textInputLayoutPuc = textInputLayoutPuc;
    this.textMessage6digits = textMessage6digits;
    this.textMessage7digits = textMessage7digits;
    this.textMessageCanAuth = textMessageCanAuth;
    this.textMessagePin1Auth = textMessagePin1Auth;
    this.textMessagePucAuth = textMessagePucAuth;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPinProcessingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so layout parameters on the root are not resolved,
    // and the caller must place the result in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPinProcessingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters to the inflater; attaching happens
    // on the next lines.
    View root = inflater.inflate(R.layout.fragment_pin_processing, parent, false);
    // A true flag requires a non-null parent, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPinProcessingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each step stores the id first and then looks it up, so when a lookup yields null, the
      // break leaves id pointing at that view for the error message below.
      id = R.id.buttonCancel;
      MaterialButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      // Lookups run in field order. If two views are absent, only the first in this order is
      // reported, for example buttonCancel rather than buttonOk.
      id = R.id.buttonOk;
      MaterialButton buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.editTextCan;
      EditText editTextCan = ViewBindings.findChildViewById(rootView, id);
      if (editTextCan == null) {
        break missingId;
      }

      id = R.id.editTextCurrentPin1;
      EditText editTextCurrentPin1 = ViewBindings.findChildViewById(rootView, id);
      if (editTextCurrentPin1 == null) {
        break missingId;
      }

      id = R.id.editTextCurrentPin2;
      EditText editTextCurrentPin2 = ViewBindings.findChildViewById(rootView, id);
      if (editTextCurrentPin2 == null) {
        break missingId;
      }

      id = R.id.editTextNewPin1;
      EditText editTextNewPin1 = ViewBindings.findChildViewById(rootView, id);
      if (editTextNewPin1 == null) {
        break missingId;
      }

      id = R.id.editTextNewPin2;
      EditText editTextNewPin2 = ViewBindings.findChildViewById(rootView, id);
      if (editTextNewPin2 == null) {
        break missingId;
      }

      id = R.id.editTextPuc;
      EditText editTextPuc = ViewBindings.findChildViewById(rootView, id);
      if (editTextPuc == null) {
        break missingId;
      }

      // Searched among the descendants like the others, even though the root is a LinearLayout
      // too.
      id = R.id.linearLayoutButtons;
      LinearLayout linearLayoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutButtons == null) {
        break missingId;
      }

      id = R.id.textInputLayoutCan;
      TextInputLayout textInputLayoutCan = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutCan == null) {
        break missingId;
      }

      id = R.id.textInputLayoutCurrentPin1;
      TextInputLayout textInputLayoutCurrentPin1 = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutCurrentPin1 == null) {
        break missingId;
      }

      id = R.id.textInputLayoutCurrentPin2;
      TextInputLayout textInputLayoutCurrentPin2 = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutCurrentPin2 == null) {
        break missingId;
      }

      id = R.id.textInputLayoutNewPin1;
      TextInputLayout textInputLayoutNewPin1 = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutNewPin1 == null) {
        break missingId;
      }

      id = R.id.textInputLayoutNewPin2;
      TextInputLayout textInputLayoutNewPin2 = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutNewPin2 == null) {
        break missingId;
      }

      id = R.id.textInputLayoutPuc;
      TextInputLayout textInputLayoutPuc = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutPuc == null) {
        break missingId;
      }

      // The id keeps its underscore, textMessage_6digits, while the local variable and field use
      // textMessage6digits.
      id = R.id.textMessage_6digits;
      TextView textMessage6digits = ViewBindings.findChildViewById(rootView, id);
      if (textMessage6digits == null) {
        break missingId;
      }

      id = R.id.textMessage_7digits;
      TextView textMessage7digits = ViewBindings.findChildViewById(rootView, id);
      if (textMessage7digits == null) {
        break missingId;
      }

      id = R.id.textMessage_canAuth;
      TextView textMessageCanAuth = ViewBindings.findChildViewById(rootView, id);
      if (textMessageCanAuth == null) {
        break missingId;
      }

      id = R.id.textMessage_pin1Auth;
      TextView textMessagePin1Auth = ViewBindings.findChildViewById(rootView, id);
      if (textMessagePin1Auth == null) {
        break missingId;
      }

      id = R.id.textMessage_pucAuth;
      TextView textMessagePucAuth = ViewBindings.findChildViewById(rootView, id);
      if (textMessagePucAuth == null) {
        break missingId;
      }

      // Reached only after all twenty lookups succeeded; the root cast needs a LinearLayout or
      // throws ClassCastException.
      return new FragmentPinProcessingBinding((LinearLayout) rootView, buttonCancel, buttonOk,
          editTextCan, editTextCurrentPin1, editTextCurrentPin2, editTextNewPin1, editTextNewPin2,
          editTextPuc, linearLayoutButtons, textInputLayoutCan, textInputLayoutCurrentPin1,
          textInputLayoutCurrentPin2, textInputLayoutNewPin1, textInputLayoutNewPin2,
          textInputLayoutPuc, textMessage6digits, textMessage7digits, textMessageCanAuth,
          textMessagePin1Auth, textMessagePucAuth);
    }
    // id names the first missing view. For example, if both buttons were found but editTextCan was
    // not, id is R.id.editTextCan, and its resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
