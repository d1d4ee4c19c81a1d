/*
 * Takes a height h (edt1) and a speed v (edt2). tv1 shows sqrt(2h/9.8). tv2 shows the square root
 * of v² plus the square of 9.8 times that first value. mLayout caches layout p04 across
 * onCreateView calls. init hooks up btn1, and onClick parses, computes and formats through
 * Utils.format; a parse error is reported by a toast.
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

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public class Tool04 extends Fragment implements View.OnClickListener {

    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p04, null);
        else {
            // Detaching the reused layout from its old parent is required before the container can
            // add it again.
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
                final float h = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                final float v = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt2)).getText().toString());
                // vy equals the value shown in tv1, and vy·9.8 works out to sqrt(2·9.8·h).
                // Example: h = 20, v = 5 gives vy ≈ 2.02 and vy·9.8 ≈ 19.80, so tv2 = sqrt(392 +
                // 25) ≈ 20.42. A negative h makes both results NaN without a toast.
                final double vy = sqrt(2 * h * 1.0 / 9.8);
                ((TextView) mLayout.findViewById(R.id.tv1)).setText(Utils.format(sqrt(2 * h * 1.0 / 9.8)));
                ((TextView) mLayout.findViewById(R.id.tv2)).setText(Utils.format(sqrt(pow(vy * 9.8, 2) + v * v)));
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
