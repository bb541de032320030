/*
 * Builds the app's about dialog with a title and icon, an acknowledgement page loaded from the
 * bundled assets into a WebView, a button that opens a mail app with a prepared subject and first
 * line, and a close button. The dialog is only created, not shown, so the caller decides when to
 * display it.
 */
package com.calvomex.metalPrice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

public class AboutDialog {

    /**
     * @param context should be an activity
     * @return the about dialog object
     */
    public static Dialog create(final Context context) {
        final AlertDialog.Builder altDlgBuilder = new AlertDialog.Builder(
                context);
        altDlgBuilder.setTitle(R.string.app_name);
        altDlgBuilder.setIcon(R.drawable.app_icon);

        altDlgBuilder.setPositiveButton(R.string.email_to_author,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The address comes from a string resource; ACTION_SENDTO with a mailto
                        // URI offers only apps that handle mail.
                        final Uri uri = Uri.parse("mailto:" + context.getString(
                                R.string.email));
                        final Intent it = new Intent(Intent.ACTION_SENDTO, uri);

                        // The subject resource is a format string that takes the internal version
                        // number as its argument.
                        final String subject = context.getString(
                                R.string.email_subject, context.getString(
                                        R.string.internal_version_number));
                        it.putExtra(Intent.EXTRA_SUBJECT, subject);
                        final String firstline = context.getString(
                                R.string.email_text_first_line);
                        it.putExtra(Intent.EXTRA_TEXT, firstline);
                        // Started from the given context; on Android a non-activity context would
                        // need a new-task flag for this call.
                        context.startActivity(it);
                    }
                });

        altDlgBuilder.setNegativeButton(R.string.close,
                new DialogInterface.OnClickListener() {

                    // An AlertDialog closes itself when either button is pressed, so no code is
                    // needed here.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final LayoutInflater infl = LayoutInflater.from(context);
        // Inflated without a parent because the builder attaches it as the dialog's content view.
        final View aboutView = infl.inflate(R.layout.about, null);
        final WebView wv = (WebView) aboutView.findViewById(R.id.wv_acknowledge);
        wv.loadUrl("file:///android_asset/acknowledge.html");
        altDlgBuilder.setView(aboutView);
        final Dialog dlg = altDlgBuilder.create();
        return dlg;
    }
}
