/*
 * When btn1 is pressed, the fragment computes the height h = v0²/(2g) and the time t = v0/g for
 * the speed typed in edt1, and shows them in tv1 and tv2 through Utils.format. It keeps one
 * inflated layout for its whole life.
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

/**
 * Fragment that reads the speed of a body thrown straight up and shows its highest point and the
 * time to reach it, with g = 9.8.
 */
public class Tool02 extends Fragment implements View.OnClickListener {

    private View mLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated only once. When the fragment's view is rebuilt, the same view,
        // with the text typed into it, is taken off its previous parent first, because a view
        // can't be added to a second parent.
        if (mLayout == null)
            mLayout = inflater.inflate(R.layout.p02, null);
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
                // Example: v0 = 19.6 gives h = 384.16 / 19.6 = 19.6 and t = 2.
                final float v0 = Float.parseFloat(((EditText) mLayout.findViewById(R.id.edt1)).getText().toString());
                ((TextView) mLayout.findViewById(R.id.tv1)).setText(Utils.format(v0 * v0 / (2 * 9.8d)));
                ((TextView) mLayout.findViewById(R.id.tv2)).setText(Utils.format(v0 / 9.8d));
            } catch (Exception e) {
                // parseFloat throws NumberFormatException on empty or non-numeric text, so the
                // toast replaces any result.
                Toast.makeText(getActivity(), R.string.error_invalid_data, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
