// Stand-in for ChangelogBuilder of the changelog library by MFlisar (com.michaelflisar.changelog),
// which no registry here serves. It builds a dialog from the app's changelog XML: root
// <changelog>, <release versionName=".." versionCode=".."> elements holding <info>, <new> and
// <bugfix> text items; releases are shown newest first.
package com.michaelflisar.changelog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChangelogBuilder {
    private static final String PREFERENCES = "changelog";
    private static final String LAST_SHOWN_VERSION_CODE = "lastShownVersionCode";

    private boolean useBulletList;
    private boolean managedShowOnStart;
    private boolean rateButton;
    private String title;
    private String okButtonLabel;
    private String rateButtonLabel;
    private int xmlFile;

    private static final class Release {
        String versionName;
        long versionCode;
        final List<String> items = new ArrayList<>();
    }

    public ChangelogBuilder withUseBulletList(boolean useBulletList) {
        this.useBulletList = useBulletList;
        return this;
    }

    /**
     * With true, the dialog is shown only once for each versionCode of the app.
     */
    public ChangelogBuilder withManagedShowOnStart(boolean managedShowOnStart) {
        this.managedShowOnStart = managedShowOnStart;
        return this;
    }

    /**
     * With true, the dialog gets a button that opens the app's store page.
     */
    public ChangelogBuilder withRateButton(boolean rateButton) {
        this.rateButton = rateButton;
        return this;
    }

    public ChangelogBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public ChangelogBuilder withOkButtonLabel(String okButtonLabel) {
        this.okButtonLabel = okButtonLabel;
        return this;
    }

    public ChangelogBuilder withRateButtonLabel(String rateButtonLabel) {
        this.rateButtonLabel = rateButtonLabel;
        return this;
    }

    /**
     * @param xmlFile id of the changelog XML resource (R.xml.*)
     */
    public ChangelogBuilder withXmlFile(int xmlFile) {
        this.xmlFile = xmlFile;
        return this;
    }

    /**
     * @param flag the caller passes false; nothing in the sources tells what it selects, so it
     *     changes nothing here
     */
    public void buildAndShowDialog(AppCompatActivity activity, boolean flag) {
        // In the changelog library, the flag chooses a dark or a light dialog theme. This stub
        // ignores it, and the dialog takes the activity's theme either way.
        long versionCode = versionCode(activity);
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, AppCompatActivity.MODE_PRIVATE);
        if (managedShowOnStart && preferences.getLong(LAST_SHOWN_VERSION_CODE, -1) == versionCode) {
            return;
        }
        List<Release> releases = readReleases(activity);
        releases.sort((a, b) -> Long.compare(b.versionCode, a.versionCode));

        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Release release : releases) {
            if (text.length() > 0) {
                text.append("\n");
            }
            int start = text.length();
            text.append(release.versionName != null ? release.versionName : String.valueOf(release.versionCode));
            text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append("\n");
            for (String item : release.items) {
                text.append(useBulletList ? "\u2022 " : "").append(item).append("\n");
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(okButtonLabel != null ? okButtonLabel : activity.getString(android.R.string.ok), null);
        if (rateButton) {
            builder.setNeutralButton(rateButtonLabel, (dialog, which) -> {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // no store app to open the page
                }
            });
        }
        builder.show();
        preferences.edit().putLong(LAST_SHOWN_VERSION_CODE, versionCode).apply();
    }

    private static long versionCode(AppCompatActivity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    private List<Release> readReleases(AppCompatActivity activity) {
        List<Release> releases = new ArrayList<>();
        try (XmlResourceParser parser = activity.getResources().getXml(xmlFile)) {
            Release release = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "release":
                        release = new Release();
                        release.versionName = parser.getAttributeValue(null, "versionName");
                        String code = parser.getAttributeValue(null, "versionCode");
                        release.versionCode = code != null ? Long.parseLong(code.trim()) : 0;
                        releases.add(release);
                        break;
                    case "info":
                    case "new":
                    case "bugfix":
                        if (release != null) {
                            release.items.add(parser.nextText().trim());
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Unreadable changelog XML", e);
        }
        return releases;
    }
}
