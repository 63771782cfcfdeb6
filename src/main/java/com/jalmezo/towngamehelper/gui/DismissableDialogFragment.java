package com.jalmezo.towngamehelper.gui;

import android.content.DialogInterface;
import android.os.Bundle;

public class DismissableDialogFragment extends android.support.v4.app.i {
    /**
     * Called when the fragment is first created.
     */
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // J is set here at creation, so the check in u_() passes whenever f is present.
        J = true;
    }

    /**
     * Called when the corresponding dialog view is destroyed.
     * Clears the dismiss message of the dialog before the view goes away.
     */
    @Override
    public final void u_() {
        if ((f != null) && (J)) {
            f.setDismissMessage(null);
        }
        super.u_();
    }

    /**
     * Called when the dialog is canceled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // After the base cancel handling, a(false) runs as well.
        a(false);
    }
}
