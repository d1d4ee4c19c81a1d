/*
 * Asks the user to rate the app with three buttons, all handled by one click method that always
 * closes the dialog. Rating sets SHOW_RATE_APP in shared preferences and opens the store page
 * built from STORE_NAME and PACKAGE_FULL. Declining sets SHOW_RATE_APP and NO_THANKS, and the
 * remind button changes no preference.
 */
package com.zenvifen.formulas;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.pf.R;

public class RateAppDialogFragment extends BaseDialogFragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rate_app_dialog, container);
        Button rateItBtn = view.findViewById(R.id.btn_rate_it);
        rateItBtn.setOnClickListener(this);
        Button noThanksBtn = view.findViewById(R.id.btn_no_thanks);
        noThanksBtn.setOnClickListener(this);
        Button remindBtn = view.findViewById(R.id.btn_remind);
        remindBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Context ctx = getActivity();
        switch (v.getId()) {
            case R.id.btn_rate_it:
                // Both the rate and decline buttons set the SHOW_RATE_APP flag, so the prompt is
                // not shown again.
                Utils.setSharedPreferencesBoolean(ctx, Constant.SHOW_RATE_APP, true);

                Uri uri = Uri.parse(Constant.STORE_NAME + Constant.PACKAGE_FULL);
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    ctx.startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    // No app on the device handles market links.
                    Log.e(Constant.LogTag, "RateAppDialogFragment/rate " + e);
                }
                break;
            // NO_THANKS is written only here, which separates a decline from a rating.
            case R.id.btn_no_thanks:
                Utils.setSharedPreferencesBoolean(ctx, Constant.SHOW_RATE_APP, true);
                Utils.setSharedPreferencesBoolean(ctx, Constant.NO_THANKS, true);
                break;
            // The remind button ends up here and writes nothing.
            default:
                break;
        }
        // Every button closes the dialog, including after a failed store launch.
        dismiss();
    }
}
