/*
 * Computes 9.8·(sin alpha − mu·cos alpha) from an angle alpha in degrees (edt1) and a coefficient
 * mu (edt2), and shows it in tv1. Layout p05 is inflated once and kept in mLayout. btn1, wired in
 * init, runs onClick, which parses both fields and formats the result with Utils.format. If either
 * field cannot be parsed, an error toast appears.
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
import static java.lang.Math.cos;
import static java.lang.Math.sin;

public class Tool05 extends Fragment implements View.OnClickListener {

    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p05, null);
        else {
            // Removing the cached view from its previous parent lets the same view be returned on
            // every recreation.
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
                final float alpha = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                // Example: alpha = 30, mu = 0.2 gives 9.8·(0.5 − 0.173) ≈ 3.20. The result is
                // negative whenever mu·cos alpha exceeds sin alpha, and no clamp is applied.
                final float mu = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt2)).getText().toString());
                ((TextView) mLayout.findViewById(R.id.tv1)).setText(Utils.format(9.8 * (sin(alpha * PI / 180) - mu * cos(alpha * PI / 180))));
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
