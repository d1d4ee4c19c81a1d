/*
 * Wraps an AlertDialog built from the given context, setting the title and message only when they
 * are non-empty. setAlertDialogButton assigns each button to its slot by whichButton, so a later
 * button given for the same slot replaces the earlier one.
 */
package com.zenvifen.formulas;

import android.app.AlertDialog;
import android.content.Context;

import com.zenvifen.formulas.util.AlertDialogButton;

public class GenericDialog {
	private Context mContext;
	private AlertDialog mdialog;
	public GenericDialog(Context context,String title, String msg){
		this.mContext = context;
		mdialog = new AlertDialog.Builder(mContext).create();
		if(title !=null && title.length()>0){
			mdialog.setTitle(title);
		}
		if(msg!=null && msg.length()>0){
			mdialog.setMessage(msg);
		}
	}
	public void setAlertDialogButton(AlertDialogButton... AlertDialogButtons){
		if(AlertDialogButtons!=null){
			for(AlertDialogButton b:AlertDialogButtons){
				mdialog.setButton(b.whichButton, b.text, b.listener);
			}
		}
	}
	public void setMessage(String msg){
		mdialog.setMessage(msg);
	}
	public void show(){
		mdialog.show();
	}
	public void dismiss(){
		mdialog.dismiss();
	}
}
