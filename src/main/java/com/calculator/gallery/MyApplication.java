/*
 * Keeps the process's Application object in a private static field, set as it is created.
 */
package com.calculator.gallery;

import android.app.Application;

public class MyApplication extends Application {

	public static final String tag = MyApplication.class.getSimpleName();
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
	}



}
