/*
 * Fragment for one page of ImagePagerActivity's pager. Its factories store either a string under
 * "url" or a File under "file" in the arguments. onCreate reads the "url" argument according to
 * the activity's static EXTRA_IMAGE_TYPE: as an image URL for "list", or as a file path turned
 * into a File for "filepath". onCreateView inflates its layout once and returns the same view on
 * later calls.
 */
package com.telnovex.activity.other;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.telnovex.R;

import java.io.File;

import net.tsz.afinal.FinalBitmap;

/**
 * The fragment holds the detail view for the image in the ViewPager of
 * {@link ImagePagerActivity}.
 */
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private FinalBitmap fb;
	private FrameLayout parent;
	private Bitmap Imagebm;
	private File imagefile;
	private View view;
	private ProgressBar progressBar;
	private String[] item = { "保存" };

	/**
	 * The pager adapter uses this factory for both URLs and file paths, so a path also ends up
	 * under "url".
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {

		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	public static ImageDetailFragment newInstance(File file) {

		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putSerializable("file", file);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the activity's static field, which must be set before the pager creates this
		// fragment.
		if (ImagePagerActivity.EXTRA_IMAGE_TYPE.equals("list")) {
			mImageUrl = getArguments() != null ? getArguments().getString("url")
					: null;
		} else if (ImagePagerActivity.EXTRA_IMAGE_TYPE.equals("filepath")) {
			String filepath = getArguments() != null ? getArguments().getString(
					"url") : null;
			// A null or empty path leaves imagefile null.
			if (filepath != null && !filepath.equals("")) {

				imagefile = new File(filepath);
				Log.i("imagefile",
						imagefile.getName() + " "
								+ imagefile.getAbsolutePath());
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 防止parent被重复添加
		if (view == null) {
			// Inflated with attachToRoot false, so the pager, not the inflater, adds the view to
			// the container.
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.image_detail_fragment, container, false);
		} else {
			((ViewGroup) view.getParent()).removeAllViews();
		}

		// The cached view is detached from its old parent above, because a view can have only one
		// parent and the pager attaches it again.
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// init runs after the superclass call, once the host activity has finished creating.
		super.onActivityCreated(savedInstanceState);

		// 控件初始化
		init();
	}

	private void init() {
	}
}
