/*
 * Lazily creates and caches one root fragment per RootFragmentType, reached through a shared
 * singleton. getFragmentByType returns the cached fragment, or builds one with createFragment and
 * stores it. Repeated calls with the same type therefore return the same object for the life of
 * that instance.
 */
package com.zaldevia.www.utils;

import com.zaldevia.www.fragment.BaseRootFragment;
import com.zaldevia.www.fragment.RootMainFragment;
import com.zaldevia.www.fragment.RootMeFragment;
import com.zaldevia.www.fragment.RootServiceFragment;
import com.zaldevia.www.options.RootFragmentType;

import java.util.HashMap;
import java.util.Map;

public class RootFragmentControl {

	private static RootFragmentControl instance = null;
	
	private Map<RootFragmentType, BaseRootFragment> mFragmentMap;
	
	public RootFragmentControl() {
		mFragmentMap = new HashMap<RootFragmentType, BaseRootFragment>();
	}
	
	/**
	 * Synchronized so two threads cannot each create the shared instance. The constructor is
	 * public, so separate instances with their own caches can still be made.
	 */
	public static synchronized RootFragmentControl getInstance() {
		if (instance == null) {
			instance = new RootFragmentControl();
		}
		return instance;
	}
	
	public BaseRootFragment getFragmentByType(RootFragmentType type) {
		BaseRootFragment frag = mFragmentMap.get(type);
		// For a type createFragment does not handle, null is stored and returned. Because get also
		// returns null for that entry, creation is retried on every later call.
		if (frag == null) {
			frag = createFragment(type);
			mFragmentMap.put(type, frag);
		}
		return frag;
	}
	
	private BaseRootFragment createFragment(RootFragmentType type) {
		BaseRootFragment frag = null;
		if (type == RootFragmentType.ROOTFRAGMENT_TYPE_MAIN) {
			frag = new RootMainFragment();
		} else if (type == RootFragmentType.ROOTFRAGMENT_TYPE_ME){
			frag = new RootMeFragment();
		} else if (type == RootFragmentType.ROOTFRAGMENT_TYPE_SERVICE) {
			frag = new RootServiceFragment();
		}
		return frag;
	}
	
}
