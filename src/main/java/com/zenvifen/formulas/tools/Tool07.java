/*
 * Solves a proportion from f1 (edt1) and f2 (edt1a), using whichever of edt2 or edt3 holds a
 * number. With edt2 filled, it shows l1·f2/f1 in tv1 and clears edt3. Otherwise it reads edt3,
 * shows l2·f1/f2 and clears edt2. Layout p07 is cached in mLayout and btn1 drives onClick; a toast
 * appears only when both attempts fail.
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

public class Tool07 extends Fragment implements View.OnClickListener {

    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p07, null);
        else {
            // The cached layout must leave its old parent before it is returned, because a view
            // cannot have two parents.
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
                final float f1 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                final float f2 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1a)).getText().toString());
                // Example: f1 = 2, f2 = 4, l1 = 3 gives 3·4/2 = 6. f1 = 0 gives Infinity rather
                // than an exception.
                final float l1 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt2)).getText().toString());
                ((TextView) mLayout.findViewById(R.id.tv1)).setText(Utils.format(l1 * f2 / f1));
                ((TextView) mLayout.findViewById(R.id.edt3)).setText("");
            } catch (Exception e) {
                // Reached when any parse in the first attempt fails, typically an empty edt2. f1
                // and f2 are parsed again here because the earlier locals are out of scope.
                try {
                    final float f1 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                    final float f2 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1a)).getText().toString());
                    // Example: f1 = 2, f2 = 4, l2 = 6 gives 6·2/4 = 3, the inverse of the first
                    // path.
                    final float l2 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt3)).getText().toString());
                    ((TextView) mLayout.findViewById(R.id.tv1)).setText(Utils.format(l2 * f1 / f2));
                    ((TextView) mLayout.findViewById(R.id.edt2)).setText("");
                } catch (Exception e2) {
                    Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
