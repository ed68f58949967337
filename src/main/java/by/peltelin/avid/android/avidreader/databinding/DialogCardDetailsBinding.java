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
    @Override // androidx.viewbinding.ViewBinding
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
        TextView date_of_birth = (TextView) ViewBindings.findChildViewById(rootView, R.id.date_of_birth);
        if (date_of_birth == null) {
            // The resource name is fetched only on failure, to build the message.
            String resourceName = rootView.getResources().getResourceName(R.id.date_of_birth);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView docum_citizenship = (TextView) ViewBindings.findChildViewById(rootView, R.id.docum_citizenship);
        if (docum_citizenship == null) {
            String resourceName2 = rootView.getResources().getResourceName(R.id.docum_citizenship);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName2));
        }
        TextView docum_date_of_exp = (TextView) ViewBindings.findChildViewById(rootView, R.id.docum_date_of_exp);
        if (docum_date_of_exp == null) {
            String resourceName3 = rootView.getResources().getResourceName(R.id.docum_date_of_exp);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName3));
        }
        TextView docum_date_of_iss = (TextView) ViewBindings.findChildViewById(rootView, R.id.docum_date_of_iss);
        if (docum_date_of_iss == null) {
            String resourceName4 = rootView.getResources().getResourceName(R.id.docum_date_of_iss);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName4));
        }
        TextView docum_iss_board = (TextView) ViewBindings.findChildViewById(rootView, R.id.docum_iss_board);
        if (docum_iss_board == null) {
            String resourceName5 = rootView.getResources().getResourceName(R.id.docum_iss_board);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName5));
        }
        TextView docum_iss_state = (TextView) ViewBindings.findChildViewById(rootView, R.id.docum_iss_state);
        if (docum_iss_state == null) {
            String resourceName6 = rootView.getResources().getResourceName(R.id.docum_iss_state);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName6));
        }
        TextView docum_place_of_birth = (TextView) ViewBindings.findChildViewById(rootView, R.id.docum_place_of_birth);
        if (docum_place_of_birth == null) {
            String resourceName7 = rootView.getResources().getResourceName(R.id.docum_place_of_birth);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName7));
        }
        TextView docum_serial_num = (TextView) ViewBindings.findChildViewById(rootView, R.id.docum_serial_num);
        if (docum_serial_num == null) {
            String resourceName8 = rootView.getResources().getResourceName(R.id.docum_serial_num);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName8));
        }
        TextView docum_type = (TextView) ViewBindings.findChildViewById(rootView, R.id.docum_type);
        if (docum_type == null) {
            String resourceName9 = rootView.getResources().getResourceName(R.id.docum_type);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName9));
        }
        TextView fio_be = (TextView) ViewBindings.findChildViewById(rootView, R.id.fio_be);
        if (fio_be == null) {
            String resourceName10 = rootView.getResources().getResourceName(R.id.fio_be);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName10));
        }
        TextView fio_en = (TextView) ViewBindings.findChildViewById(rootView, R.id.fio_en);
        if (fio_en == null) {
            String resourceName11 = rootView.getResources().getResourceName(R.id.fio_en);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName11));
        }
        TextView fio_ru = (TextView) ViewBindings.findChildViewById(rootView, R.id.fio_ru);
        if (fio_ru == null) {
            String resourceName12 = rootView.getResources().getResourceName(R.id.fio_ru);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName12));
        }
        TextView lich = (TextView) ViewBindings.findChildViewById(rootView, R.id.lich);
        if (lich == null) {
            String resourceName13 = rootView.getResources().getResourceName(R.id.lich);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName13));
        }
        TextView sex = (TextView) ViewBindings.findChildViewById(rootView, R.id.sex);
        if (sex == null) {
            String resourceName14 = rootView.getResources().getResourceName(R.id.sex);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName14));
        }
        // Assumes the layout root is a ScrollView; any other root type throws ClassCastException
        // here.
        return new DialogCardDetailsBinding((ScrollView) rootView, date_of_birth, docum_citizenship, docum_date_of_exp, docum_date_of_iss, docum_iss_board, docum_iss_state, docum_place_of_birth, docum_serial_num, docum_type, fio_be, fio_en, fio_ru, lich, sex);
    }
}
