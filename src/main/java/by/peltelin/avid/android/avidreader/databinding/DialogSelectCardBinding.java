/*
 * Binds the views of the dialog_select_card layout to typed fields so callers avoid repeated id
 * lookups. The inflate overloads build the view tree and hand its root to bind. bind finds each
 * required child by id and fails on the first one that is absent. Only when all three are present
 * does it wrap the ScrollView root and the children in an immutable holder.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

/**
 * Диалог выбора карты
 * */
public final class DialogSelectCardBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RecyclerView cardShortRecyclerview;

  @NonNull
  public final LinearLayout recyclerviewLayout;

  @NonNull
  public final TextView textMessage;

  private DialogSelectCardBinding(@NonNull ScrollView rootView,
      @NonNull RecyclerView cardShortRecyclerview, @NonNull LinearLayout recyclerviewLayout,
      @NonNull TextView textMessage) {
    this.rootView = rootView;
    this.cardShortRecyclerview = cardShortRecyclerview;
    this.recyclerviewLayout = recyclerviewLayout;
    this.textMessage = textMessage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false lets the root take layout params from the
    // parent without being added to it. When attachToParent is true the parent must be non-null,
    // since the root is then added by addView below.
    View root = inflater.inflate(R.layout.dialog_select_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectCardBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id at the first missing view.
    // For example, if recyclerview_layout is absent the search stops there and textMessage is
    // never looked up.
    missingId: {
      id = R.id.card_short_recyclerview;
      RecyclerView cardShortRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (cardShortRecyclerview == null) {
        break missingId;
      }

      id = R.id.recyclerview_layout;
      LinearLayout recyclerviewLayout = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewLayout == null) {
        break missingId;
      }

      id = R.id.textMessage;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      return new DialogSelectCardBinding((ScrollView) rootView, cardShortRecyclerview,
          recyclerviewLayout, textMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
