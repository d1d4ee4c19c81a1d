/*
 * Computes one value from two numeric fields and shows it in a text view when the button is
 * pressed. onCreateView inflates the layout once and keeps it, init attaches the button to
 * onClick, and onClick parses both inputs, applies vlt × √(1 − v0² / 9×10^16) and formats the
 * result with Utils.format.
 */
package com.zenvifen.formulas.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenvifen.formulas.util.Utils;
import com.zenvifen.pf.R;

public class Tool15 extends Fragment implements OnClickListener {

    private View mLayout;

    public Tool15() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mLayout == null) {
            mLayout = inflater.inflate(R.layout.p15, null);
        } else {
            // A kept view that is still attached to an old container must be detached first, since
            // a view can have only one parent.
            if (mLayout.getParent() != null) ((ViewGroup) mLayout.getParent()).removeView(mLayout);
        }
        init();
        return mLayout;
    }

    private void init() {
        mLayout.findViewById(R.id.btn1).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                try {
                    float v0, vlt;
                    EditText editText1, editText2;
                    editText1 = mLayout.findViewById(R.id.edt1);
                    editText2 = mLayout.findViewById(R.id.edt2);
                    // Float.parseFloat throws on empty or malformed text, and the catch turns that
                    // into the error toast.
                    v0 = Float.parseFloat(editText1.getText().toString());
                    vlt = Float.parseFloat(editText2.getText().toString());
                    TextView textView = mLayout.findViewById(R.id.tv1);
                    // Example: v0 = 1.8×10^8 and vlt = 10 give 1 − 0.36 = 0.64, root 0.8, result
                    // 8; for |v0| above 3×10^8 Math.sqrt returns NaN rather than throwing.
                    double t = vlt * Math.sqrt(1 - v0 * v0 / (9 * (Math.pow(10, 16))));
                    textView.setText(Utils.format(t));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
