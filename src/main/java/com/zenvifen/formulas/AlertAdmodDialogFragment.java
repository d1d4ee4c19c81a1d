/*
 * Shows the ads reminder as a dialog without a window title. Its close button first reports the
 * tapped view to the event given through setEvent, then dismisses the dialog, so the event runs
 * while the dialog is still showing.
 */
package com.zenvifen.formulas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvifen.pf.R;

/**
 * Reminds the user that ads keep the app free; its close button reports to the event.
 */
public class AlertAdmodDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private AlertAdmodDialogFragmentEvent mEvent;

    public void setEvent(AlertAdmodDialogFragmentEvent event) {
        this.mEvent = event;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_admod_dialog, container);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // With no event set, closing only dismisses the dialog.
        if (mEvent != null) {
            mEvent.onCloseClick(v);
        }
        dismiss();
    }

    public interface AlertAdmodDialogFragmentEvent {
        void onCloseClick(View v);
    }
}
