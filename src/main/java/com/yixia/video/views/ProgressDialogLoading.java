/*
 * A ProgressDialog that shows the given message from construction.
 */
package com.yixia.video.views;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogLoading extends ProgressDialog {

	public ProgressDialogLoading(Context context , String message) {
		super(context);
		setMessage(message);
	}

}
