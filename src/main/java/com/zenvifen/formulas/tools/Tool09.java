/*
 * Shows the product T·p·v of three numbers read from edt1, edt2 and edt3 in tv2. Layout p09 is
 * inflated once and cached in mLayout. Later onCreateView calls detach it from its old parent and
 * return it again, after init re-registers btn1. onClick parses the fields, multiplies them and
 * formats the product with Utils.format; if parsing fails, an error toast appears.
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

public class Tool09 extends Fragment implements View.OnClickListener {

    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p09, null);
        else {
            // The same view object survives recreation, so it is removed from the old container
            // first.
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
                final float T = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                final float p = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt2)).getText().toString());
                // Example: T = 2, p = 3, v = 4 gives 24. The product is computed in float, so very
                // large inputs overflow to Infinity without raising an exception.
                final float v = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt3)).getText().toString());
                ((TextView) mLayout.findViewById(R.id.tv2)).setText(Utils.format(T * p * v));
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
