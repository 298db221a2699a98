package com.elririo.dorlario;

import android.content.Context;
import android.content.Intent;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
    Context myContext;
    private Thread.UncaughtExceptionHandler defaultUEH;
 
    public ExceptionHandler(Context context)
    {
        defaultUEH =Thread.getDefaultUncaughtExceptionHandler();
        // Each screen installs a new handler: the one before it is not kept, nor the screen
        // itself, so no closed screen stays reachable from the process-wide handler.
        if (defaultUEH instanceof ExceptionHandler)
            defaultUEH = ((ExceptionHandler) defaultUEH).defaultUEH;
        this.myContext = context.getApplicationContext();
    }
	
	/**
	 * Any uncaught exception on any thread restarts the app at LoginScreen in a fresh task, then
	 * ends the process with System.exit(0).
	 */
	public void uncaughtException(Thread t, Throwable e)
    {
		e.printStackTrace();
		Intent launchActivity = new Intent(myContext, LoginScreen.class);
		launchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myContext.startActivity(launchActivity); 
        System.exit(0);
        
       defaultUEH.uncaughtException(t, e);
    }
}
