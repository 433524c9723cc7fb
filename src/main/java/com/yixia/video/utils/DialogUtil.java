/*
 * Static helpers that show centered toasts, list-choice alert dialogs and progress dialogs for a
 * given Context. The two-argument toast overloads pass Toast.LENGTH_SHORT to the three-argument
 * forms, which keep the last toast in a shared static field.
 */
package com.yixia.video.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.video.application.VideoApplication;

public class DialogUtil {

	public static final int EDIT_LIVE_TITLE_FINISHED = 50;
	/**
	 * Overwritten by every toast call; earlier toasts are not cancelled here.
	 */
	private static Toast toast;
	/**
	 * Created for each DialogUtil instance from the application context; the static methods never
	 * touch it.
	 */
	TextAdapter textAdapter = new TextAdapter(VideoApplication.getInstance(), 0);
	/**
	 * Not read by the toast methods, whose own duration parameter hides it.
	 */
	public static final int duration = 5000;
	private static Dialog logoutDialog;
	
	public static void exitDialog(final Context context) {
	}
	
	public static void buildDialog(Context context, String title, String message) {
	}
	
	public static void buildDialogAndFinishActivity(Activity activity, String title, String message) {
	}
	
	public static void logoutDialog(Context context) {
	}
	
	/**
	 * itemsId names an array resource; the listener receives the index of the tapped row.
	 */
	public static void operationDialog(Context context, DialogInterface.OnClickListener listener, int itemsId) {
        new AlertDialog.Builder(context)
                .setItems(itemsId, listener).show();
	}

	public static void toast(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}
	
	public static void toast(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT);
	}
	
	public static void toast(Context context, String text, int duration) {
		toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void toast(Context context, int resId, int duration) {
		toast = Toast.makeText(context, resId, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showVerticalToast(Context context, String text) {
	}
	
	/**
	 * Returns the dialog without showing it, so the caller must call show and later dismiss.
	 */
	public static ProgressDialog progressDialog(Context context,String msg){
		ProgressDialog progressDialog = new ProgressDialog(context);  
        progressDialog.setMessage(msg);  
        return progressDialog;
	}

	private class TextAdapter extends ArrayAdapter<String>{

		
		private Context mContext;
		private String textString;
		private TextView textView;
		public TextAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.mContext = context;
		}
		
	    @Override
		public View getView(int position, View convertView, ViewGroup parent){
	    	textString = getItem(position);
			textView = new TextView(mContext);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setText(textString);
			return textView;
    	}
	}
}
