/*
 * Gives typed access to the authentication layout, which is a LinearLayout root with one
 * MaterialButton, buttonOk. The inflate overloads create the view tree and hand it to bind, which
 * callers may also use on a view inflated elsewhere. bind returns an instance only when the button
 * is found and throws otherwise, so buttonOk is never null on a built instance.
 */
package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

import com.google.android.material.button.MaterialButton;

public final class FragmentAuthenticationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonOk;

  private FragmentAuthenticationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonOk) {
    this.rootView = rootView;
    this.buttonOk = buttonOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller must add the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_authentication, parent, false);
    // Attaching is done here rather than by the inflater; a true flag with a null parent makes
    // addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthenticationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.buttonOk;
      MaterialButton buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if the given root is not a LinearLayout.
      return new FragmentAuthenticationBinding((LinearLayout) rootView, buttonOk);
    }
    // Reached only when the lookup failed; getResourceName turns the id into its
    // package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
