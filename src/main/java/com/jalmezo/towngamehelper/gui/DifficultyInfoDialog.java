package com.jalmezo.towngamehelper.gui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;

/**
 * Handles display of info on difficulty levels.
 */
public final class DifficultyInfoDialog extends android.support.v4.app.DialogFragment {
    /**
     * Tag of this dialog.
     */
    private final String dialogTag = "DialogQuestionDifficulty";

    /**
     * ID of resource string to be displayed as question description.
     */
    private int descriptionId;

    public DifficultyInfoDialog() {
        super();
    }

    /**
     * aDescriptionId is a string resource ID that is passed straight to setText, except 0, which
     * selects the easy description.
     */
    public DifficultyInfoDialog(int aDescriptionId) {
        this();
        descriptionId = aDescriptionId;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        TGHApplication.trackAppView(R.string.screen_dialog_difficulty_info);

        // After recreation the no-arg constructor leaves descriptionId at 0, so without this restore
        // the dialog would always fall back to the easy text. The key must match the one written
        // in onSaveInstanceState().
        if (savedInstanceState != null) {
            descriptionId = savedInstanceState.getInt("RES_TAG");
        }

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_difficilty_info);

        TextView descriptionView = (TextView)dialog.findViewById(R.id.description);
        // 0 stands for the easy level
        if (descriptionId == 0)
            descriptionView.setText(R.string.easy_description);
        else
            descriptionView.setText(descriptionId);
        // Tapping the description runs dismiss(), the same call DismissableDialogFragment makes on
        // cancel.
        descriptionView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View aView) {
                dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        // A transparent window background means only the inflated layout draws a background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("RES_TAG", descriptionId);
    }
}
