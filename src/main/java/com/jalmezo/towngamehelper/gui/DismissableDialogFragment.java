package com.jalmezo.towngamehelper.gui;

import android.content.DialogInterface;
import android.os.Bundle;

public class DismissableDialogFragment extends android.support.v4.app.DialogFragment {
    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining is set here at creation, so the check in onDestroyView() passes whenever the
        // dialog is present.
        setRetainInstance(true);
    }

    /**
     * Called when the corresponding dialog view is destroyed.
     * Clears the dismiss message of the dialog before the view goes away.
     */
    @Override
    public final void onDestroyView() {
        if ((getDialog() != null) && (getRetainInstance())) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Called when the dialog is canceled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // After the base cancel handling, dismiss() runs as well.
        dismiss();
    }
}
