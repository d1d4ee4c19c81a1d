package com.zenvifen.formulas.util;

import android.content.DialogInterface;

/**
 * One button of a GenericDialog: which button it is, its text and what it does.
 */
public class AlertDialogButton {
	public int whichButton;
	public String text;
	public DialogInterface.OnClickListener listener;

	public AlertDialogButton(int whichButton, String text, DialogInterface.OnClickListener listener) {
		this.whichButton = whichButton;
		this.text = text;
		this.listener = listener;
	}
}
