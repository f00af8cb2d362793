/*
 * Base for the pages MainActivity switches between. Each subclass inflates its own view;
 * onActivityCreated then sets context, childView and imageLoader, injects @InjectView fields and
 * calls initComAndData, so subclasses can use their views there. Pages send data to each other
 * through the argument Bundle with loadFragment, and reload lets a page query again.
 */
package org.pribenor.yueyi.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.pribenor.yueyi.auto.ViewUntil;

/**
 * MainActivity中各页面的基类：视图创建后注入@InjectView字段并调用initComAndData
 */
public abstract class MyFragment extends Fragment {
	public Context context;
	public View childView;
	public ProgressDialog progressDialog;
	public ImageLoader imageLoader;

	public MyFragment() {
		// An empty Bundle from construction lets loadFragment put values into any page's
		// arguments; setArguments only works before the fragment is attached.
		setArguments(new Bundle());
	}

	public abstract void initComAndData();

	public abstract void reload();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		childView = getView();
		// A subclass without its own view gets no injection, and its annotated fields stay null.
		if (childView != null) {
			ViewUntil.autoInjectAllField(this, childView);
		}
		imageLoader = ImageLoader.getInstance();
		initComAndData();
	}

	/**
	 * 把data放入目标页面的参数后显示该页面；refresh为true时目标页面显示后重新读取参数
	 */
	public void loadFragment(int index, boolean refresh, Map data) {
		MyFragment fragment = MainActivity.fragments.get(index);
		Iterator it = data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			// Every key and value must be a String, or the casts throw ClassCastException; the
			// values stay in the target's arguments until that page clears them, as OrganFragment
			// does in onResume.
			fragment.getArguments().putString((String) entry.getKey(), (String) entry.getValue());
		}
		((MainActivity) getActivity()).loadFragment(index);
		// Calling onResume directly makes a page that is already added run its resume logic again;
		// a page not yet added reads its arguments on its own first resume.
		if (refresh && fragment.isAdded()) {
			fragment.onResume();
		}
	}

	public void loadFragment(int index, boolean refresh) {
		loadFragment(index, refresh, new HashMap());
	}
}
