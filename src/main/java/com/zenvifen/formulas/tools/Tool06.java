/*
 * Multiplies two masses m1 (edt1) and m2 (edt2) by 6.67·10^-11 and divides by r² from edt3,
 * showing the result in tv2. Layout p06 is inflated once into mLayout and detached from any old
 * parent on later calls. btn1 fires onClick, which parses the three fields and formats the result
 * with Utils.format, or shows an error toast on bad input.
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

public class Tool06 extends Fragment implements View.OnClickListener {

    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p06, null);
        else {
            // Required because the layout is reused and may still be attached to the previous
            // container.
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
                final float m1 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                final float m2 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt2)).getText().toString());
                // Example: m1 = m2 = 1000, r = 1 gives 10^6·6.67·10^-11 = 6.67·10^-5. With r = 0
                // the floating-point division gives Infinity or NaN instead of throwing, so no
                // toast appears.
                final float r = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt3)).getText().toString());
                ((TextView) mLayout.findViewById(R.id.tv2)).setText(Utils.format(m1 * m2 * 6.67 * Math.pow(10, -11) / (r * r)));
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
