// Stand-in for the IM demo UI's BaseFragment.
package com.yuntongxun.ecdemo.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	protected Activity actionBarActivity;

	public void setActionBarActivity(Activity activity) {
		actionBarActivity = activity;
	}

	protected abstract int getLayoutId();
}
