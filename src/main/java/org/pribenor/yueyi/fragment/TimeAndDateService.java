/*
 * Lets a caller choose either a date alone or a date followed by a time through Android picker
 * dialogs, and writes the choice into a TextView. A second, full-year form of the choice goes into
 * formalTime. The constructor records the current date and time and builds one date dialog whose
 * listener opens a time dialog; showDateAndTimePicker starts that chain. showDatePicker and
 * showFullDatePicker build a fresh date dialog on each call. All paths write the shared rev fields
 * and formalTime, so getFormalTime returns what the last completed pick wrote, or null before any
 * pick.
 */
package org.pribenor.yueyi.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimeAndDateService {
	// 声明日期对象
	Calendar calendar;
	// 设置主题
	int theme = AlertDialog.THEME_HOLO_LIGHT;
	/**
	 * Starting values for dpd, set from the construction moment; month is the 0-based Calendar
	 * value.
	 */
	int year, month, day;
	/**
	 * Final, so the time dialog always opens on the time the service was constructed.
	 */
	final int hour, minutes;

	final int tpdTheme = AlertDialog.THEME_HOLO_LIGHT;
	// 设置上下文对象
	public Context context;
	// 设置填充目标
	TextView targetView;
	// 日期选择对话框
	DatePickerDialog dpd;

	public TimeAndDateService(Context context, TextView targetView) {

		calendar = Calendar.getInstance();
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH);
		this.day = calendar.get(Calendar.DAY_OF_MONTH);
		this.hour = calendar.get(Calendar.HOUR_OF_DAY);
		this.minutes = calendar.get(Calendar.MINUTE);
		
		this.context = context;
		this.targetView = targetView;
		// Opens on the construction date, not the date when it is shown.
		dpd = new DatePickerDialog(context, theme,
				new OpenTimeDialogOnDateSetListener(), year, month, day);
	}

	/**
	 * 日期对话框触发事件监听
	 * 
	 */
	class OpenTimeDialogOnDateSetListener implements
			DatePickerDialog.OnDateSetListener {

		/**
		 * Built once per listener with the 24-hour view (true) and the captured hour and minutes.
		 */
		TimePickerDialog tpd = new TimePickerDialog(context, tpdTheme,
				new TimeSetListener(), hour, minutes, true);

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dpd.cancel();
			// 日期设置响应事件，接着调起时间对话框
			revYear = year;
			// The picker reports months 0 to 11; adding 1 turns index 6 into month 7.
			revMonth = monthOfYear + 1;
			revDay = dayOfMonth;
			// The date is stored first so that onTimeSet can join it with the chosen time.
			tpd.show();
		}

		/**
		 * 时间对话框触发事件监听
		 * 
		 */
		class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				tpd.cancel();
				revHour = hourOfDay;
				revMinutes = minute;
				String fully = String.valueOf(revYear);
				// Drops the first two characters of the year, so 2030 shows as "30".
				String showYear = fully.substring(2, fully.length());
				String showMonth;
				// Pads single digits to two characters: 7 becomes "07" and 12 stays "12".
				if(String.valueOf(revMonth).length() == 1){
					showMonth = "0"+revMonth;
				}else{
					showMonth = String.valueOf(revMonth);
				}
				String showDay;
				if(String.valueOf(revDay).length() == 1){
					showDay = "0"+revDay;
				}else{
					showDay = String.valueOf(revDay);
				}
				String showHour;
				if(String.valueOf(revHour).length() == 1){
					showHour = "0"+revHour;
				}else{
					showHour = String.valueOf(revHour);
				}
				String showMinutes;
				
				if(String.valueOf(revMinutes).length() == 1){
					showMinutes = "0"+revMinutes;
				}else{
					showMinutes = String.valueOf(revMinutes);
				}
				// Display form yy-MM-dd HH:mm, for example 30-07-05 09:04.
				String revFullStr = new StringBuilder().append(showYear)
						.append('-').append(showMonth).append('-')
						.append(showDay).append(' ').append(showHour)
						.append(':').append(showMinutes).toString();

				targetView.setText(revFullStr);
				
				// Keeps the full year and adds ":00" seconds, for example 2030-07-05 09:04:00.
				formalTime = new StringBuilder()
						.append(revYear).append('-').append(showMonth)
						.append('-').append(showDay).append(' ').append(showHour)
						.append(':').append(showMinutes).append(":")
						.append("00").toString();

			}
		}
	}

	// 供外部掉用的这个日期对话框生成
	public void showDateAndTimePicker() {
		// Shows the dialog built in the constructor.
		if (dpd != null) {
			dpd.show();
		}
	}
	
	
	// 供外部掉用的这个仅日期对话框生成
		public void showDatePicker() {
				// Uses the date at call time rather than the constructor's fields.
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				
				/**
				 * 日期对话框触发事件监听
				 * 
				 */
				class OpenTimeDialogOnDateSetListener implements
						DatePickerDialog.OnDateSetListener {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						
						// 日期设置响应事件
						revYear = year;
						revMonth = monthOfYear + 1;
						revDay = dayOfMonth;

						String fully = String.valueOf(revYear);
						// The same two-digit trim as onTimeSet: 2030 shows as "30".
						String showYear = fully.substring(2, fully.length());
						String showMonth;
						if(String.valueOf(revMonth).length() == 1){
							showMonth = "0"+revMonth;
						}else{
							showMonth = String.valueOf(revMonth);
						}
						String showDay;
						if(String.valueOf(revDay).length() == 1){
							showDay = "0"+revDay;
						}else{
							showDay = String.valueOf(revDay);
						}
						
						String revFullStr = new StringBuilder().append(showYear)
								.append('-').append(showMonth).append('-')
								.append(showDay).toString();

						// Writes into the TextView given to the constructor.
						targetView.setText(revFullStr);
						formalTime = new StringBuilder()
								.append(revYear).append('-').append(showMonth)
								.append('-').append(showDay).toString();

					}
				}

				// A local dialog that shadows the field, so dpd and showDateAndTimePicker are
				// unaffected.
				DatePickerDialog dpd = new DatePickerDialog(context, theme,
						new OpenTimeDialogOnDateSetListener(), year, month, day);
				
				dpd.show();
		}
		
		
		// 供外部掉用的这个日期对话框生成
		public void showFullDatePicker(final TextView targetView) {
				// The listener writes into the targetView parameter, which shadows the
				// constructor's view.
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				
				/**
				 * 日期对话框触发事件监听
				 * 
				 */
				class OpenTimeDialogOnDateSetListener implements
						DatePickerDialog.OnDateSetListener {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						
						// 日期设置响应事件
						revYear = year;
						revMonth = monthOfYear + 1;
						revDay = dayOfMonth;
						
						String fully = String.valueOf(revYear);
						// Keeps all four digits, unlike showDatePicker.
						String showYear = fully;
						String showMonth;
						if(String.valueOf(revMonth).length() == 1){
							showMonth = "0"+revMonth;
						}else{
							showMonth = String.valueOf(revMonth);
						}
						String showDay;
						if(String.valueOf(revDay).length() == 1){
							showDay = "0"+revDay;
						}else{
							showDay = String.valueOf(revDay);
						}
						
						String revFullStr = new StringBuilder().append(showYear)
								.append('-').append(showMonth).append('-')
								.append(showDay).toString();

						targetView.setText(revFullStr);
						formalTime = new StringBuilder()
								.append(revYear).append('-').append(showMonth)
								.append('-').append(showDay).toString();

					}
				}

				DatePickerDialog dpd = new DatePickerDialog(context, theme,
						new OpenTimeDialogOnDateSetListener(), year, month, day);
				
				dpd.show();
		}

	// 时间转换结果
	private String formalTime;
	/**
	 * Shared by all three pickers; each completed pick overwrites the previous values.
	 */
	private int revHour,revMinutes,revYear,revMonth,revDay;
	
	/**
	 * Holds a date only or a date and time, depending on which picker ran last.
	 */
	public String getFormalTime() {
		return formalTime;
	}

	public void setFormalTime(String formalTime) {
		this.formalTime = formalTime;
	}

	@Override
	public String toString() {
		return "TimeAndDateService [formalTime=" + formalTime + "]";
	}
	

}
