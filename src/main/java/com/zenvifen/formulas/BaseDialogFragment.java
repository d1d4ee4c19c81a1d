package com.zenvifen.formulas;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The app's dialogs: their layouts bring their own titles, so the window shows none.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }
}
