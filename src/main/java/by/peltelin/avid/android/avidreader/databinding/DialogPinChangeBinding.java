package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds the views of dialog_pin_change. Only bind creates it, and bind requires all nine children,
 * including the Space and the ImageView. Removing any of them from the layout makes bind throw
 * even if no code reads that field.
 */
public final class DialogPinChangeBinding implements ViewBinding {
    public final EditText editAuthPassword;
    public final EditText editNewPassword;
    public final EditText editOldPassword;
    public final ImageView imageView;
    private final ScrollView rootView;
    public final Space space;
    public final TextView textAuthMessage;
    public final TextView textMessage;
    public final AutoCompleteTextView typesFilter;
    public final TextInputLayout typesFilterContainer;

    /**
     * Private so that instances exist only after bind has checked every child.
     */
    private DialogPinChangeBinding(ScrollView rootView, EditText editAuthPassword, EditText editNewPassword, EditText editOldPassword, ImageView imageView, Space space, TextView textAuthMessage, TextView textMessage, AutoCompleteTextView typesFilter, TextInputLayout typesFilterContainer) {
        this.rootView = rootView;
        this.editAuthPassword = editAuthPassword;
        this.editNewPassword = editNewPassword;
        this.editOldPassword = editOldPassword;
        this.imageView = imageView;
        this.space = space;
        this.textAuthMessage = textAuthMessage;
        this.textMessage = textMessage;
        this.typesFilter = typesFilter;
        this.typesFilterContainer = typesFilterContainer;
    }

    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent and without attaching the result.
     */
    public static DialogPinChangeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogPinChangeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so inflate returns the layout root; passing true would return the
        // parent and bind would search the wrong view.
        View root = inflater.inflate(R.layout.dialog_pin_change, parent, false);
        // A true flag with a null parent throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks children in a fixed order and stops at the first missing ID, throwing
     * NullPointerException with its resource name. A view of the wrong type under an expected ID
     * throws ClassCastException instead.
     */
    public static DialogPinChangeBinding bind(View rootView) {
        EditText editAuthPassword = ViewBindings.findChildViewById(rootView, R.id.editAuthPassword);
        if (editAuthPassword == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.editAuthPassword);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        EditText editNewPassword = ViewBindings.findChildViewById(rootView, R.id.editNewPassword);
        if (editNewPassword == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.editNewPassword);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        EditText editOldPassword = ViewBindings.findChildViewById(rootView, R.id.editOldPassword);
        if (editOldPassword == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.editOldPassword);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        ImageView imageView = ViewBindings.findChildViewById(rootView, R.id.imageView);
        if (imageView == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.imageView);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Even this Space must be present, because the check treats every listed ID as required.
        Space space = ViewBindings.findChildViewById(rootView, R.id.space);
        if (space == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.space);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView textAuthMessage = ViewBindings.findChildViewById(rootView, R.id.textAuthMessage);
        if (textAuthMessage == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.textAuthMessage);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView textMessage = ViewBindings.findChildViewById(rootView, R.id.textMessage);
        if (textMessage == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.textMessage);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        AutoCompleteTextView typesFilter = ViewBindings.findChildViewById(rootView, R.id.typesFilter);
        if (typesFilter == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.typesFilter);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The Material TextInputLayout class must be what the layout declares under this ID, or
        // the cast fails.
        TextInputLayout typesFilterContainer = ViewBindings.findChildViewById(rootView, R.id.typesFilterContainer);
        if (typesFilterContainer == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.typesFilterContainer);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The layout root must be a ScrollView or this cast throws.
        return new DialogPinChangeBinding((ScrollView) rootView, editAuthPassword, editNewPassword, editOldPassword, imageView, space, textAuthMessage, textMessage, typesFilter, typesFilterContainer);
    }
}
