// Stand-in for the IM demo UI's launcher activity (the app uses its name as a log tag only).
package com.yuntongxun.ecdemo.ui;

import android.app.Activity;

public class LauncherActivity extends Activity {
}
