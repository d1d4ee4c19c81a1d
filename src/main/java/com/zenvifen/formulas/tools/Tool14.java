/*
 * Works from s (edt1) and a value f1 read from edt2, or from edt3 if that fails to parse. Both
 * paths show s·f1/(f1 − s) in tv1 and a ratio in tv2. The edt2 path shows −s/(f1 − s) and clears
 * edt3; the fallback shows (f1 − s)/s and clears edt2. mLayout caches layout p14 and btn1 drives
 * onClick; a toast appears only when both paths fail.
 */
package com.zenvifen.formulas.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenvifen.formulas.util.Utils;
import com.zenvifen.pf.R;

public class Tool14 extends Fragment implements View.OnClickListener {

    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p14, null);
        else {
            // Detaching is required because the same view instance is handed back on every
            // onCreateView call.
            ViewGroup parent = (ViewGroup) mLayout.getParent();
            if (parent != null) parent.removeView(mLayout);
        }
        init();
        return mLayout;
    }

    private void init() {
        mLayout.findViewById(R.id.btn1).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn1) {
            try {
                final float s = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                // Example: s = 10, f1 = 30 gives 300/20 = 15 in tv1 and −10/20 = −0.5 in tv2. When
                // f1 equals s, the division gives Infinity or NaN rather than an exception.
                final float f1 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt2)).getText().toString());
                ((TextView) mLayout.findViewById(R.id.tv1)).setText(Utils.format(s * f1 / (f1 - s)));
                ((TextView) mLayout.findViewById(R.id.tv2)).setText(Utils.format(-s / (f1 - s)));
                ((TextView) mLayout.findViewById(R.id.edt3)).setText("");
            } catch (Exception e) {
                // Reached when edt1 or edt2 fails to parse. The value from edt3 is also named f1
                // and goes through the same tv1 expression.
                try {
                    final float s = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                    // Example: s = 10, f1 = 30 gives 15 in tv1 and 20/10 = 2 in tv2. With s = 0,
                    // the tv2 division yields Infinity or NaN without a toast.
                    final float f1 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt3)).getText().toString());
                    ((TextView) mLayout.findViewById(R.id.tv1)).setText(Utils.format(s * f1 / (f1 - s)));
                    ((TextView) mLayout.findViewById(R.id.tv2)).setText(Utils.format((f1 - s) / s));
                    ((TextView) mLayout.findViewById(R.id.edt2)).setText("");
                } catch (Exception e2) {
                    Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
