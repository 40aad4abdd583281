/*
 * Full-screen pager over a set of images passed in the intent as a SerializableMap under
 * EXTRA_IMAGE_URLS, opening at EXTRA_IMAGE_INDEX. The static EXTRA_IMAGE_TYPE decides how the
 * map's "urls" entry is read: as a list of URL strings for "list", or as a list of Files turned
 * into absolute paths for "filepath". ImageDetailFragment reads the same static field, so it must
 * be set before launch and keeps its value for later launches. A text label shows the current page
 * and total and follows page changes. The current page is saved so it survives recreation.
 */
package com.telnovex.activity.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovex.R;
import com.telnovex.utilt.SerializableMap;
import com.telnovex.view.ViewPagerFixed;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Simple FragmentActivity to hold the main {@link ImageDetailFragment} and not
 * much else.
 * 
 */
public class ImagePagerActivity extends FragmentActivity implements
		View.OnClickListener {
	public static Button back, remove;

	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	/**
	 * Mutable and shared with ImageDetailFragment. Both classes branch on "list" and "filepath".
	 */
	public static String EXTRA_IMAGE_TYPE = "list";
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	public static RelativeLayout layout_back;

	private ImagePagerAdapter mAdapter;
	private ViewPagerFixed mPager;

	private int pagerPosition;

	private TextView indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepagershow);

		// Defaults to the first page when the extra is missing.
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		Log.i("pagerPosition", pagerPosition + "");

		SerializableMap myMap = (SerializableMap) getIntent()
				.getSerializableExtra(EXTRA_IMAGE_URLS);
		mPager = (ViewPagerFixed) findViewById(R.id.pager);
		// Keeps one page on each side of the visible one ready.
		mPager.setOffscreenPageLimit(1);

		List<String> fileList;
		// The map must hold its images under "urls", and their element type must match
		// EXTRA_IMAGE_TYPE, because the casts below are unchecked.
		Map<String, Object> Map = myMap.getMap();
		if (EXTRA_IMAGE_TYPE.equals("list")) {
			fileList = (List<String>) Map.get("urls");
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
					fileList, EXTRA_IMAGE_TYPE);
		} else if (EXTRA_IMAGE_TYPE.equals("filepath")) {
			List<File> fs = (List<File>) Map.get("urls");
			// Files become absolute path strings, e.g. three Files give a three-element array,
			// which the String[] constructor takes.
			String[] filelist = new String[fs.size()];
			for (int i = 0; i < fs.size(); i++) {
				Log.i("name",
						fs.get(i).getAbsolutePath()
 + "");
				filelist[i] = fs.get(i).getAbsolutePath();
			}
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
					filelist, EXTRA_IMAGE_TYPE);

		}

		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);

		// The first label always shows page 1. The listener is registered before setCurrentItem,
		// so opening at another page updates the label.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager
				.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so the third of five pages shows 3 and 5.
				CharSequence text = getString(R.string.viewpager_indicator,
						arg0 + 1, mPager.getAdapter().getCount());
				indicator.setText(text);

			}
		});

		// After recreation the saved page replaces the index from the intent.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the visible page for onCreate to restore.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * One constructor per kind of source, each filling only its own field. type then picks which
	 * field getCount and getItem use. Being a FragmentStatePagerAdapter, it drops off-screen
	 * fragments and keeps only their saved state.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<String> list;
		public File[] files;
		public String[] fileList;
		public String type;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList,
				String type) {
			super(fm);
			this.fileList = fileList;
			this.type = type;
			Log.i("type", type);
		}

		public ImagePagerAdapter(FragmentManager fm, List<String> list,
				String type) {
			super(fm);
			this.list = list;
			this.type = type;
		}

		public ImagePagerAdapter(FragmentManager fm, File[] files, String type) {
			super(fm);
			this.files = files;
			this.type = type;
		}

		@Override
		public int getCount() {
			// A missing source counts as 0 pages. Any type other than "list" or "filepath" counts
			// the files array.
			int count = 0;
			if (type.equals("list")) {
				count = list == null ? 0 : list.size();
			} else if (type.equals("filepath")) {
				count = fileList == null ? 0 : fileList.length;
			} else
				count = files == null ? 0 : files.length;
			return count;
		}

		@Override
		public Fragment getItem(int position) {

			ImageDetailFragment mFragment = null;
			if (type.equals("list")) {
				String url = list.get(position);
				mFragment = ImageDetailFragment.newInstance(url);
			} else if (type.equals("filepath")) {
				// Paths go through the String factory, so the fragment reads them from its "url"
				// argument and opens them as files.
				String url = fileList[position];
				Log.i("path", url + ""+position);
				mFragment = ImageDetailFragment.newInstance(url);
			} else {

				File f = files[position];

				mFragment = ImageDetailFragment.newInstance(f);
			}
			return mFragment;
		}

	}

	@Override
	public void onClick(View v) {
	}

}
