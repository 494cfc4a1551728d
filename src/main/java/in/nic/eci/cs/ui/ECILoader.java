/*
 * A modal loading dialog that shows an animated image. Each static show method builds, displays
 * and returns the dialog, and callers keep that reference to cancel the dialog when their work
 * ends. Both overloads build the same dialog.
 */
package in.nic.eci.cs.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.ImageView;

import in.nic.eci.cs.R;

public class ECILoader extends AlertDialog {
    public ECILoader(Context context, int theme) {
        super(context, theme);
    }

    public static ECILoader show(Context context) {
        // show a non-cancelable dialog holding an animated loader image
        ECILoader dialog = new ECILoader(context, R.style.AppTheme_DialogStyle);
        dialog.setTitle("");
        dialog.setMessage("");

        // The dialog cannot be cancelled by back or by an outside tap, so only code can close it;
        // the fragments do this in handleMessage.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the layout's drawable must be an AnimationDrawable, or the
        // cast below fails.
        ImageView imv = (ImageView) inflater.inflate(R.layout.loader, null);
        AnimationDrawable animation = (AnimationDrawable) imv.getDrawable();
        // The animation is started before the dialog is shown, so it is already running when the
        // dialog appears.
        animation.start();

        dialog.setView(imv);

        dialog.show();
        return dialog;
    }
    public static ECILoader show(Context context, String text) {
        // same loader as above; the text is not displayed
        ECILoader dialog = new ECILoader(context, R.style.AppTheme_DialogStyle);
        dialog.setTitle("");
        dialog.setMessage("");

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView imv = (ImageView) inflater.inflate(R.layout.loader, null);
        AnimationDrawable animation = (AnimationDrawable) imv.getDrawable();
        animation.start();

        dialog.setView(imv);

        dialog.show();

        return dialog;
    }
}
