/*
 * Chains two arcsine steps from t_f (edt1), an angle n1 in degrees (edt2) and a divisor n2 (edt3).
 * It shows the final angle t_2 in tv1 and n1 + t_2 − t_f in tv2. Layout p13 is inflated once and
 * cached in mLayout. btn1, registered in init, runs onClick, which parses, computes and formats
 * with Utils.format; a parse failure shows an error toast.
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

public class Tool13 extends Fragment implements View.OnClickListener {

    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p13, null);
        else {
            // The cached view must be removed from its earlier parent before it is returned again.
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
                final float t_f = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                final float n1 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt2)).getText().toString());
                final double n2 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt3)).getText().toString());
                // t_r is t_f minus asin(sin(n1)/n2) in degrees, converted back to radians for the
                // next sin call. Example: t_f = 60, n1 = 45, n2 = 1.5 gives asin(0.4714) ≈ 28.13,
                // so t_r ≈ 31.87 degrees.
                final double t_r = (t_f - Math.toDegrees(Math.asin(Math.sin(n1 * (Math.PI / 180)) / n2))) * (Math.PI / 180);
                // Continuing the example, 1.5·sin(31.87°) ≈ 0.792, so asin gives t_2 ≈ 52.37 and
                // tv2 shows 45 + 52.37 − 60 ≈ 37.37. When n2·sin t_r exceeds 1, asin yields NaN
                // instead of throwing.
                final double t_2 = Math.toDegrees(Math.asin(n2 * Math.sin(t_r)));
                ((TextView) mLayout.findViewById(R.id.tv1)).setText(Utils.format(t_2));
                ((TextView) mLayout.findViewById(R.id.tv2)).setText(Utils.format(n1 + t_2 - t_f));
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
