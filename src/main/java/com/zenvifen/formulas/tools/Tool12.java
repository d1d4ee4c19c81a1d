/*
 * Converts between two angles in degrees using n1 (edt1) and n2 (edt1a). With edt2 filled, it
 * shows asin(n1·sin t1/n2) in tv1 and clears edt3. Otherwise it reads edt3, shows asin(n2·sin
 * t2/n1) and clears edt2. Layout p12 is cached in mLayout and btn1 triggers onClick; an error
 * toast appears only when neither attempt parses.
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

import static java.lang.Math.PI;
import static java.lang.Math.asin;
import static java.lang.Math.sin;

public class Tool12 extends Fragment implements View.OnClickListener {

    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p12, null);
        else {
            // The reused layout is taken out of its old container so it can be attached again.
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
                final float n1 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                final float n2 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1a)).getText().toString());
                // Example: n1 = 1, n2 = 1.5, t1 = 30 gives asin(0.5/1.5) ≈ 19.47 degrees. If
                // n1·sin t1/n2 exceeds 1, asin returns NaN rather than throwing, so NaN is
                // formatted and no toast appears.
                final float t1 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt2)).getText().toString());
                ((TextView) mLayout.findViewById(R.id.tv1)).setText(Utils.format(Math.toDegrees(asin(n1 * sin(t1 * PI / 180) / n2))));
                ((TextView) mLayout.findViewById(R.id.edt3)).setText("");
            } catch (Exception e) {
                // Runs when any parse in the first attempt fails, for example an empty edt2. This
                // reverse direction swaps the roles of n1 and n2.
                try {
                    final float n1 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                    final float n2 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1a)).getText().toString());
                    // Example: n1 = 1, n2 = 1.5, t2 = 19.47 gives asin(1.5·0.333) ≈ 30 degrees,
                    // inverting the first case.
                    final float t2 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt3)).getText().toString());
                    ((TextView) mLayout.findViewById(R.id.tv1)).setText(Utils.format(Math.toDegrees(asin(n2 * sin(t2 * PI / 180) / n1))));
                    ((TextView) mLayout.findViewById(R.id.edt2)).setText("");
                } catch (Exception e2) {
                    Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
