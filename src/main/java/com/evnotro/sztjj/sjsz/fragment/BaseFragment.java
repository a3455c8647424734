package com.evnotro.sztjj.sjsz.fragment;

import android.support.v4.app.Fragment;

/**
 * Pager fragment that loads its data lazily: lazyLoad() runs when the fragment becomes visible
 * to the user. Subclasses check isVisible (and that their view is ready) inside lazyLoad().
 */
public abstract class BaseFragment extends Fragment {
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = getUserVisibleHint();
		if (isVisible) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
