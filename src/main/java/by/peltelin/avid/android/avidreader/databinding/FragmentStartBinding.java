/*
 * Binds the fragment_start layout, whose LinearLayout root is exposed twice: as rootView through
 * getRoot and as FirstFragment. bind casts the root before any lookup, then finds fourteen
 * children by id, among them a MaterialButton from the Material Components library. It constructs
 * the holder only when all fourteen are present. The inflate overloads produce the tree and pass
 * its root to bind.
 */
package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

import com.google.android.material.button.MaterialButton;

public final class FragmentStartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, not a child, since bind assigns it from the root itself.
   */
  @NonNull
  public final LinearLayout FirstFragment;

  @NonNull
  public final ImageView cardAddIdCard;

  @NonNull
  public final TextView cardControl;

  @NonNull
  public final TextView cardPresentHCE;

  /**
   * Typed as MaterialButton, so a plain Button under the cardScan id fails the cast in bind
   * instead of being reported missing.
   */
  @NonNull
  public final MaterialButton cardScan;

  @NonNull
  public final TextView cardStatus;

  @NonNull
  public final LinearLayout hint;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView idcCardFname;

  @NonNull
  public final TextView idcCardLich;

  @NonNull
  public final TextView idcCardMname;

  @NonNull
  public final TextView idcCardName;

  @NonNull
  public final LinearLayout idcHelpInfo;

  @NonNull
  public final LinearLayout idcIdcard;

  @NonNull
  public final ImageView idcPhoto;

  private FragmentStartBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout FirstFragment, @NonNull ImageView cardAddIdCard,
      @NonNull TextView cardControl, @NonNull TextView cardPresentHCE,
      @NonNull MaterialButton cardScan, @NonNull TextView cardStatus, @NonNull LinearLayout hint,
      @NonNull TextView hintText, @NonNull TextView idcCardFname, @NonNull TextView idcCardLich,
      @NonNull TextView idcCardMname, @NonNull TextView idcCardName,
      @NonNull LinearLayout idcHelpInfo, @NonNull LinearLayout idcIdcard,
      @NonNull ImageView idcPhoto) {
    this.rootView = rootView;
    this.FirstFragment = FirstFragment;
    this.cardAddIdCard = cardAddIdCard;
    this.cardControl = cardControl;
    this.cardPresentHCE = cardPresentHCE;
    this.cardScan = cardScan;
    this.cardStatus = cardStatus;
    this.hint = hint;
    this.hintText = hintText;
    this.idcCardFname = idcCardFname;
    this.idcCardLich = idcCardLich;
    this.idcCardMname = idcCardMname;
    this.idcCardName = idcCardName;
    this.idcHelpInfo = idcHelpInfo;
    this.idcIdcard = idcIdcard;
    this.idcPhoto = idcPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned root is the layout's LinearLayout rather than
    // the parent, which bind requires. addView then attaches it on request and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStartBinding bind(@NonNull View rootView) {
    // The root's own id is not looked up, because findChildViewById searches only below the given
    // view. The cast also runs first, so a root that is not a LinearLayout throws
    // ClassCastException before any child is checked.
    LinearLayout FirstFragment = (LinearLayout) rootView;
    int id;
    // Fourteen lookups follow in field order; a break skips the return and leaves id at the
    // failing view.
    missingId: {
      id = R.id.cardAddIdCard;
      ImageView cardAddIdCard = ViewBindings.findChildViewById(rootView, id);
      if (cardAddIdCard == null) {
        break missingId;
      }

      id = R.id.cardControl;
      TextView cardControl = ViewBindings.findChildViewById(rootView, id);
      if (cardControl == null) {
        break missingId;
      }

      id = R.id.cardPresentHCE;
      TextView cardPresentHCE = ViewBindings.findChildViewById(rootView, id);
      if (cardPresentHCE == null) {
        break missingId;
      }

      id = R.id.cardScan;
      MaterialButton cardScan = ViewBindings.findChildViewById(rootView, id);
      if (cardScan == null) {
        break missingId;
      }

      id = R.id.cardStatus;
      TextView cardStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardStatus == null) {
        break missingId;
      }

      id = R.id.hint;
      LinearLayout hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // From here the layout ids use underscores while the fields are camel case, e.g.
      // idc_card_fname maps to idcCardFname. Renaming an id in the layout must be matched here.
      id = R.id.idc_card_fname;
      TextView idcCardFname = ViewBindings.findChildViewById(rootView, id);
      if (idcCardFname == null) {
        break missingId;
      }

      id = R.id.idc_card_lich;
      TextView idcCardLich = ViewBindings.findChildViewById(rootView, id);
      if (idcCardLich == null) {
        break missingId;
      }

      id = R.id.idc_card_mname;
      TextView idcCardMname = ViewBindings.findChildViewById(rootView, id);
      if (idcCardMname == null) {
        break missingId;
      }

      id = R.id.idc_card_name;
      TextView idcCardName = ViewBindings.findChildViewById(rootView, id);
      if (idcCardName == null) {
        break missingId;
      }

      id = R.id.idc_help_info;
      LinearLayout idcHelpInfo = ViewBindings.findChildViewById(rootView, id);
      if (idcHelpInfo == null) {
        break missingId;
      }

      id = R.id.idc_idcard;
      LinearLayout idcIdcard = ViewBindings.findChildViewById(rootView, id);
      if (idcIdcard == null) {
        break missingId;
      }

      id = R.id.idc_photo;
      ImageView idcPhoto = ViewBindings.findChildViewById(rootView, id);
      if (idcPhoto == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView argument, so both of the first two
      // arguments refer to the same view.
      return new FragmentStartBinding((LinearLayout) rootView, FirstFragment, cardAddIdCard,
          cardControl, cardPresentHCE, cardScan, cardStatus, hint, hintText, idcCardFname,
          idcCardLich, idcCardMname, idcCardName, idcHelpInfo, idcIdcard, idcPhoto);
    }
    // With all earlier ids found and idc_photo absent, id is still R.id.idc_photo, so the message
    // ends with id/idc_photo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
