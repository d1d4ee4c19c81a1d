/*
 * Computes v1·(1 + t1/273) from t1 (edt1, parsed as a double) and v1 (edt2), and shows it in tv1.
 * mLayout holds layout p08, inflated on the first onCreateView call and reused after it is
 * detached from its old parent. init wires btn1 to onClick, which parses, computes and formats the
 * result with Utils.format. Unparseable text shows an error toast instead.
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

public class Tool08 extends Fragment implements View.OnClickListener {

    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p08, null);
        else {
            // The reused view is detached first so the container can add it again without
            // conflict.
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
                final double t1 = Double.parseDouble(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                // Example: v1 = 10, t1 = 27.3 gives 10·(1 + 0.1) = 11. Because t1 is a double,
                // t1/273 and the product are evaluated in double arithmetic.
                final float v1 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt2)).getText().toString());
                ((TextView) mLayout.findViewById(R.id.tv1)).setText(Utils.format(v1 * (1 + (t1 / 273))));
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
