/*
 * Evaluates two expressions of a speed v (edt1) and an angle alpha in degrees (edt2). tv1 gets
 * v²·sin²(alpha)/19.6 and tv2 gets v²·sin(2·alpha)/9.8. Layout p03 is inflated once into mLayout
 * and reattached on later onCreateView calls. btn1 triggers onClick, which parses both fields and
 * formats the results with Utils.format; if either parse fails, an error toast appears.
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
import static java.lang.Math.pow;
import static java.lang.Math.sin;

public class Tool03 extends Fragment implements View.OnClickListener {

    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p03, null);
        else {
            // The cached view may still belong to an earlier container; removing it first lets the
            // fragment attach it again.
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
                final float v = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                // Both sin calls convert degrees to radians with PI/180. Example: v = 10, alpha =
                // 30 gives 100·0.25/19.6 ≈ 1.28 and 100·0.866/9.8 ≈ 8.84.
                final float alpha = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt2)).getText().toString());
                ((TextView) mLayout.findViewById(R.id.tv1)).setText(Utils.format(((v * v) * pow(sin(PI * alpha / 180), 2) / 19.6)));
                ((TextView) mLayout.findViewById(R.id.tv2)).setText(Utils.format((v * v) * sin(2 * alpha * PI / 180) / 9.8));
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
