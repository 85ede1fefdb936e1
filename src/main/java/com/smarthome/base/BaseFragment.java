/*
 * Keeps the host activity, cast to BaseFragmentActivity on attach; any other host throws
 * ClassCastException.
 */
package com.smarthome.base;

import android.app.Activity;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
	public BaseFragmentActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseFragmentActivity) activity;

	}
}
