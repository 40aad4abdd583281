/*
 * Polls the server on a timer for a user's new-reply count and hands each raw response to a
 * registered PushListener. A client binds to get a PushBinder, sets the listener with addCallback
 * or setCallback, then calls start. start runs the first poll on a worker thread, and each run
 * schedules the next one on the main-thread Handler 50 seconds later. stopAction and onDestroy
 * remove the pending run from that Handler, which ends the loop. The notification helpers build
 * and post one replaceable notification that opens APP.
 */
package com.telnovex.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.telnovex.APP;
import com.telnovex.R;
import com.telnovex.utilt.URLUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 轮询推送
 * 
 * 
 */
public class PullService extends Service {

	public static final int TYPE_DEFAULT = 0;

	public static final String TAG = "PullService";

	/**
	 * The service is created on the main thread, so this Handler uses the main looper. Every poll
	 * after the first runs there, and removing its callbacks is what stops the loop.
	 */
	private Handler handler = new Handler();

	private NotificationManager mManager;

	public static final String ACTION_START = "action_start";
	public static final String ACTION_STOP = "action_stop";
	public static String foundMsg;
	public static String helpMsg;

	public static boolean isAvailable = true;
	public static boolean isfound = false;
	public static boolean ishelp = false;

	/**
	 * Set by PushBinder.cancel and read only through PushBinder.isCanceled.
	 */
	private boolean canceled;
	private SharedPreferences preferences;
	private FinalHttp fh;

	private PullService.PushBinder binder;

	private Notification mNotification;

	/**
	 * Holds a single listener: addCallback and setCallback both overwrite it, so the last caller
	 * gets the results, and results are dropped while it is null.
	 */
	private PushListener PushListener;
	private Thread downLoadThread;
	// 轮询服务器

	private Runnable myRunnable = new Runnable() {

		// The next run is posted right after the request is issued, not after its reply. Polling
		// therefore repeats every 50 seconds even while requests fail or are still pending.
		@Override
		public void run() {
			System.out.println("开启--");
			// The stored userid becomes the last path segment; if none is stored, string
			// concatenation appends the text "null".
			fh.get(URLUtil.URL_NewReplyMsgCount + preferences.getString("userid", null),

			new AjaxCallBack<String>() {

				// Failures are ignored, and the loop keeps going because rescheduling happens
				// outside this callback.
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
				}

				@Override
				public void onSuccess(String t) {
					Log.i("t", t);

					if (PushListener != null) {
						PushListener.PushResult(t);
					}

				}

			});

			handler.postDelayed(myRunnable, 50000);
		}

	};

	@Override
	public void onCreate() {
		preferences = getSharedPreferences(URLUtil.LOGIN_STATE,
				Context.MODE_PRIVATE);

		fh = new FinalHttp();
		binder = new PushBinder();

	}

	/**
	 * Must run before launchNotification, which relies on mManager and mNotification set here.
	 * DEFAULT_SOUND is OR-ed into the defaults, and AUTO_CANCEL dismisses the notification when
	 * tapped.
	 */
	@SuppressWarnings("deprecation")
	private void initNotifiManager() {
		mManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.navigationbar_lef;
		CharSequence tickerText = "----";
		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = tickerText;
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	@SuppressWarnings("deprecation")
	private void launchNotification() {

		mNotification.when = System.currentTimeMillis();
		Intent i = new Intent(this, APP.class);
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code before
		// creating this one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		mNotification.setLatestEventInfo(this, "珠海微助手", "你有新消息",
				pendingIntent);
		// The fixed id TYPE_DEFAULT makes each post replace the previous notification rather than
		// add another.
		mManager.notify(TYPE_DEFAULT, mNotification);
	}

	public static void startAction(Context ctx) {
		Intent i = new Intent();
		i.setClass(ctx, PullService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);

	}

	public static void stopAction(Context ctx) {
		Intent i = new Intent();
		i.setClass(ctx, PullService.class);
		i.setAction(ACTION_STOP);
		// Stopping also goes through startService, so onStartCommand sees ACTION_STOP and performs
		// the stop inside the service.
		ctx.startService(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public class PushBinder extends Binder {

		public void start() {
			// The new thread calls downloadApk, which starts a second thread to run the first
			// poll.
			new Thread() {

				public void run() {

					downloadApk();

				}
			}.start();

		}

		public void cancel() {

			canceled = true;

		}

		public boolean isCanceled() {
			return canceled;

		}

		public void addCallback(PushListener callback) {
			PushListener = callback;

		}

	}

	public interface PushListener {

		void PushResult(String t);
	}

	public void setCallback(PushListener callback) {
		PushListener = callback;

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_STOP.equals(intent.getAction())) {
			// Calls the overridden stopService, which removes the pending poll first and then
			// stops the service the intent names, this class.
			stopService(intent);
		}
		// The base implementation calls the deprecated onStart, so every start command replaces
		// binder.
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public boolean stopService(Intent name) {
		handler.removeCallbacks(myRunnable);
		Log.i("stopService", "stopService");
		return super.stopService(name);
	}

	public void onDestroy() {
		Log.i("onDestroy", "onDestroy");
		// Without this the Handler would keep posting polls after the service is destroyed.
		handler.removeCallbacks(myRunnable);
		super.onDestroy();

	}

	@Override
	public void onStart(Intent intent, int startId) {

		// Clients already bound keep their earlier PushBinder; both objects act on the same
		// service fields.
		binder = new PushBinder();

	}

	private void downloadApk() {

		downLoadThread = new Thread(myRunnable);

		downLoadThread.start();

	}

}
