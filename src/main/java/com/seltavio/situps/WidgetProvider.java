/*
 * Keeps the home-screen widget showing an average daily count, this week's count and a trend
 * arrow. The system's onUpdate and the activities' onDestroy all reach the same static
 * updateWidget. It reads the first record, the overall total and per-day counts from
 * SitUpsDatabase, builds the views and pushes them to every widget of this provider. Tapping the
 * widget opens MainActivity.
 */
package com.seltavio.situps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WidgetProvider extends AppWidgetProvider {
	
	/**
	 * Shared instance through which activities request a refresh.
	 */
	private static WidgetProvider instance = new WidgetProvider();

	public static WidgetProvider getInstance() {
		return instance;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		updateWidget(context, appWidgetManager);
	}

	/**
	 * Daily is the overall total divided by the inclusive number of days since the first record,
	 * using integer division. Weekly sums each day from Sunday through today.
	 */
	public static void updateWidget(Context context, AppWidgetManager manager) {
		RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget);  
		
		Intent nowIntent = new Intent(context, MainActivity.class);                
		PendingIntent nowPendingIntent = PendingIntent.getActivity(context, 0, nowIntent, 0);               
		widget.setOnClickPendingIntent(R.id.widget_layout, nowPendingIntent);  
		
		WorkoutEntry entry = SitUpsDatabase.getInstance().getFirstRecord(context);
		// With no records, the widget shows zeros and a down arrow and stops here.
		if (entry == null) {
			widget.setTextViewText(R.id.daily, 0L + "");
			widget.setTextViewText(R.id.weekly, 0 + "");
			widget.setImageViewResource(R.id.arrow, R.drawable.arrow_down);
			manager.updateAppWidget(new ComponentName(context, WidgetProvider.class), widget);
			return;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int startEntryYear = entry.getYear();
		int startEntryMonth = entry.getMonth();
		int startEntryDay = entry.getDay();
		
		// The month is one-based here, and parsing with the pattern accepts unpadded month and day
		// fields.
		String start = startEntryYear+"-"+startEntryMonth+"-"+startEntryDay;
		Date nowDate = new Date();
		String now = sdf.format(nowDate);
		
		long period = 0;

		try {
			Date d1 = sdf.parse(start);
			Date d2 = sdf.parse(now);
			long diff = d2.getTime() - d1.getTime();//这样得到的差值是毫秒级别
			// Days are inclusive: a first record today gives 1, and one from yesterday gives 2.
			// Rounding absorbs the hour a daylight-saving change adds or takes.
			period = Math.abs(Math.round(diff/1000.0/60/60/24))+1;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		int total = SitUpsDatabase.getInstance().getTotalNum(context);
		
		long daily = 0;
		// The period stays 0 only if parsing failed, and daily is then 0 instead of a division by
		// zero. Example: a total of 140 over a period of 10 gives a daily value of 14.
		if (period == 0) {
			daily = 0;
		} else {
			daily = total/period;
		}
		widget.setTextViewText(R.id.daily, daily+"");
		
		//周运动数
		
		Calendar c = Calendar.getInstance();
		
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		
		// One slot per day from Sunday up to today, so a Wednesday, with DAY_OF_WEEK 4, gives four
		// slots.
		int[] weekDays = new int[dayOfWeek];
		int[] weekMonths = new int[weekDays.length];
		int[] weekYears = new int[weekDays.length];
		for (int i = 0; i < weekDays.length; i++) {
			
			// A slot that falls before day 1 belongs to the previous month, so its day is counted
			// back from that month's length. Example: a Wednesday that is the 2nd, after a 31-day
			// month, gives days 30, 31, 1 and 2.
			if(nowDate.getDate()-(c.get(Calendar.DAY_OF_WEEK) - 1)+i < 1){
				// These current months follow 31-day months. getMonth() is zero-based, so it
				// already equals the previous month's one-based number; in January the previous
				// month is December of the year before.
				if(nowDate.getMonth()+1 == 2 || nowDate.getMonth()+1 == 4 || nowDate.getMonth()+1 == 6 || nowDate.getMonth()+1 == 8 || nowDate.getMonth()+1 == 9 || nowDate.getMonth()+1 == 11 || nowDate.getMonth()+1 == 1){
					weekDays[i] = 31-((c.get(Calendar.DAY_OF_WEEK) - 1)-nowDate.getDate())+i;
					if(nowDate.getMonth()+1 == 1){
						weekMonths[i] = 12;
						weekYears[i] = nowDate.getYear()+1900-1;
						
					}else{
						weekMonths[i] = nowDate.getMonth();
						weekYears[i] = nowDate.getYear()+1900;
					}
				}
				
				// These current months follow 30-day months.
				if(nowDate.getMonth()+1 == 5 || nowDate.getMonth()+1 == 7 || nowDate.getMonth()+1 == 10 || nowDate.getMonth()+1 == 12){
					weekDays[i] = 30-((c.get(Calendar.DAY_OF_WEEK) - 1)-nowDate.getDate())+i;
					weekMonths[i] = nowDate.getMonth();
					weekYears[i] = nowDate.getYear()+1900;
				}
				
				// March follows February, whose length depends on whether the year is a leap year.
				if(nowDate.getMonth()+1 == 3){
					if(new GregorianCalendar().isLeapYear(nowDate.getYear()+1900)){
						weekDays[i] = 29-((c.get(Calendar.DAY_OF_WEEK) - 1)-nowDate.getDate())+i;
					}else{
						weekDays[i] = 28-((c.get(Calendar.DAY_OF_WEEK) - 1)-nowDate.getDate())+i;
					}
					weekMonths[i] = nowDate.getMonth();
					weekYears[i] = nowDate.getYear()+1900;
				}
				
			}else{
				weekDays[i] = nowDate.getDate() - (c.get(Calendar.DAY_OF_WEEK) - 1)+i; //DAY_OF_WEEK：周日~周六为1~7
				weekMonths[i] = nowDate.getMonth()+1;
				weekYears[i] = nowDate.getYear()+1900;
			}
		}
		
		int weeklyTotal = 0;
		
		for (int j = 0; j < weekDays.length; j++) {
			weeklyTotal += SitUpsDatabase.getInstance().getNumForDate(context, weekYears[j], weekMonths[j], weekDays[j]);
		}
		widget.setTextViewText(R.id.weekly, weeklyTotal+"");
		
		// After more than a week, this week's total per elapsed day is compared with the overall
		// daily average, and the arrow points down when it is lower. Example: with a daily value
		// of 14, a week total of 30 on a Tuesday gives 30/3 = 10, so the arrow points down.
		if (period > 7) {
			if ((weeklyTotal/c.get(Calendar.DAY_OF_WEEK)) < daily) 
				widget.setImageViewResource(R.id.arrow, R.drawable.arrow_down);
			else 
				widget.setImageViewResource(R.id.arrow, R.drawable.arrow_up);
		} else {
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.set(startEntryYear, startEntryMonth - 1, startEntryDay);
			// If the first record falls in this calendar week, the week total is divided by the
			// days since the first record instead, because earlier days of the week come before
			// it.
			boolean sameWeek = (startCalendar.get(Calendar.YEAR) == c.get(Calendar.YEAR) && startCalendar.get(Calendar.WEEK_OF_YEAR) == c.get(Calendar.WEEK_OF_YEAR));
			if (sameWeek) {
				if (period != 0 && (weeklyTotal/period) < daily) 
					widget.setImageViewResource(R.id.arrow, R.drawable.arrow_down);
				else 
					widget.setImageViewResource(R.id.arrow, R.drawable.arrow_up);
			} else {
				if ((weeklyTotal/c.get(Calendar.DAY_OF_WEEK)) < daily) 
					widget.setImageViewResource(R.id.arrow, R.drawable.arrow_down);
				else 
					widget.setImageViewResource(R.id.arrow, R.drawable.arrow_up);
			}
		}
		
		manager.updateAppWidget(new ComponentName(context, WidgetProvider.class), widget);
	}
}
