package by.peltelin.avid.android.avidreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import by.peltelin.avid.android.avidreader.R;

/**
 * Holds the views of dialog_pin; bind guarantees both fields are non-null.
 */
public final class DialogPinBinding implements ViewBinding {
    public final EditText editPassword;
    private final ScrollView rootView;
    public final TextView textMessage;

    private DialogPinBinding(ScrollView rootView, EditText editPassword, TextView textMessage) {
        this.rootView = rootView;
        this.editPassword = editPassword;
        this.textMessage = textMessage;
    }

    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent and without attaching the result.
     */
    public static DialogPinBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogPinBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so inflate returns the layout root rather than the parent that bind
        // needs.
        View root = inflater.inflate(R.layout.dialog_pin, parent, false);
        // A true flag with a null parent throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first missing ID; textMessage is checked only after
     * editPassword is found.
     */
    public static DialogPinBinding bind(View rootView) {
        EditText editPassword = ViewBindings.findChildViewById(rootView, R.id.editPassword);
        if (editPassword == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.editPassword);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        TextView textMessage = ViewBindings.findChildViewById(rootView, R.id.textMessage);
        if (textMessage == null) {
            String resourceName = rootView.getResources().getResourceName(R.id.textMessage);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The layout root must be a ScrollView or this cast throws.
        return new DialogPinBinding((ScrollView) rootView, editPassword, textMessage);
    }
}
