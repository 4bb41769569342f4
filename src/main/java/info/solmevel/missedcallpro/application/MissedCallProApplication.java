/*
 * Gives the shared Logger its tag when the process starts, before activities, services or
 * receivers are created.
 */
package info.solmevel.missedcallpro.application;

import android.app.Application;

import info.solmevel.android.missedcallcore.log.Logger;
import info.solmevel.missedcallpro.constants.Constants;

public class MissedCallProApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.setLogTag(Constants.LOG_TAG);		
	}
}
