/*
 * Shows a short widget animation, then opens the widget configuration activity. All the work
 * happens in onStartCommand, and onHandleIntent is empty. The layout id arrives in the
 * "widget_layout_send" extra. startAnimation uses that id to pick one of three task types and
 * launches a fixed run of them, sleeping between launches. Afterwards the service asks to stop and
 * starts ActivityConfigWidget with the incoming action and extras.
 */
package ru.syberel.cpusens;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.SystemClock;

public class AnimationScreenService extends IntentService{

	public static final String className = AnimationScreenService.class.getName();

	private static int counter = 0;
	static boolean enabled = true;
	private static boolean firstRun = true;
	private static boolean animating = false;

	//animation control parameter
	private final int maxSteps = 10;
	private final int frameDelay = 75; //delay between each frame

	int state = 0;
	private BroadcastReceiver receiver = null;

	private CpuWidgetAnimTask layoutTask = null;
	private Widget1x1AnimTask task1x1 = null;
	private Widget4x1AnimTask task4x1 = null;

	private int pending = 0;

	private int ticks = 0;

	/**
	 * Starts as RefreshWidgetService.layoutId, but onStartCommand always overwrites it before
	 * startAnimation reads it.
	 */
	private int layoutId = RefreshWidgetService.layoutId;

	public AnimationScreenService() {
		super("AnimationScreenService");
	}

	
	public AnimationScreenService(String name) {
		super("AnimationScreenService");
	}
	
	/**
	 * At most one branch runs. A layout id matching none of the three launches nothing and returns
	 * at once.
	 */
	private void startAnimation(){
		if (layoutId == R.layout.widget_1x1) {
			  // The loop runs maxSteps + 1 = 11 times, so 11 tasks start 75 ms apart, about 825 ms
			  // of sleeping in total. Only the last task is kept in the field.
			  for(int i = 0; i <(maxSteps +1 ); i++){
				  task1x1 = (Widget1x1AnimTask) new Widget1x1AnimTask(this).execute();
				  SystemClock.sleep(frameDelay); 
			  }
			
		}
		  else if (layoutId == R.layout.widget_layout) {
			  for(int i = 0; i <(maxSteps +1 ); i++){
				  layoutTask = (CpuWidgetAnimTask) new CpuWidgetAnimTask(this).execute();
				  SystemClock.sleep(frameDelay); 
			  }
			
		  } else if (layoutId == R.layout.widget_4x1) {
			  for(int i = 0; i <(maxSteps +1 ); i++){
				  task4x1 = (Widget4x1AnimTask) new Widget4x1AnimTask(this).execute();
				  SystemClock.sleep(frameDelay); 
			  }
			
		  }	
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// Remove notifications
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra yields 0, which no resource id equals, so no animation branch runs.
		layoutId = intent.getIntExtra("widget_layout_send", 0);
		
		// The standard 1x1 layout skips the animation and goes straight to the configuration
		// activity.
		if (layoutId != R.layout.widget_std_1x1) {
			  startAnimation();
		}
		
		 // stopSelf only requests a stop, so the rest of this method still runs.
		 stopSelf();
		  Intent configIntent = new Intent(this, ActivityConfigWidget.class); //Intent for opening the widget configuration activity
		  
		    configIntent.setAction(intent.getAction());
		    configIntent.putExtras(intent.getExtras());
		    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		    configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Start ActivityConfigWidget in a new task
		    startActivity(configIntent);
		 super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

}
