/*
 * Application class built on the SDK's base application; it installs MultiDex after the base
 * onCreate, and its other overrides only call the superclass.
 */
package com.zalteren.bt;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.supersdk.application.SuperApplication;

public class YYApplication extends SuperApplication {


	@Override
	public void onCreate() {
		super.onCreate();
		MultiDex.install(this);
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
