package com.happylife.base;

import android.app.Application;

/**
 * Root application class of the app's base layer.
 */
public class BaseApplication extends Application {
}
