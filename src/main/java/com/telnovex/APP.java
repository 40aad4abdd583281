/*
 * Initializes the shared image loader with its default configuration and starts one location
 * client. The client's listener copies each fix into the static Latitude and Longitude fields.
 * When the static BidActivity.address view is set, the listener also shows the fix's address text
 * there.
 */
package com.telnovex;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telnovex.activity.other.BidActivity;

/**
 * 应用入口：初始化图片加载与定位
 */
public class APP extends Application {
	public static LocationClient mLocationClient;
	/**
	 * Both coordinates stay 0.0 until the first fix arrives, so a reader cannot tell "no fix yet"
	 * from a real zero.
	 */
	public static double Latitude;
	public static double Longitude;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				Latitude = location.getLatitude();
				Longitude = location.getLongitude();
				// 发布页显示当前地址
				if (BidActivity.address != null) {
					BidActivity.address.setText(location.getAddrStr());
				}
			}
		});
		mLocationClient.start();
	}
}
