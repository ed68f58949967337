/*
 * Gives typed access to the about-program layout, which is a ScrollView root holding a
 * RecyclerView for libraries. Both inflate overloads build the view tree and pass it to bind. bind
 * can also be called directly on a view that already exists. It looks up the one required child
 * and throws if that child is absent, so every instance it builds holds non-null views.
 */
package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

public final class FragmentAboutProgramBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RecyclerView librariesRecyclerView;

  private FragmentAboutProgramBinding(@NonNull ScrollView rootView,
      @NonNull RecyclerView librariesRecyclerView) {
    this.rootView = rootView;
    this.librariesRecyclerView = librariesRecyclerView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutProgramBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root's layout parameters from the layout file are
    // not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only supplies layout parameters, and attaching is
    // left to addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_about_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutProgramBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.librariesRecyclerView;
      RecyclerView librariesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (librariesRecyclerView == null) {
        break missingId;
      }

      // The cast requires the root to be a ScrollView; any other root type throws
      // ClassCastException.
      return new FragmentAboutProgramBinding((ScrollView) rootView, librariesRecyclerView);
    }
    // Reached only when the lookup returned null; id still holds R.id.librariesRecyclerView, so
    // getResourceName puts that view's package:type/entry name into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
