package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for Baidu Frontia's application base class (not served by any registry):
 * a plain Application, as the app only calls Application's own members through it.
 */
public class FrontiaApplication extends Application {
}
