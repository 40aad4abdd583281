/*
 * Lets the user pick pictures from the device albums, one album at a time, in a grid. On create it
 * loads the bucket list through AlbumHelper and shows the first bucket. Tapping the album title
 * opens a popup list of buckets, and choosing one builds a fresh grid adapter for that bucket.
 * Each adapter receives the current count and chosen paths and reports changes back through a
 * callback. Cancel stores the chosen list in Bimp.drr, while Back clears Bimp.drr unless the popup
 * is showing.
 */
package com.telnovex.xiangce;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.telnovex.R;
import com.telnovex.utilt.SendMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册界面
 * 
 * 
 */
public class ImageGridActivity extends SherlockActivity implements
		View.OnClickListener {
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	List<ImageItem> dataList;
	GridView gridView;
	ImageGridAdapter adapter;
	AlbumHelper helper;
	private TextView cancel, imagecount, choose;
	private int choosecount = 0;
	PopupWindow popupWindow;
	List<ImageBucket> dataLists;
	/**
	 * Chosen paths so far; replaced by whatever list an adapter reports, then handed to any
	 * adapter built later.
	 */
	public List<String> choosedata = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		getSupportActionBar().hide();
		cancel = (TextView) findViewById(R.id.grid_cancel);
		imagecount = (TextView) findViewById(R.id.image_count);
		choose = (TextView) findViewById(R.id.xiangce_choose);
		// init must run before the bucket list is read.
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		dataLists = helper.getImagesBucketList(true);
		initView();
		cancel.setOnClickListener(this);
		choose.setOnClickListener(this);

	}

	/**
	 * 初始化组件
	 * 
	 */
	private void initView() {

		// The first bucket is shown; a device without pictures shows an empty grid.
		dataList = new ArrayList<ImageItem>();
		if (!dataLists.isEmpty()) {
			dataList = dataLists.get(0).imageList;
			choose.setText(dataLists.get(0).bucketName);
		}
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new ImageGridAdapter(ImageGridActivity.this, dataList,
				choosecount, mHandler, choosedata);
		gridView.setAdapter(adapter);
		// Keeps choosecount and choosedata in step with the adapter and updates the label, e.g.
		// three picks give 完成了3项.
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int i, List<String> data) {
				ImageGridActivity.this.choosecount = i;
				ImageGridActivity.this.choosedata = data;
				imagecount.setText("完成了" + choosecount + "项");
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 刷新网格以显示选中状态
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Handed to every grid adapter; a message with what 0 shows a toast saying at most six
	 * pictures can be uploaded, and other codes are ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SendMessage.showToast(ImageGridActivity.this, "最多只能上传6张图片");
				break;

			}
		}

	};

	ImageItem imageItem;

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.grid_cancel:
			// The flag is lowered and the current selection is stored in Bimp.drr before the
			// activity returns RESULT_CANCELED.
			if (Bimp.act_bool) {
				Bimp.act_bool = false;
			}
			Bimp.drr = choosedata;
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.xiangce_choose:
			showlist(this);
			break;
		default:
			break;

		}
	}

	/**
	 * 监听返回键
	 * 
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		/**
		 * 监听退出键
		 */
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// The stored selection is emptied only when the bucket popup is not showing; the
				// count is reset and the activity finishes either way, and the event still goes to
				// the superclass.
				if (Bimp.drr != null) {
					if (popupWindow == null || !popupWindow.isShowing()) {
						Bimp.drr.clear();
					}
				}
				choosecount = 0;
				this.finish();

				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Builds the bucket chooser each time it is opened, with a new PopupWindow replacing the
	 * earlier one in the field.
	 */
	private void showlist(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.pop_list, null);
		ListView BucketList = (ListView) popupView
				.findViewById(R.id.poplist);
		ImageBucketAdapter BucketAdapter = new ImageBucketAdapter(context,
				dataLists);
		BucketList.setAdapter(BucketAdapter);

		BucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The new adapter gets the current count, chosen paths and the same handler, so
				// the running selection carries into the new grid.
				adapter = new ImageGridAdapter(ImageGridActivity.this,
						dataLists.get(position).imageList, choosecount,
						mHandler, choosedata);
				gridView.setAdapter(adapter);

				adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
					public void onListen(int i, List<String> data) {
						ImageGridActivity.this.choosedata = data;
						ImageGridActivity.this.choosecount = i;
						imagecount.setText("完成了" + i + "项");
					}
				});
				choose.setText(dataLists.get(position).bucketName);
				popupWindow.dismiss();
			}
		});
		// Height is three quarters of the screen, e.g. a 1280-pixel-tall display gives 960; the
		// width fits the list content.
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				getWindowManager().getDefaultDisplay().getHeight() * 3 / 4);

		// Being focusable and outside-touchable with a background drawable lets a touch outside
		// dismiss it; it sits at the bottom edge, raised 48 pixels.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(gridView, Gravity.BOTTOM, 0, 48);

	}

}
