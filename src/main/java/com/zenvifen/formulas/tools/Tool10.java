/*
 * Shows T·p·3·v, built from three numbers in edt1, edt2 and edt3, in tv2. Layout p10 is inflated
 * on the first onCreateView call, kept in mLayout, and detached from its previous parent before
 * each reuse. init connects btn1 to onClick, which parses the fields, computes the product and
 * formats it with Utils.format; unparseable input shows an error toast.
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

public class Tool10 extends Fragment implements View.OnClickListener {

    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p10, null);
        else {
            // Detaching is needed because the cached view may still sit in the container from a
            // previous creation.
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
                // Example: T = 2, p = 3, v = 4 gives 2·3·3·4 = 72. The multiplication runs in
                // float, with the int 3 promoted, so overflow gives Infinity rather than an
                // exception.
                final float v = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt3)).getText().toString());
                ((TextView) mLayout.findViewById(R.id.tv2)).setText(Utils.format(T * p * 3 * v));
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
