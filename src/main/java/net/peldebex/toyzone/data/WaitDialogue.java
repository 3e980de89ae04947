/*
 * Shows a modal wait dialog with no title, a transparent window background and wait_dialog as
 * content. Back and outside touches cannot close it, so finishDialogue must be called to remove
 * it.
 */
package net.peldebex.toyzone.data;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import net.peldebex.toyzone.R;

public class WaitDialogue {
	
	Dialog custom ;
	
	private Activity activity;
	
	public WaitDialogue(Activity act)
	{
		activity = act;
	}
	
	public void ShowDialog()
	{
		// A new Dialog on every call; custom refers only to the latest one.
		custom = new Dialog(activity);
		custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		custom.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		custom.setCancelable(false);

		custom.setContentView(R.layout.wait_dialog);
		custom.show();
	}
	
	/**
	 * Must follow ShowDialog, since custom is assigned only there and is null before it.
	 */
	public void finishDialogue()
	{
		if(custom.isShowing())
			custom.dismiss();
	}
}
