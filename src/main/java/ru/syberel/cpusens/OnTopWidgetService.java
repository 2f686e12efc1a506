/*
 * Keeps a small overlay window at the top right showing CPU temperature and frequency text views.
 * It listens for screen on and off through ScreenStateReceiver and reads the refresh interval and
 * the on-top flag from "cpusens_widget_pref_". Every start command launches an OverlayUpdateTask
 * when both running and ActivityConfigWidget.overlayEnabled are true, and otherwise stops the
 * service. A repeating alarm restarts the service every refreshInterval ms, so each tick passes
 * through onStartCommand. The views and readings are static fields, shared across instances and
 * reachable from the package.
 */
package ru.syberel.cpusens;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OnTopWidgetService extends Service {

	public static final String className = OnTopWidgetService.class.getName();
	static public boolean onTopEnabled = false;
	
	private static int lastValue = 0;
	private static int refreshInterval = 1000; // refresh interval in milliseconds
	/**
	 * Holds the interval the alarm was last scheduled with. 0 means no alarm has been set yet.
	 */
	private static int lastInterval = 0;

	static TextView cpuTempView;
	static TextView cpuFreqView;
	static int cpuTemperature = 0;
	static int cpuFrequency = 0; 
	static int batteryTemperature = 0;
	static int cpuUsage = 0;
	static boolean running = true; //flag to determine is (overlay must run) or not
	private static int startCount = 0; //counts service creations, reset on configuration change
	public static int count = 0;

	public static boolean visible = false;
	
	private static WindowManager windowManager = null; //Get Access to window
	private static WindowManager.LayoutParams layoutParams = null; // Get Access to Layout Parameter
	private static LayoutInflater layoutInflater = null; // Get Access to inflate a Layout
	private OverlayUpdateTask updateTask = null;

	private LinearLayout overlayView = null; //Root view of the overlay


	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resetting to 0 keeps scheduleRefresh from rescheduling until onCreate counts a creation
		// again.
		startCount = 0;
	}

	//Broadcast Receiver
	public BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

	@Override
	public void onCreate() {
		super.onCreate();

		//register receiver that handles screen On and screen Off Logic 
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);

		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter1.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter1);

		loadPreferences();
		scheduleRefresh();
		createOverlay();
		
		// The count rises only after scheduleRefresh has run, so the first creation never sets the
		// alarm in onCreate. The first onStartCommand does, because by then startCount is 1.
		startCount++;
	}
	
	public void createOverlay() {

		try {
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			// Wrap-content size, system overlay type, not focusable, not touch modal, with outside
			// touches reported, drawn in RGBA_8888.
			layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.RGBA_8888);
			layoutParams.gravity = Gravity.TOP|Gravity.RIGHT;
			layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			overlayView = (LinearLayout) layoutInflater.inflate(R.layout.widget_top, null);
			
			cpuTempView = (TextView) overlayView.findViewById(R.id.textViewTopCpuTemp);
			cpuFreqView = (TextView) overlayView.findViewById(R.id.textViewTopCpuFreq);
			
			// Shows the current static readings, 0 before any have been stored, for example "0°C"
			// and "0Mhz".
			String temptop= Integer.toString(cpuTemperature)+"°C";
			cpuTempView.setText(temptop);
			
			String freqtop= Integer.toString(cpuFrequency)+"Mhz";
			cpuFreqView.setText(freqtop);
			
			windowManager.addView(overlayView, layoutParams);
		} catch (NumberFormatException e) {
			
			System.out.println("Could not Create overlay" + e);
		}

	}

	public void scheduleRefresh() {
		//fall back to 1000 ms when no interval is stored
		if (refreshInterval == 0)
		{
			refreshInterval = 1000;
		}
		// Schedule periodic restarts of this service when the interval changed
		if (refreshInterval != lastInterval && startCount>0) {
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
			Intent startServiceIntent = new Intent(getApplicationContext(), OnTopWidgetService.class);
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// ELAPSED_REALTIME counts time since boot, and this alarm type does not wake a
			// sleeping device.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), refreshInterval, pendingIntent);

			lastInterval = refreshInterval;
		}
	}
	
	// Load User Preferences
	public void loadPreferences() {
		SharedPreferences Preferences = getSharedPreferences("cpusens_widget_pref_", MODE_PRIVATE);
		// Read Refresh Interval            		
		refreshInterval = Preferences.getInt("cpusens_widget_refresh_", 0);
		onTopEnabled = Preferences.getBoolean("cpusens_widget_ontop_", false);
		// During onCreate this is skipped on the first creation. On later start commands it
		// reschedules whenever the interval has changed.
		if(startCount > 0) {
			scheduleRefresh();
		} 
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenReceiver);

		try {

			// Removes the view that createOverlay added to the window manager.
			windowManager.removeView(overlayView);
		} catch (NumberFormatException e) {
			
			System.out.println("Could not Remove overlay" + e);
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		if (running && ActivityConfigWidget.overlayEnabled) {
			loadPreferences();
			updateTask = (OverlayUpdateTask) new OverlayUpdateTask(this).execute();
		} 
		else
		{
			stopSelf();
		}
		// START_NOT_STICKY stops the system from recreating a killed service on its own. The
		// repeating alarm's next start request brings it back instead.
		return START_NOT_STICKY;
	}
}
