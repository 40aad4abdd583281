/*
 * Builds one ContentFragment per tab map up front, passing the map's ID as "content" and its Name
 * as "Htitle", and serves them to a state-saving fragment pager.
 */
package com.telnovex.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.telnovex.activity.news.ContentFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<Map<String, Object>> tabList;

	public static ContentFragment newInstance(String ID, String Name) {
		ContentFragment contentFragment = new ContentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("content", ID);
		bundle.putString("Htitle", Name);
		contentFragment.setArguments(bundle);
		return contentFragment;
	}

	public TabPagerAdapter(FragmentManager fm, List<Map<String, Object>> list) {
		super(fm);
		tabList = list;
		for (int i = 0; i < tabList.size(); i++) {
			fragments.add(newInstance(tabList.get(i).get("ID").toString(), tabList.get(i).get("Name").toString()));
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Page 0 gets a freshly built fragment on each request, while every other page returns the
		// one created in the constructor.
		if (position == 0)
			return newInstance(tabList.get(position).get("ID").toString(), tabList.get(position).get("Name").toString());
		else
			return fragments.get(position);
	}

	@Override
	public int getCount() {
		return tabList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo leaves in-range positions unchanged. Titles are the tab names in upper case,
		// so "news" becomes "NEWS".
		Log.i("name--", tabList.get(position % tabList.size()).get("Name").toString().toUpperCase());
		return tabList.get(position % tabList.size()).get("Name").toString().toUpperCase();
	}
}
