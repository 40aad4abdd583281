/*
 * Shows a list of image URLs full screen in a swipeable pager, one zoomable PhotoView per page
 * under a page-number indicator, and lets the user save or delete the shown image. onCreate reads
 * the start index and URL list from the intent, installs SamplePagerAdapter and keeps
 * pagerPosition in step with the selected page. Each page wires a long press to a save dialog and
 * a tap to closing the activity. The delete menu item edits BidActivity's static image grid and
 * ImageGridAdapter.maxchoose, then rebuilds the adapter from the shortened URL list.
 */
package com.telnovex.activity.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnovex.R;
import com.telnovex.dialog.DefaultDialog;
import com.telnovex.utilt.BitmapUtils;
import com.telnovex.utilt.SDCardUtil;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.SerializableMap;
import com.telnovex.view.HackyViewPager;
import com.telnovex.xiangce.ImageGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 *显示一组图片的Activity
 */
public class ViewPagerActivity extends SherlockActivity {

	/**
	 * Intent key for a SerializableMap whose map holds the URL list under "urls", not for a plain
	 * list.
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	private int imageSize;
	/**
	 * Bundle key under which the pager's locked flag is saved and restored across recreation.
	 */
	private static final String ISLOCKED_ARG = "isLocked";
	/**
	 * Static, so the pager stays reachable from outside the instance; it is reassigned on every
	 * onCreate.
	 */
	public static ViewPager mViewPager;
	List<String> url = new ArrayList<String>();
	private TextView indicator;
	/**
	 * Index of the page on screen; the delete action removes the entries at this index, so it must
	 * follow every page change.
	 */
	private int pagerPosition;
	List<ProgressBar> views;
	/**
	 * Single dialog entry, so the save action is item index 0 in doItems.
	 */
	private String[] item = new String[] { "保存" };
	/**
	 * Bitmap captured at the moment of the long press and read later when the dialog item is
	 * chosen.
	 */
	private Bitmap Imagebm;

