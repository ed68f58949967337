package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

/**
 * Holds the views of dialog_card_details. Only bind creates it, and bind throws if any of the
 * fourteen text views is absent. Every public field is therefore non-null once an instance exists.
 */
public final class DialogCardDetailsBinding implements ViewBinding {
    public final TextView dateOfBirth;
    public final TextView documCitizenship;
    public final TextView documDateOfExp;
    public final TextView documDateOfIss;
    public final TextView documIssBoard;
    public final TextView documIssState;
    public final TextView documPlaceOfBirth;
    public final TextView documSerialNum;
    public final TextView documType;
    public final TextView fioBe;
    public final TextView fioEn;
    public final TextView fioRu;
    public final TextView lich;
    private final ScrollView rootView;
    public final TextView sex;

    /**
     * Private so that every instance goes through bind and its null checks.
     */
    private DialogCardDetailsBinding(ScrollView rootView, TextView dateOfBirth, TextView documCitizenship, TextView documDateOfExp, TextView documDateOfIss, TextView documIssBoard, TextView documIssState, TextView documPlaceOfBirth, TextView documSerialNum, TextView documType, TextView fioBe, TextView fioEn, TextView fioRu, TextView lich, TextView sex) {
        this.rootView = rootView;
        this.dateOfBirth = dateOfBirth;
        this.documCitizenship = documCitizenship;
        this.documDateOfExp = documDateOfExp;
        this.documDateOfIss = documDateOfIss;
        this.documIssBoard = documIssBoard;
        this.documIssState = documIssState;
        this.documPlaceOfBirth = documPlaceOfBirth;
        this.documSerialNum = documSerialNum;
        this.documType = documType;
        this.fioBe = fioBe;
        this.fioEn = fioEn;
        this.fioRu = fioRu;
        this.lich = lich;
        this.sex = sex;
    }

    /**
     * Returns the ScrollView that bind cast from the layout root.
     */
    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }

    /**
     * No parent is given, so the root's layout params from the XML are not resolved against a
     * parent, and nothing is attached.
     */
    public static DialogCardDetailsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogCardDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is always inflated unattached. With attachToRoot true, inflate would return the
        // parent instead of the layout root, and bind would then search the wrong view.
        View root = inflater.inflate(R.layout.dialog_card_details, parent, false);
        // A true flag with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks each child up by ID in a fixed order. The first one missing throws
     * NullPointerException naming its resource, and the later ones are never checked. A view with
     * the right ID but a different type fails the cast with ClassCastException instead.
     */
    public static DialogCardDetailsBinding bind(View rootView) {
        TextView dateOfBirth = ViewBindings.findChildViewById(rootView, R.id.date_of_birth);
        if (dateOfBirth == null) {
            // The resource name is fetched only on failure, to build the message.
            String resourceName = rootView.getResources().getResourceName(R.id.date_of_birth);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView documCitizenship = ViewBindings.findChildViewById(rootView, R.id.docum_citizenship);
        if (documCitizenship == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.docum_citizenship);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView documDateOfExp = ViewBindings.findChildViewById(rootView, R.id.docum_date_of_exp);
        if (documDateOfExp == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.docum_date_of_exp);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView documDateOfIss = ViewBindings.findChildViewById(rootView, R.id.docum_date_of_iss);
        if (documDateOfIss == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.docum_date_of_iss);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView documIssBoard = ViewBindings.findChildViewById(rootView, R.id.docum_iss_board);
        if (documIssBoard == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.docum_iss_board);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView documIssState = ViewBindings.findChildViewById(rootView, R.id.docum_iss_state);
        if (documIssState == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.docum_iss_state);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView documPlaceOfBirth = ViewBindings.findChildViewById(rootView, R.id.docum_place_of_birth);
        if (documPlaceOfBirth == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.docum_place_of_birth);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView documSerialNum = ViewBindings.findChildViewById(rootView, R.id.docum_serial_num);
        if (documSerialNum == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.docum_serial_num);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView documType = ViewBindings.findChildViewById(rootView, R.id.docum_type);
        if (documType == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.docum_type);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView fioBe = ViewBindings.findChildViewById(rootView, R.id.fio_be);
        if (fioBe == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.fio_be);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView fioEn = ViewBindings.findChildViewById(rootView, R.id.fio_en);
        if (fioEn == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.fio_en);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView fioRu = ViewBindings.findChildViewById(rootView, R.id.fio_ru);
        if (fioRu == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.fio_ru);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView lich = ViewBindings.findChildViewById(rootView, R.id.lich);
        if (lich == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.lich);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView sex = ViewBindings.findChildViewById(rootView, R.id.sex);
        if (sex == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.sex);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Assumes the layout root is a ScrollView; any other root type throws ClassCastException
        // here.
        return new DialogCardDetailsBinding((ScrollView) rootView, dateOfBirth, documCitizenship, documDateOfExp, documDateOfIss, documIssBoard, documIssState, documPlaceOfBirth, documSerialNum, documType, fioBe, fioEn, fioRu, lich, sex);
    }
}
