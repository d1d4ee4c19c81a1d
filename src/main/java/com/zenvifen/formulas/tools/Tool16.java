/*
 * Divides the second input by √(1 − v0² / 9×10^16) when the button is pressed and shows the
 * formatted result. The inflated layout is kept across view recreation and reused, and input that
 * fails to parse shows an error toast instead of a result.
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

public class Tool16 extends Fragment implements OnClickListener {

	private View mLayout;

	public Tool16() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mLayout == null) {
			mLayout = inflater.inflate(R.layout.p16, null);
		} else {
			// The kept view may still belong to a previous container, and a view can only have one
			// parent.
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
				v0 = Float.parseFloat(editText1.getText().toString());
				vlt = Float.parseFloat(editText2.getText().toString());
				TextView textView = mLayout.findViewById(R.id.tv1);
				// Example: v0 = 1.8×10^8 and vlt = 8 give root 0.8 and result 10; as |v0| nears
				// 3×10^8 the divisor nears 0 and the result grows without bound, and beyond it the
				// root is NaN, which raises no exception.
				double t = vlt
						/ Math.sqrt(1 - v0 * v0 / (9 * (Math.pow(10, 16))));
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
