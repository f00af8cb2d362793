/*
 * Hosts StoreListFragment in the window's content view.
 */
package org.pribenor.yueyi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.pribenor.yueyi.fragment.StoreListFragment;

/**
 * 门店聊天列表StoreListFragment的宿主
 */
public class StoreListActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start: after recreation the fragment manager restores the earlier
		// fragment, and adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StoreListFragment()).commit();
		}
	}
}
