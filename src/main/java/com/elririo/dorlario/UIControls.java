package com.elririo.dorlario;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UIControls {

	/**
	 * Shows a short toast. Screens call this from background threads too, so off the main
	 * thread the toast is posted to the main looper.
	 */
	public static void showToast(final String message, final Context context) {
		if (Looper.myLooper() == Looper.getMainLooper())
			makeToast(message, context);
		else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					makeToast(message, context);
				}
			});
		}
	}

	private static void makeToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
