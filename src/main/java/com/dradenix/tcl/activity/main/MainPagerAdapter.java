/*
 * Gives a ViewPager one WeatherFragment per added city position, creating each fragment on first
 * request and caching it in its holder. instantiateItem first looks a page up by its container
 * tag, and only builds it through getItem when none is found, committing the add at once.
 * setPrimaryItem tracks the one visible page. clearItems drops every cached fragment, so pages
 * must be added again afterwards.
 */
package com.dradenix.tcl.activity.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dradenix.tcl.data.weather.WeatherData;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Pairs a city position, handed to the fragment as its "position" argument, with the fragment
	 * built for it; fragment stays null until getItem first needs it.
	 */
	static class FragmentHolder {
		private final int position;
		private WeatherFragment fragment = null;

		FragmentHolder(int position) {
			this.position = position;
		}
	}

	private boolean enabled;
	private ArrayList<FragmentHolder> items = new ArrayList<FragmentHolder>();
	private Context context;
	private FragmentManager fragmentManager;
	private WeatherFragment primaryFragment; // 唯一顶部的Fragment（可见）

	public MainPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.fragmentManager = fm;
		this.context = context;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void addItem(int cityPosition) {
		FragmentHolder holder = new FragmentHolder(cityPosition);
		items.add(holder);
	}

	public void clearItems() {
		FragmentTransaction fragmentTrans = fragmentManager.beginTransaction();
		for (FragmentHolder holder : items) {
			if (holder.fragment != null) {
				fragmentTrans.remove(holder.fragment);
			}
		}
		fragmentTrans.commitAllowingStateLoss();

		// Running the removal now means the manager no longer holds these fragments when the list
		// is cleared, so a later instantiateItem for a re-added position cannot find an old
		// fragment under the same tag.
		if (fragmentManager != null) {
			fragmentManager.executePendingTransactions();
		}

		for (FragmentHolder holder : items) {
			holder.fragment = null;
		}
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FragmentTransaction fragmentTrans = fragmentManager.beginTransaction();
		// For container id 5 and position 2 the tag is "android:switcher:5:2"; a fragment already
		// added under that tag is returned as is, with no new transaction.
		String tag = makeItemTag(container.getId(), position);
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = getItem(position);
			fragmentTrans.add(container.getId(), fragment, tag);
			setPrimaryItem(container, position, fragment);

			fragmentTrans.commitAllowingStateLoss();
			// Executing the add immediately lets a repeated call for this position find the
			// fragment by tag instead of adding a second one.
			fragmentManager.executePendingTransactions();
		}

		return fragment;
	}

	private static String makeItemTag(int containerViewId, long id) {
		return "android:switcher:" + containerViewId + ":" + id;
	}

	@Override
	public Fragment getItem(int position) {
		WeatherFragment fragment = null;
		// Positions outside 0..size-1 return null; otherwise the holder's fragment is created once
		// and reused on every later call.
		if (0 <= position && items.size() > position) {
			FragmentHolder holder = items.get(position);
			if (holder.fragment == null) { // 是新的Fragment
				Bundle data = new Bundle();
				data.putInt("position", holder.position);
				fragment = (WeatherFragment) WeatherFragment.instantiate(context, WeatherFragment.class.getName(), data);
				holder.fragment = fragment;
			}
			fragment = holder.fragment;
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);

		// With one city or fewer no visibility marks are made; otherwise the new page is marked
		// visible before the previous one is marked hidden.
		if (object != null && WeatherData.getCityCount() > 1) {
			WeatherFragment fragment = (WeatherFragment) object;
			if (primaryFragment != fragment) {
				fragment.markVisible();
				if (primaryFragment != null) {
					primaryFragment.markHidden();
				}
				primaryFragment = fragment;
			}
		}
	}

}