	@Override
	@SuppressLint("ResourceAsColor")
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The action bar gets the back icon, empty title and custom background only while
		// BidActivity's image list is non-empty; the theme is set before setContentView so it
		// applies to the layout.
		if (BidActivity.list != null && BidActivity.list.size() > 0) {
			setTheme(R.style.Sherlock___Theme);
			getSupportActionBar().setIcon(R.drawable.navigationbar_back);
			getSupportActionBar().setTitle("");
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_item_normal_bg);
			getSupportActionBar().setBackgroundDrawable(drawable);
			getSupportActionBar().setHomeButtonEnabled(true);

		}

		setContentView(R.layout.activity_view_pager);
		imageSize = (int) getResources().getDimension(R.dimen.bid_imagesize);
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		mViewPager.setBackgroundColor(Color.parseColor("#000000"));
		views = new ArrayList<ProgressBar>();
	
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// A missing extra gives a null map here and the next line then fails, so callers must
		// always pass the map.
		SerializableMap myMap=(SerializableMap)getIntent()
			.getSerializableExtra(EXTRA_IMAGE_URLS); 
		url = (List<String>) myMap.getMap().get("urls");
		mViewPager.setAdapter(new SamplePagerAdapter());
		mViewPager.setCurrentItem(pagerPosition);
		// Registered after setCurrentItem, so the initial page does not go through this listener;
		// the indicator is set by hand further down instead.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				Log.i("onPageSelected", "onPageSelected");
				CharSequence text = getString(R.string.viewpager_indicator,
						arg0 + 1, mViewPager.getAdapter().getCount());
				indicator.setText(text);
				pagerPosition = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Restores the lock flag written by onSaveInstanceState; on a first start the pager keeps
		// its default lock state.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG,
					false);
			((HackyViewPager) mViewPager).setLocked(isLocked);
		}
		// The indicator text uses a 1-based page number, e.g. start index 2 of 5 URLs shows page 3
		// of 5.
		indicator = (TextView) findViewById(R.id.indicator);
		CharSequence text = getString(R.string.viewpager_indicator,
				pagerPosition + 1, mViewPager.getAdapter().getCount());
		indicator.setText(text);

	}

	@SuppressWarnings("unused")
	private void toggleViewPagerScrolling() {
		if (isViewPagerActive()) {
			((HackyViewPager) mViewPager).toggleLock();
		}
	}

	/**
	 * True only for a non-null HackyViewPager, the only type that has the lock methods cast to
	 * below.
	 */
	private boolean isViewPagerActive() {
		return (mViewPager != null && mViewPager instanceof HackyViewPager);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (isViewPagerActive()) {
			outState.putBoolean(ISLOCKED_ARG,
					((HackyViewPager) mViewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds pages on demand from the url list; the page view itself is the key object, so
	 * isViewFromObject is an identity check and destroyItem simply removes it.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return url.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			 // Final so the long-press dialog can later derive the save file name from this page's
			 // URL.
			 final String mImageUrl = url.get(position);
			FrameLayout parent = new FrameLayout(container.getContext());
			ProgressBar mProgressBar = new ProgressBar(container.getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			mProgressBar.setLayoutParams(params);

			// Added after the progress bar in the same FrameLayout, so it draws on top and covers
			// the spinner once the image is shown.
			PhotoView photoView = new PhotoView(container.getContext());

			photoView.setAdjustViewBounds(true);
			photoView.canZoom();
			photoView.setMaxScale(3.0f);
			// Each long press builds a new dialog bound to this page's URL and the bitmap shown at
			// that moment.
			photoView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The save item saves the photo the page shows; before it has loaded there is
					// none, and the item does nothing.
					Drawable shown = ((PhotoView) v).getDrawable();
					Imagebm = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
					DefaultDialog dialog = new DefaultDialog(ViewPagerActivity.this,item,false) {

						@Override
						protected void doPositive() {
						}

						@Override
						protected void doItems(int which) {
							switch (which) {
							case 0:
								// Saving needs both a loaded bitmap and mounted external storage;
								// otherwise the choice silently does nothing.
								if (Imagebm != null
										&& Environment.getExternalStorageState().equals(
							                    Environment.MEDIA_MOUNTED) ) {
									// Below this free-space threshold nothing is written and no
									// message is shown.
									if(SDCardUtil.getSDFreeSize()>10){  
										SDCardUtil.createImageFile(SDCardUtil.myPic);
										File imagefile = new File(SDCardUtil.getSDCardPath()+"/"+SDCardUtil.myPic+"/"+mImageUrl.substring(mImageUrl.lastIndexOf("/") + 1, mImageUrl.length())); 
										// An existing file of the same name is never overwritten;
										// the user is told it is already saved instead.
										if(!imagefile.exists()){  
											BitmapUtils.compressBmpToFile(Imagebm, imagefile);
											// The media scanner broadcast makes the new file
											// visible to gallery apps without waiting for a
											// rescan.
											Uri uri=Uri.parse("file://" + imagefile.getAbsolutePath());
											sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));//发送一个广播，通知资源管理器更新
											SendMessage.showToast(ViewPagerActivity.this, "成功保存至"+imagefile.getParent());
										}else {
											SendMessage.showToast(ViewPagerActivity.this,"已经保存"+ imagefile.getParent());
										}
									}
								}								
								break;
							default:
								break;
							}
							}
						
					};
					dialog.show();
					return false;
				}
			});
			// Any single tap on the photo closes the viewer with the same zoom-out animation as
			// the home button.
			photoView
					.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
						@Override
						public void onPhotoTap(View view, float x, float y) {
							finish();

							overridePendingTransition(0, R.anim.zoomout);
						}
					});

			// Loads asynchronously through the shared ImageLoader, so getDrawable can still be
			// empty when a long press arrives.
			ImageLoader.getInstance().displayImage(mImageUrl, photoView);
			parent.addView(mProgressBar, 0);
			parent.addView(photoView, FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			((ViewPager) container).addView(parent);
			return parent;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getMenuInflater();

		// The factory restyles only the two internal menu item view classes to white 16sp text;
		// returning null for every other name lets normal inflation proceed.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context con, AttributeSet att) {

				if (name
						.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
						|| name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
					try {
						LayoutInflater f = getLayoutInflater();
						final View view = f.createView(name, null, att);
						System.out.println(((view instanceof TextView)));
						if (view instanceof TextView) {
							// 要设置的文字颜色
							((TextView) view).setTextColor(Color.WHITE);
							// 要设置的文字大小
							((TextView) view).setTextSize(16);
						}
						return view;
					} catch (InflateException e) {
						// If creating the menu view fails, the exception is printed and the code
						// falls through to return null, leaving default inflation in place.
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});
		// Inflated after the factory is installed so the delete item's view goes through it.
		getSupportMenuInflater().inflate(R.menu.delete, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		//以下执行的加载布局下标从0开始
		switch (item.getItemId()) {
		// The home button leaves with the zoom-out animation, same as tapping a photo.
		case android.R.id.home:
			finish();
			overridePendingTransition(0, R.anim.zoomout);
			break;
			
		case R.id.delete:
			// With a single image the only entry is at index 0, so that view is removed from the
			// first row and the viewer closes because nothing is left to show.
			if (url.size() < 2) {
				BidActivity.imageLayouts.get(0).removeView(
						BidActivity.listView.get(0));
				BidActivity.listView.remove(0);
				BidActivity.list.remove(0);
				ImageGridAdapter.maxchoose++;
				finish();

				break;
			} else {
				// The grid in BidActivity is laid out in rows of four; the row of an index is
				// pagerPosition / size by integer division, e.g. index 5 is in row 1, and
				// Math.ceil does not change that value.
				int size = 4;// 每行显示的个数
				if (pagerPosition >= size) {// 判断位置是否为第二行
					BidActivity.imageLayouts.get(
							(int) Math.ceil(pagerPosition / size))
							.removeView(BidActivity.listView.get(pagerPosition));
					// listView is still unshrunk here because the removal from it comes further down, so
					// AddMax means the grid held AddMax images before this delete; the add button is then
					// put back into the row.
					if (BidActivity.listView.size() == BidActivity.AddMax) {
						BidActivity.imageLayouts.get(
								(int) Math.ceil(pagerPosition / size))
								.addView(BidActivity.addimg);
					}

				} else {// 第一行
					BidActivity.imageLayouts.get(
							(int) Math.ceil(pagerPosition / size))
							.removeView(BidActivity.listView.get(pagerPosition));
					// When a second row holds images, its first image (index 4) moves up to fill
					// the gap in row 0, and the add button goes back into row 1 if the grid was
					// full.
					if (BidActivity.listView.size() > size) {
						BidActivity.imageLayouts.get(
								(int) Math.ceil(pagerPosition / size) + 1)
								.removeView(BidActivity.listView.get(size));
						BidActivity.imageLayouts.get(
								(int) Math.ceil(pagerPosition / size))
								.addView(BidActivity.listView.get(size));
						if (BidActivity.listView.size() == BidActivity.AddMax) {
							BidActivity.imageLayouts.get(
									(int) Math.ceil(pagerPosition / size) + 1)
									.addView(BidActivity.addimg);
						}

					} else {
						// With four or fewer images, an add button sitting alone in row 1 moves up
						// into row 0, e.g. deleting one of four leaves three images and the button
						// in the first row.
						if (BidActivity.imageLayouts.get(
								(int) Math.ceil(pagerPosition / size) + 1)
								.getChildCount() > 0) {
							BidActivity.imageLayouts.get(
									(int) Math.ceil(pagerPosition / size) + 1)
									.removeView(BidActivity.addimg);
							BidActivity.imageLayouts.get(
									(int) Math.ceil(pagerPosition / size))
									.addView(BidActivity.addimg);

						}
					}
				}
				
				// All four lists shrink at the same index so the grid, its data and the pager stay
				// aligned; maxchoose is raised by one with each delete.
				BidActivity.list.remove(pagerPosition);
				BidActivity.listView.remove(pagerPosition);
				ImageGridAdapter.maxchoose++;
				url.remove(pagerPosition);

				// A fresh adapter makes the pager rebuild every page from the shortened list.
				mViewPager.setAdapter(new SamplePagerAdapter());
				
				// Deleting the last page wraps to the first, e.g. removing index 2 of 3 leaves
				// size 2 and shows index 0; otherwise the same index now shows the following
				// image.
				if (pagerPosition == url.size()) {
					mViewPager.setCurrentItem(0);
					pagerPosition=0;
				} else {
					mViewPager.setCurrentItem(pagerPosition);

				}
				CharSequence text = getString(
						R.string.viewpager_indicator, pagerPosition + 1, mViewPager
								.getAdapter().getCount());
				indicator.setText(text);
				break;
			}
		default:
			break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

}
