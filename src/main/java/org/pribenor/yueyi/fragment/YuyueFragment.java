/*
 * Has no onCreateView, so it has no view and MyFragment skips injection.
 */
package org.pribenor.yueyi.fragment;

/**
 * 预约页(索引3)，预约表单由OrderBookingActivity提供
 */
public class YuyueFragment extends MyFragment {
	@Override
	public void initComAndData() {
	}

	@Override
	public void reload() {
	}
}
