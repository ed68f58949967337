/*
 * Holds typed references to the views of the dialog_pin_mul_type layout, so callers read fields
 * instead of searching the tree. Both inflate methods build the layout and pass its root to bind,
 * and bind can also be called on a tree that already exists. bind checks each required id in turn
 * and calls the private constructor only when all were found, so every instance is fully
 * populated.
 */
package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

import com.google.android.material.textfield.TextInputLayout;

public final class DialogPinMulTypeBinding implements ViewBinding {
  /**
   * Private and typed as ScrollView; getRoot narrows ViewBinding's View return type to it.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field is the descendant view that bind found under the id of the same name, and
   * none is null once the object exists.
   */
  @NonNull
  public final EditText can;

  @NonNull
  public final LinearLayout canInputContainer;

  @NonNull
  public final TextView canTextMessage;

  @NonNull
  public final EditText editPassword;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final AutoCompleteTextView typesFilter;

  @NonNull
  public final TextInputLayout typesFilterContainer;

  /**
   * Private, so no instance can skip the lookups in bind.
   */
  private DialogPinMulTypeBinding(@NonNull ScrollView rootView, @NonNull EditText can,
      @NonNull LinearLayout canInputContainer, @NonNull TextView canTextMessage,
      @NonNull EditText editPassword, @NonNull TextView textMessage,
      @NonNull AutoCompleteTextView typesFilter, @NonNull TextInputLayout typesFilterContainer) {
    this.rootView = rootView;
    this.can = can;
    this.canInputContainer = canInputContainer;
    this.canTextMessage = canTextMessage;
    this.editPassword = editPassword;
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
  public static DialogPinMulTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinMulTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets parent supply layout parameters without attaching the view. The
    // view is added below only on request, and attachToParent true then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_pin_mul_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinMulTypeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // The success path returns inside this block, so the code after it runs only through a break.
    missingId: {
      id = R.id.can;
      EditText can = ViewBindings.findChildViewById(rootView, id);
      if (can == null) {
        break missingId;
      }

      id = R.id.canInputContainer;
      LinearLayout canInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (canInputContainer == null) {
        break missingId;
      }

      id = R.id.canTextMessage;
      TextView canTextMessage = ViewBindings.findChildViewById(rootView, id);
      if (canTextMessage == null) {
        break missingId;
      }

      id = R.id.editPassword;
      EditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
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

      // The cast expects the layout root to be a ScrollView; any other root type throws
      // ClassCastException here, even after all lookups passed.
      return new DialogPinMulTypeBinding((ScrollView) rootView, can, canInputContainer,
          canTextMessage, editPassword, textMessage, typesFilter, typesFilterContainer);
    }
    // getResourceName yields the full package:id/entry name, so an absent canTextMessage is
    // reported by that name rather than by its integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
