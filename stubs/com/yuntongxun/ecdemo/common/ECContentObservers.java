// Stand-in for the IM demo UI's content observers: the stand-in has no contacts database to observe.
package com.yuntongxun.ecdemo.common;

public class ECContentObservers {
	private static final ECContentObservers instance = new ECContentObservers();

	public static ECContentObservers getInstance() {
		return instance;
	}

	public void initContentObserver() {
	}
}
