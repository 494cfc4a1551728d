/*
 * Shows a modal dialog with one text field plus confirm and cancel buttons. Confirm with empty
 * input puts an error on the field. With input present it hides the keyboard, swaps the field and
 * buttons for an animated progress image, and passes the fragment to the host activity through
 * NoticeDialogListener. The host has to implement that interface, and onAttach enforces this.
 */
package in.nic.eci.cs.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import in.nic.eci.cs.R;

public class InputFragment extends DialogFragment implements Handler.Callback {
    /**
     * Set in onAttach from the host activity; the confirm handler calls it without a null check,
     * so the fragment must be attached first.
     */
    NoticeDialogListener mListener;
    private TextInputLayout text;
    private ImageView pb;
    private LinearLayout linear;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        ViewGroup view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.input_dialog, null);
        pb = (ImageView) view.findViewById(R.id.input_dialog_progress);
        text = (TextInputLayout) view.findViewById(R.id.input_dialog_text_input);
        linear = (LinearLayout) view.findViewById(R.id.input_dialog_button_bar);
        // With cancellation turned off here and outside touches ignored below, the dialog can only
        // be closed by the cancel button or by the host.
        builder.setView(view).setCancelable(false);
        // Add action buttons
        view.findViewById(R.id.button_input_dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or unchanged field only shows the required-field error and keeps the
                // dialog open.
                if (TextUtils.isEmpty(text.getEditText().getText().toString())) {
                    text.setError(getString(R.string.error_field_required));
                } else {
                    text.setError(null);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the field is removed, so it does not stay up
                    // over the progress view.
                    imm.hideSoftInputFromWindow(getDialog().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    text.setError(null);
                    // The input and the button row are hidden, which prevents a second confirm
                    // while the host is working.
                    text.setVisibility(View.GONE);
                    linear.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                    // The cast works only if the progress image's drawable is an
                    // AnimationDrawable; the animation is started so the image moves.
                    AnimationDrawable aniDrawable = (AnimationDrawable) pb.getDrawable();
                    aniDrawable.start();
                    // The host takes the value from here and closes the dialog.
                    mListener.onDialogPositiveClick(InputFragment.this);
                }
            }
        });
        view.findViewById(R.id.button_input_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without calling the listener.
                InputFragment.this.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the dialog window first appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Fails as soon as the fragment is attached when the host activity does not implement
     * NoticeDialogListener, instead of failing later on the first confirm.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Accepts every message and does nothing with it.
        return true;
    }

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface. */
    public interface NoticeDialogListener {
        /**
         * Receives the dialog fragment itself, so the host can act on it, for example by
         * dismissing it once its work is done.
         */
        void onDialogPositiveClick(DialogFragment dialog);
    }
}
