package com.supersdk.application;

import android.app.Application;

/**
 * Stand-in for the channel SDK's application part (the SDK is not served here):
 * onCreate, attachBaseContext and onConfigurationChanged pass on to Application.
 */
public class SuperApplication extends Application {
}
