/*
 * A full-width popup holding a date-time wheel with submit and cancel buttons. The constructor
 * inflates pw_time, styles both buttons, builds a WheelTime over the picker view and preselects
 * the current time. setDate and showAtTime later move the wheels to another date, with null
 * meaning now. Submit parses the wheel's text with WheelTime.dateFormat, hands the Date to the
 * listener, then dismisses; cancel only dismisses. setYearRange calls static setters on WheelTime,
 * so the range is not tied to this one window.
 */
package com.solrera.oilcivil.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bigkoo.pickerview.TimePopupWindow;
import com.bigkoo.pickerview.lib.ScreenInfo;
import com.bigkoo.pickerview.lib.WheelTime;
import com.solrera.oilcivil.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class TimeWindow extends PopupWindow implements
		android.view.View.OnClickListener {

	/**
	 * Tags set on the two buttons let onClick tell them apart without comparing view ids.
	 */
	private static final String CANCEL_TAG = "cancel";

	private static final String SUBMIT_TAG = "submit";

	private View view;

	private Button submitButton;

	private Button cancelButton;

	/**
	 * May stay null; in that case submit only dismisses the popup.
	 */
	private TimePopupWindow.OnTimeSelectListener timeSelectListener;

    public void setOnTimeSelectListener(TimePopupWindow.OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	/**
	 * The context must be an Activity, because it is cast to one for ScreenInfo below, which would
	 * throw ClassCastException otherwise.
	 */
	public TimeWindow(Context context, TimePopupWindow.Type type) {
		super(context);

		view = LayoutInflater.from(context).inflate(R.layout.pw_time, null);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a non-null background for outside touches to dismiss it, so an empty
		// drawable is set together with setOutsideTouchable.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.timepopwindow_anim_style);
		this.setContentView(view);

		submitButton = (Button) view.findViewById(R.id.btnSubmit);
		submitButton.setTextColor(context.getResources().getColor(R.color.brand_tab));
		submitButton.setTextSize(14);
		submitButton.setTag(SUBMIT_TAG);
		cancelButton = (Button) view.findViewById(R.id.btnCancel);
		cancelButton.setTextColor(context.getResources().getColor(R.color.brand_tab));
		cancelButton.setTextSize(14);
		cancelButton.setTag(CANCEL_TAG);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// 时间选择器
		View timePickerView = view.findViewById(R.id.timepicker);
		// This cast is where a non-Activity context fails.
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		wheelTime = new WheelTime(timePickerView, type);
		// Integer division runs before the multiply. For example, a height of 1920 gives 480 then
		// 1440, and 1921 also gives 1440.
		wheelTime.screenheight = screenInfo.getHeight() / 4 * 3;// 屏幕高度

		// 默认选中当前时间
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, for example March is 2, and setPicker receives it
		// unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelTime.setPicker(year, month, day, hours, minute);
	}

	/**
	 * Moves the wheels to the given date, or to the current time when date is null, without
	 * showing the popup.
	 */
	public void setDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		int year, month, day, hours, minute;
		if (date == null) {
			calendar.setTimeInMillis(System.currentTimeMillis());
		} else {
			calendar.setTime(date);
		}
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hours = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		wheelTime.setPicker(year, month, day, hours, minute);
	}

	/**
	 * Does the same wheel setup as setDate, then shows the popup at the given gravity and offset.
	 */
	public void showAtTime(View parent, int gravity, int x, int y, Date date) {
		Calendar calendar = Calendar.getInstance();
		int year, month, day, hours, minute;
		if (date == null) {
			calendar.setTimeInMillis(System.currentTimeMillis());
		} else {
			calendar.setTime(date);
		}
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hours = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		wheelTime.setPicker(year, month, day, hours, minute);
		// update() applies any popup settings changed since the last show before showing it again.
		update();
		super.showAtLocation(parent, gravity, x, y);
	}

	public void setCyclic(boolean cyclic) {
		wheelTime.setCyclic(cyclic);
	}

	public interface DateSelectListener {
		void onDateSelect(Date date);
	}

	/**
	 * Assigned in the constructor and used by every method that touches the wheels.
	 */
	WheelTime wheelTime;

	public enum Type {
		ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN,
		YEAR_MONTH
	}
	//设置可以选择的时间范围
	public void setYearRange(int startYear,int endYear){
		WheelTime.setSTART_YEAR(startYear);
		WheelTime.setEND_YEAR(endYear);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons are registered with this listener, and both carry a String tag from
		// the constructor.
		String tag = (String) v.getTag();
		if (tag.equals(CANCEL_TAG)) {
			dismiss();
		} else {
			if (timeSelectListener != null) {
				try {
					// If the wheel text does not match dateFormat, the ParseException is printed
					// and the listener is not called, but the popup is still dismissed below.
					Date date = WheelTime.dateFormat.parse(wheelTime.getTime());
                    timeSelectListener.onTimeSelect(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			dismiss();
		}

	}

}
