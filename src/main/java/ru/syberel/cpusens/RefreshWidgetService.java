/*
 * Samples CPU temperature and frequency, battery temperature and memory figures from kernel sysfs
 * and proc files, and rebuilds the app's four widget types and an ongoing notification. onCreate
 * gets system services and loads preferences. With the screen on, it then either cancels the
 * refresh alarm and stops when no widget is placed, or rebuilds every widget and schedules a
 * repeating alarm that starts this service again. Each start runs a WidgetRefreshTask while the
 * screen is on, then asks the service to stop. Readings and sensor settings sit in static fields,
 * shared by the static readers and updateNotification.
 */
package ru.syberel.cpusens;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public class RefreshWidgetService extends Service {

    public static final String className = RefreshWidgetService.class.getName();
    
	private AlarmManager alarmManager;
	/**
	 * Set only in onCreate, and only while the screen is on; onTaskRemoved schedules with this
	 * same PendingIntent.
	 */
	private PendingIntent alarmIntent;
	private PowerManager powerManager;
	/**
	 * Alarm delay and period in milliseconds of elapsed realtime; loadPreferences falls back to 0.
	 */
	private int refreshInterval;	    
	public final float referenceTemp = 37.778f;
	public boolean toStatusBar = false;
	/**
	 * 0 selects Celsius in updateNotification; any other value selects Fahrenheit.
	 */
	int temperatureUnit = 0;
	/**
	 * Assigned in onCreate; updateNotification needs it set before it runs.
	 */
	public static NotificationManager notificationManager;
    /**
     * A fixed id, so each notify call replaces the same notification instead of adding another.
     */
    public static int notificationId = 0;
    private static int pendingCount = 0;
    

	public Context context = this;
		
	public static boolean onTop = false;
	/**
	 * Id of the widget that updateAllWidgets handled last.
	 */
	private static int currentWidgetId = 0;	   
	/**
	 * Default sensor paths and model; loadPreferences replaces them, and deviceModel picks the
	 * parse rule in readCpuTemperature.
	 */
	public static String cpuTempPath = "/sys/class/thermal/thermal_zone0/temp";
	public static String batteryTempPath = "/sys/class/power_supply/battery/temp";
	public static String deviceModel = "UNKNOW";
		
	/**
	 * Latest readings that updateNotification formats; readMemInfo fills the two memory strings as
	 * whole megabytes.
	 */
	public static int cpuTemperature = 0;
	public static int cpuFrequency = 0;
	public static int batteryTemperature = 0;
	public static String ramTotal = "0.00";
	public static String memFree = "0.00";
	
	/**
	 * Incremented each time onCreate schedules the alarm; reset on a configuration change.
	 */
	private static int restartCount = 0;
	/**
	 * Layout of the widget group updateAllWidgets is building; after a full pass it is left at
	 * widget_std_1x1.
	 */
	public static int layoutId = 0;
	public static boolean sentinelFlag = false;
	
	
	/**
	 * Turns a /proc/meminfo line into whole megabytes as text. Example: "MemTotal:  2048000 kB"
	 * splits on ':' to "2048000 kB" and on space to "2048000", and 2048000 / 1024 = 2000 formats
	 * as "2000". DecimalFormat "#" rounds to an integer half-even, so 1536 kB gives "2". A line
	 * with no colon, or with no space after the value, yields "0.00".
	 */
	public static String parseMemInfoLine(String line){
		String parsedMemValue = "0.00";
		String[] pair = line.split(":");
        if (pair.length < 2){
        	return parsedMemValue;
        }else{
        	String value = pair[1].trim();
        	/* Value and unit should be separated by space */
        	String[] splitVal = value.split(" ");
        	if (splitVal.length < 2){
        		return parsedMemValue;
        	}else{
        		DecimalFormat mDecimalFormat = new DecimalFormat( "#" );
        		// Float.valueOf throws NumberFormatException on a non-numeric first token, and
        		// nothing in this method catches it.
        		double megabytes = Float.valueOf(splitVal[0]) / 1024; 
        		parsedMemValue= mDecimalFormat.format(megabytes);
        		return parsedMemValue;
        	}
        }
	}
	
	/**
	 * Fills ramTotal and memFree from the first two lines of /proc/meminfo, in that order, so the
	 * first line must hold the total and the second the free amount. If the file is absent, both
	 * keep their earlier values; an IOException resets both to "0.00".
	 */
	public static void readMemInfo(){
		try
		{
			File file = new File("/proc/meminfo");
			if (file.exists()){
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line;
				int lineNumber = 0;
				while ((line = reader.readLine()) != null) 
				{
					if (lineNumber == 0){//Total
						ramTotal = parseMemInfoLine(line);
					}else if (lineNumber == 1){//Free
						memFree = parseMemInfoLine(line);
						break; // only the first two lines are needed
					}
					lineNumber++;
				}
				reader.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			memFree = "0.00";
			ramTotal = "0.00";
		}
	}
	
	/**
	 * Reads the whole file at cpuTempPath, joining its lines, and returns whole degrees. A missing
	 * file, an unparsable value or an IOException all give 0.
	 */
	public static int readCpuTemperature(){
		int temp = 0;
		try
		{			
			float temperature = 0;
			File file = new File(cpuTempPath);
			if (file.exists()){
				BufferedReader reader = new BufferedReader(new FileReader(file));
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) 
				{
					text.append(line);
				}
				reader.close();
				try{	       
						// For these two model values the reading is characters 6 and 7 of the
						// text, so the text must be at least 8 characters long.
						if(deviceModel.equals("UGT30_H")||deviceModel.equals("MEDIATEK")){
							temperature = Float.valueOf(text.toString().substring(6, 8));	
						}else{
							// Empty text leaves temperature at 0.
							if (text.length() > 0)
								temperature = Float.valueOf(text.toString()); 
						}
						// Scales raw values by size: 45000 becomes 45.0, 4500 becomes 45.0, 450
						// becomes 45.0, and anything under 100 is taken as degrees already.
						if(temperature >= 10000)
							temperature = temperature / 1000;
						else if (temperature >= 1000)
							temperature = temperature / 100;
						else if (temperature >= 100)
							temperature = temperature / 10;	        		
						
						// The cast truncates, so 45.9 becomes 45.
						temp = (int)temperature; 
		        }catch(NumberFormatException nfe){
		            System.out.println("Could not parse " + nfe);
		            return 0;
	        	}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * Maps a one-character string to a digit value: "." gives 10 and a decimal string gives its
	 * int. Anything Integer.parseInt rejects, and null too through the equals call, falls into the
	 * catch and leaves 12.
	 */
	final int parseDigit(String buffer){
		int dig = 12;
		try{
			if(buffer.equals(".")){
				dig = 10;
			}else{
				dig = Integer.parseInt(buffer);
			}
		}catch(Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT);
		}
		return dig;
	}
	
	/**
	 * Reads cpu0's current scaling frequency, which cpufreq reports in kHz, and returns MHz:
	 * 1512000 becomes 1512. Values under 1000 come back unscaled. A missing file, unparsable text
	 * or an IOException all give 0.
	 */
	public static int readCpuFrequency(){
		float frequency = 0;		
		try{
			File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			if (!file.exists()) return 0;
			BufferedReader reader = new BufferedReader(new FileReader(file));
			StringBuilder text = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) 
			{
				text.append(line);
			}        
			reader.close();
			try{	       
		        if (text.length() > 0)
		        	frequency = Float.valueOf(text.toString()); 
	        }catch(NumberFormatException nfe){
	            System.out.println("Could not parse " + nfe);
	            return 0;
        	}
		} 	
		catch (IOException e){
			e.printStackTrace();
		}		
		if (frequency >= 1000)
			frequency = frequency / 1000;
		return (int)frequency;
	}
	
	/**
	 * Reads batteryTempPath and returns whole degrees, dividing by 10 at 100 or more, so 325 gives
	 * 32. An empty or unparsable file makes Float.valueOf throw, which leaves temperature at 0 and
	 * returns 0.
	 */
	public static int readBatteryTemperature(){
		int temp = 0;
		try
		{
			float temperature = 0;
			File file = new File(RefreshWidgetService.batteryTempPath);
			if (file.exists()){
				BufferedReader reader = new BufferedReader(new FileReader(file));
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) 
				{
					text.append(line);
				}
				reader.close();
				try{	       
				    temperature = Float.valueOf(text.toString());
				}catch(NumberFormatException nfe){
				    System.out.println("Could not parse " + nfe);
				}
			}
			if (temperature >= 100)
				temperature = temperature / 10;		
			temp = (int)temperature;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return temp;
	}
	
	/**
	 * Builds the ongoing notification from the static readings and posts it under notificationId,
	 * so repeated calls update one entry in place.
	 */
	final void updateNotification(){
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.widget_notify);
		StringBuilder sb = new StringBuilder();
	
		
	    if (temperatureUnit == 0){
	  	 	sb.append(String.valueOf(cpuTemperature));
	    	sb.append( context.getResources().getString(R.string.degree_c) );
	    	contentView.setTextViewText(R.id.textViewNotifyCPU_TEMP, sb.toString() );
	    	// Clears the builder so the battery text does not trail after the CPU text.
	    	sb.setLength(0);
	    	sb.append(String.valueOf(batteryTemperature));
	    	sb.append( context.getResources().getString(R.string.degree_c) );
	    	contentView.setTextViewText(R.id.textViewNotifyBAT_TEMP, sb.toString() );
	    }else{
	    	// Fahrenheit is C × 9/5 + 32, truncated: 45 °C gives 113.
	    	sb.append(String.valueOf((int)	(cpuTemperature * 9.f / 5.f +  32) ));
	    	sb.append( context.getResources().getString(R.string.degree_f) );
	    	contentView.setTextViewText(R.id.textViewNotifyCPU_TEMP, sb.toString() );
	    	sb.setLength(0);
	    	sb.append((int)		(batteryTemperature * 9.f / 5.f +  32) );
	    	sb.append( context.getResources().getString(R.string.degree_f) );
	    	contentView.setTextViewText(R.id.textViewNotifyBAT_TEMP, sb.toString() );	
	    }
	    
	    sb.setLength(0);
	    sb.append(cpuFrequency);
	    sb.append( context.getResources().getString(R.string.mea_freq) );
	    contentView.setTextViewText(R.id.textViewNotifyCPU_FREQ, sb.toString() );

	    sb.setLength(0);
	    sb.append(memFree);
	    sb.append( context.getResources().getString(R.string.mea_mb) );
	    contentView.setTextViewText(R.id.textViewNotifyRAM, sb.toString() );
	    
	    // Tapping the notification opens ActivityConfigWidget.
	    Intent notificationIntent = new Intent(context, ActivityConfigWidget.class);
	      
	
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	
	

	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

	    
	    builder.setContentIntent(contentIntent)
	    	.setSmallIcon(R.drawable.cpusens_icon144)
	    	.setWhen(System.currentTimeMillis())
            .setOngoing(true)
	    	.setContent(contentView)
	    	.setContentIntent(contentIntent);
            
    
	    
	      Notification notification = builder.getNotification();
	      // FLAG_NO_CLEAR keeps it out of the clear-all action; FLAG_ONGOING_EVENT marks it as
	      // ongoing, as setOngoing already does.
	      notification.flags |= Notification.FLAG_NO_CLEAR;
	      notification.flags |= Notification.FLAG_ONGOING_EVENT;
	      notificationManager.notify(notificationId, notification); 
	    
	}
	
	/**
	 * Sets the text and size through RemoteViews reflection calls; TextView.setTextSize with a
	 * single float takes scaled pixels.
	 */
	void setTextAndSize(RemoteViews views, int viewId, String text, float size){
		views.setTextViewText(viewId, text);
		views.setFloat(viewId, "setTextSize", size);
	}
	
	private LinearLayout layout = null;
	
	/**
	 * Handles every placed instance of the four providers in turn, each with its own layout. Each
	 * instance gets a fresh inflation of that layout and a click that starts
	 * AnimationScreenService, with the layout id and widget id as extras.
	 */
	public void updateAllWidgets(){
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
	   
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, CPUSensWidget.class));	 
		this.layoutId = R.layout.widget_layout;
		Intent cpuIntent = new Intent(getApplicationContext(), AnimationScreenService.class);
	  	cpuIntent.putExtra("widget_layout_send", this.layoutId);
		// This action is overwritten with APPWIDGET_UPDATE inside the loop before any
		// PendingIntent is made from the intent.
		cpuIntent.setAction("android.appwidget.action.APPWIDGET_CONFIGURE");
		
        for (int i = 0; i < appWidgetIds.length; i++) {
        	currentWidgetId = appWidgetIds[i];
            appWidgetManager.getAppWidgetInfo(currentWidgetId);
               RemoteViews updateWidgetRV = new RemoteViews(getPackageName(), this.layoutId);
               cpuIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
               // One Intent object is reused, so each pass replaces the widget id extra. Extras do
               // not tell PendingIntents apart, and with flags 0 an existing match keeps its first
               // extras, so the widget id is also passed as the request code to give each widget
               // its own PendingIntent.
               cpuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

            updateWidgetRV.setOnClickPendingIntent(R.id.RalativeLayoutWidget, PendingIntent.getService(getApplicationContext(), 
                appWidgetIds[i], cpuIntent, 0));
            
            appWidgetManager.updateAppWidget(appWidgetIds[i], updateWidgetRV);
            try{
        	   AppWidgetManager.getInstance(this).updateAppWidget(appWidgetIds[i], updateWidgetRV);
            }catch(Exception e){
        	   e.printStackTrace();
            }
        }
        
        // Same steps for the 4x1 provider with widget_4x1.
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, CPUSensWidget4x1.class));	 
		this.layoutId = R.layout.widget_4x1;
		cpuIntent = new Intent(getApplicationContext(), AnimationScreenService.class);
	  	cpuIntent.putExtra("widget_layout_send", this.layoutId);
		cpuIntent.setAction("android.appwidget.action.APPWIDGET_CONFIGURE");
		
        for (int i = 0; i < appWidgetIds.length; i++) {
        	currentWidgetId = appWidgetIds[i];
            appWidgetManager.getAppWidgetInfo(currentWidgetId);
               RemoteViews updateWidgetRV = new RemoteViews(getPackageName(), this.layoutId);
               cpuIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
               cpuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

            updateWidgetRV.setOnClickPendingIntent(R.id.RalativeLayoutWidget, PendingIntent.getService(getApplicationContext(), 
                appWidgetIds[i], cpuIntent, 0));
            
            appWidgetManager.updateAppWidget(appWidgetIds[i], updateWidgetRV);
            try{
        	   AppWidgetManager.getInstance(this).updateAppWidget(appWidgetIds[i], updateWidgetRV);
            }catch(Exception e){
        	   e.printStackTrace();
            }
        }
        
        // 1x1
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, CPUSensWidget1x1.class));
        this.layoutId = R.layout.widget_1x1;
		cpuIntent = new Intent(getApplicationContext(), AnimationScreenService.class);
	  	cpuIntent.putExtra("widget_layout_send", this.layoutId);
		cpuIntent.setAction("android.appwidget.action.APPWIDGET_CONFIGURE");
        for (int i = 0; i < appWidgetIds.length; i++) {
        	currentWidgetId = appWidgetIds[i];
               RemoteViews updateWidgetRV = new RemoteViews(getPackageName(), this.layoutId);
               cpuIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
               cpuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

            updateWidgetRV.setOnClickPendingIntent(R.id.RalativeLayoutWidget, PendingIntent.getService(getApplicationContext(), 
                appWidgetIds[i], cpuIntent, 0));
            
            appWidgetManager.updateAppWidget(appWidgetIds[i], updateWidgetRV);
            try{
        	   AppWidgetManager.getInstance(this).updateAppWidget(appWidgetIds[i], updateWidgetRV);
            }catch(Exception e){
        	   e.printStackTrace();
            }
        }
        
        // 1x1_standart
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, CPUSensWidget_std_1x1.class));
        this.layoutId = R.layout.widget_std_1x1;
		cpuIntent = new Intent(getApplicationContext(), AnimationScreenService.class);
	  	cpuIntent.putExtra("widget_layout_send", this.layoutId);
		cpuIntent.setAction("android.appwidget.action.APPWIDGET_CONFIGURE");
        for (int i = 0; i < appWidgetIds.length; i++) {
        	currentWidgetId = appWidgetIds[i];
               RemoteViews updateWidgetRV = new RemoteViews(getPackageName(), this.layoutId);
               cpuIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
               cpuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

               updateWidgetRV.setOnClickPendingIntent(R.id.RalativeLayoutWidget, PendingIntent.getService(getApplicationContext(), 
            		   appWidgetIds[i], cpuIntent, 0));
               
               appWidgetManager.updateAppWidget(appWidgetIds[i], updateWidgetRV);
               try{
               	   AppWidgetManager.getInstance(this).updateAppWidget(appWidgetIds[i], updateWidgetRV);
               }catch(Exception e){
            	   e.printStackTrace();
               }
           }
	}

	/**
	 * Every setting has a fallback. refreshInterval falls back to 0 and the sensor paths to the
	 * ActivityConfigWidget defaults.
	 */
	public void loadPreferences(){

		SharedPreferences sharedPref = getSharedPreferences("cpusens_widget_pref_", Context.MODE_PRIVATE);  

		refreshInterval = sharedPref.getInt("cpusens_widget_refresh_", 0);	

		onTop = sharedPref.getBoolean("cpusens_widget_ontop_", false);

		temperatureUnit = sharedPref.getInt("cpusens_widget_degree_", 0);
		toStatusBar = sharedPref.getBoolean("cpusens_widget_to_statusbar_on_", false);
		cpuTempPath = sharedPref.getString("cpusens_widget_cpu_", ActivityConfigWidget.cpuTpath);
		batteryTempPath = sharedPref.getString("cpusens_widget_bat_", ActivityConfigWidget.batTpath);
		deviceModel = sharedPref.getString("cpusens_widget_model_", ActivityConfigWidget.deviceModel);
	}

	/**
	 * Converts the NormalFontCPUSens dimension from pixels to sp (px / scaledDensity), then
	 * multiplies by density / scaledDensity. Example: 30 px with density 2 and scaledDensity 2.5
	 * gives 12 × 0.8 = 9.6. At the default font scale the two densities are equal and the result
	 * is plain sp.
	 */
	float computeFontScale (){
		float fontSize = getResources().getDimension(R.dimen.NormalFontCPUSens);
		final float SCALED_DENSITY = context.getResources().getDisplayMetrics().scaledDensity;
		final float DENSITY = context.getResources().getDisplayMetrics().density;
		float baseSize = fontSize / SCALED_DENSITY;
		float densityRatio = DENSITY / SCALED_DENSITY;

		return baseSize * densityRatio;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Resets the count that onCreate raises each time it schedules the alarm.
	    restartCount = 0;
	}
	
	/**
	 * Gets services and preferences first, because the screen check, the alarm interval and
	 * updateNotification depend on them.
	 */
	@Override 
	public void onCreate() { 
	    super.onCreate();
	    notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);    
	    loadPreferences();
	    
	    // With the screen off, no alarm is set and the service stops at once.
	    if (powerManager.isScreenOn()){
	    	alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);			
			Intent refreshIntent = new Intent(context, RefreshWidgetService.class);
			// Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent each time,
			// so cancel and setRepeating act on one alarm, and a new setRepeating replaces the
			// earlier schedule.
			alarmIntent = PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, CPUSensWidget.class));
			int[] appWidgetIds_1x1 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, CPUSensWidget1x1.class));
			int[] appWidgetIds_4x1 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, CPUSensWidget4x1.class));
			int[] appWidgetIds_std_1x1 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, CPUSensWidget_std_1x1.class));

			// Only when none of the four providers has a placed instance is the alarm cancelled
			// and the service stopped.
			if (appWidgetIds.length < 1 && appWidgetIds_1x1.length < 1 
					&& appWidgetIds_4x1.length < 1 && appWidgetIds_std_1x1.length < 1){
				alarmManager.cancel(alarmIntent);
				stopSelf();
			}else{
				updateAllWidgets();
				// The first alarm fires refreshInterval ms from now on the elapsed clock, which
				// does not wake the device, then repeats at that period; each firing starts this
				// service again.
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + refreshInterval, refreshInterval, alarmIntent);
				restartCount++;
			}
			
	    } else {
	    	stopSelf();
	    }
	   
	} 
	
	@Override
	public void onDestroy() {
	    super.onDestroy(); 
	}

	/**
	 * Started-only service: returns null, so clients cannot bind.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	
	/**
	 * powerManager comes from onCreate, which the system runs before the first onStartCommand;
	 * each alarm firing arrives here.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		super.onStartCommand(intent, flags, startId);

	    if (powerManager.isScreenOn()) {
			new WidgetRefreshTask(this).execute();		
	    }
	    
	    stopSelf();
	    return START_STICKY;
	}

@Override
public void onTaskRemoved(Intent rootIntent) {
    Intent restartService = new Intent(getApplicationContext(),
            this.getClass());
    // Limits the restart intent to this app's package.
    restartService.setPackage(getPackageName());
    PendingIntent restartServicePI = PendingIntent.getService(
    		getApplicationContext(), 1, restartService,
    		PendingIntent.FLAG_ONE_SHOT);
    // Reschedule the repeating refresh alarm
    AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);    
    alarmService.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + refreshInterval, refreshInterval, alarmIntent);
}

}
