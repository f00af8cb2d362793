/*
 * Has no onCreateView, so it has no view and MyFragment skips injection.
 */
package org.pribenor.yueyi.fragment;

/**
 * 资讯详情页(索引6)，详情由ZiXunDetailActivity提供
 */
public class ZiXunDetailFragment extends MyFragment {
	@Override
	public void initComAndData() {
	}

	@Override
	public void reload() {
	}
}
