/*
 * Computes two values from a height h0 entered in edt1: sqrt(2·h0/9.8) goes to tv1 and
 * sqrt(2·9.8·h0) goes to tv2. onCreateView inflates layout p01 once and keeps it in mLayout. init
 * then wires btn1 to onClick, which reads the field, evaluates both expressions and formats them
 * through Utils.format. Text that cannot be parsed shows a short error toast instead.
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

import static java.lang.Math.sqrt;

public class Tool01 extends Fragment implements View.OnClickListener {

    /**
     * Holds the root view inflated on the first onCreateView call, so later calls return the same
     * views with their entered text.
     */
    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p01, null);
        else {
            // A view can have only one parent, so the cached layout is detached from the container
            // it was last added to before it is returned again.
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
                // Example: h0 = 20 gives sqrt(40/9.8) ≈ 2.02 and sqrt(392) ≈ 19.80. Empty or
                // non-numeric text makes parseFloat throw. A negative height yields NaN from sqrt
                // rather than an exception.
                final float h0 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                ((TextView) mLayout.findViewById(R.id.tv1)).setText(Utils.format(sqrt(2 * h0 / 9.8d)));
                ((TextView) mLayout.findViewById(R.id.tv2)).setText(Utils.format(sqrt(h0 * 2 * 9.8d)));
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
