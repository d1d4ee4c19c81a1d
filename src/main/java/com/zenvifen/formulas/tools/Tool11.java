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

/**
 * Fragment that reads the amount of gas n, its temperature T and volume V and shows its pressure
 * p = n * R * T / V in tv2, with R = 8.31.
 */
public class Tool11 extends Fragment implements View.OnClickListener {

    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p11, null);
        else {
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
                final float n = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                final float T = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt2)).getText().toString());
                // A volume of 0 gives Infinity, shown without a toast like its neighbours.
                // Example: n = 1, T = 300, V = 0.0249 gives 8.31 * 300 / 0.0249 ≈ 100120.
                final float V = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt3)).getText().toString());
                ((TextView) mLayout.findViewById(R.id.tv2)).setText(Utils.format(n * 8.31 * T / V));
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
