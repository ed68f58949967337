// Stand-in for LicenserDialog of the licences dialog library com.marcoscg:licenser, which no
// registry here serves: a dialog that lists the libraries given, each with its link and licence.
package com.marcoscg.licenser;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class LicenserDialog {
    private final Context context;
    private final List<Library> libraries = new ArrayList<>();
    private String title;
    private String customNoticeTitle;
    private Integer backgroundColor;
    private int positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonListener;

    public LicenserDialog(Context context) {
        this.context = context;
    }

    public LicenserDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * @param customNoticeTitle heading shown above the list of libraries
     */
    public LicenserDialog setCustomNoticeTitle(String customNoticeTitle) {
        this.customNoticeTitle = customNoticeTitle;
        return this;
    }

    public LicenserDialog setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * Adds one library to the list, in the order of the calls.
     */
    public LicenserDialog setLibrary(Library library) {
        libraries.add(library);
        return this;
    }

    public LicenserDialog setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        this.positiveButtonText = text;
        this.positiveButtonListener = listener;
        return this;
    }

    public void show() {
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);
        if (customNoticeTitle != null) {
            list.addView(text(customNoticeTitle, Typeface.BOLD, padding));
        }
        for (Library library : libraries) {
            list.addView(text(library.name, Typeface.BOLD, 0));
            TextView url = text(library.url, Typeface.NORMAL, 0);
            Linkify.addLinks(url, Linkify.WEB_URLS);
            list.addView(url);
            list.addView(text(library.license.getTitle(), Typeface.ITALIC, padding));
        }
        ScrollView view = new ScrollView(context);
        view.addView(list);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view);
        if (positiveButtonText != 0) {
            builder.setPositiveButton(positiveButtonText, positiveButtonListener);
        }
        AlertDialog dialog = builder.show();
        if (backgroundColor != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
    }

    private TextView text(String text, int style, int bottomPadding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTypeface(null, style);
        view.setPadding(0, 0, 0, bottomPadding);
        return view;
    }
}
