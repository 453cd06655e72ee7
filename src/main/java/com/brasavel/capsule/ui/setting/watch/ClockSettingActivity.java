/*
 * Edits one alarm's time, label and weekly repeat days, and hands the edited bean back as an
 * activity result. onCreate takes the bean from the "holder_alarm" extra or builds a default one.
 * It then calls initData, initWeekChkList and initWheelView in that order: the wheels start at the
 * hour and minute initData parsed, and the day boxes read the rotated repeat string. While the
 * user works, the wheels and boxes update currentHour, currentMinite and sbRepeatExpression, and
 * on save onClick copies those fields into the bean.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.AlarmInfoBean;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.EditTextUtils;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.OnWheelScrollListener;
import com.brasavel.widget.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClockSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Bean being edited; it is returned to the caller only from the save branch of onClick.
	 */
	private AlarmInfoBean alarmInfoBean;

	@ViewInject(R.id.clock_set_wheel_hour)
	private WheelView mHourWheel;

	@ViewInject(R.id.clock_set_wheel_minute)
	private WheelView mMinuteWheel;

	@ViewInject(R.id.clock_set_edt_tag)
	private EditText mClockTagEdt;

	private List<CheckBox> mWeekChkList;

	/**
	 * Holds seven '0'/'1' flags in screen order, one per day box; each box listener swaps a single
	 * character, so the length never changes.
	 */
	private StringBuffer sbRepeatExpression;
	
	/**
	 * Selected hour and minute; they are used directly as wheel item indexes and read by
	 * getAlarmTime.
	 */
	private int currentHour,currentMinite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_clock_setting, R.string.clock_edit, R.string.save, this, true);
		ViewUtils.inject(ClockSettingActivity.this);
		// 获取闹钟信息bean
		alarmInfoBean = (AlarmInfoBean) getIntent().getSerializableExtra("holder_alarm");

		// No extra means a new alarm: current time, no repeat days and repeat flag 0.
		if (null == alarmInfoBean) {
			alarmInfoBean = new AlarmInfoBean();
			alarmInfoBean.setAlarmName(getResources().getString(R.string.clock_setting));
			alarmInfoBean.setAlarmTime(System.currentTimeMillis());
			alarmInfoBean.setRepeatExpression("0000000");
			alarmInfoBean.setRepeatFlag(0);

		}
		
		// The stored expression is rotated once here into the screen's order, and that rotated
		// form is what onClick writes back to the bean. For example, "1000001" becomes "0000011".
		// The bean itself keeps the stored order until then, so an unsaved or repeated open does
		// not rotate it again.
		sbRepeatExpression = new StringBuffer(getRepeatTime(alarmInfoBean.getRepeatExpression()));
		
		// initData must run before initWheelView, which positions the wheels from currentHour and
		// currentMinite.
		initData();
		initWeekChkList();
		initWheelView();

	}

	/**
	 * Uses today's date, not the bean's old one, so hour 7 and minute 5 give today at
	 * 07:05:00.000.
	 */
	public long getAlarmTime() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, currentHour);
		cal.set(Calendar.MINUTE, currentMinite);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		LogUtils.e("设置后的闹钟时间："+CommonUtils.time2Date(cal.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss") );
		return cal.getTimeInMillis();
	}

	public void initWheelView() {
		// Labels are zero-padded, so index 7 shows "07" and each index equals its value.
		String[] hours = new String[24];
		for (int i = 0; i < hours.length; i++) {
			if (i < 10) {
				hours[i] = "0" + i;
			} else {
				hours[i] = String.valueOf(i);
			}
		}
		String[] mins = new String[60];
		for (int i = 0; i < mins.length; i++) {
			if (i < 10) {
				mins[i] = "0" + i;
			} else {
				mins[i] = String.valueOf(i);
			}
		}

		int textSize = ScreenUtils.dpToPxInt(this, 25);
		int margin = ScreenUtils.dpToPxInt(this, 20);
		ArrayWheelAdapter<String> hour = new ArrayWheelAdapter<String>(hours);
		mHourWheel.setAdapter(hour);
		mHourWheel.setTextSize(textSize, margin);
		mHourWheel.setCyclic(true);
		mHourWheel.setVisibleItems(5);
		mHourWheel.setCurrentItem(currentHour, false);
		mHourWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Updated only when a scroll ends, so getAlarmTime sees the last settled item.
				currentHour = wheel.getCurrentItem();
			}
		});

		ArrayWheelAdapter<String> minute = new ArrayWheelAdapter<String>(mins);
		mMinuteWheel.setAdapter(minute);
		mMinuteWheel.setTextSize(textSize, margin);
		mMinuteWheel.setCyclic(true);
		mMinuteWheel.setVisibleItems(5);
		mMinuteWheel.setCurrentItem(currentMinite, false);
		mMinuteWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				currentMinite = wheel.getCurrentItem();
			}
		});		

	}

	public void initData() {
		// Parsed in the default time zone, so a 14:05 alarm yields currentHour 14 and
		// currentMinite 5.
		Date date = new Date(alarmInfoBean.getAlarmTime());
		SimpleDateFormat sf = new SimpleDateFormat("HH");
		SimpleDateFormat sf2 = new SimpleDateFormat("mm");
		String hour = sf.format(date);
		String minit = sf2.format(date);
		currentHour = Integer.parseInt(hour);
		currentMinite = Integer.parseInt(minit);

		mClockTagEdt.setText(alarmInfoBean.getAlarmName());
		Editable etext = mClockTagEdt.getText();
		mClockTagEdt.setSelection(etext.length());
	}

	public void initWeekChkList() {
		mWeekChkList = new ArrayList<CheckBox>();
		// Positions 0-6 are read, so the expression needs at least seven characters.
		char[] repeatChar = sbRepeatExpression.toString().toCharArray();
		for (int i = 0; i < 7; i++) {
			// Box i is found by the resource name watch_set_rang_chk plus i, which matches
			// position i of the expression.
			CheckBox chkTemp = (CheckBox) findViewById(getResources().getIdentifier(
					String.format("watch_set_rang_chk%d", i), "id", getPackageName()));
			// The box is checked before its listener is attached, so this initial check does not
			// rewrite sbRepeatExpression; the icon is added here by hand for the same reason.
			if ('1' == repeatChar[i]) {
				chkTemp.setChecked(true);
				Drawable drawable = getResources().getDrawable(R.drawable.icon_chosed);
				chkTemp.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			}
			final int index = i;
			chkTemp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Stays null when the box is unchecked, which removes the icon.
					Drawable drawable = null;
					if (isChecked) {

						drawable = getResources().getDrawable(R.drawable.icon_chosed);

						// For example, checking index 2 of "0000000" gives "0010000".
						sbRepeatExpression.deleteCharAt(index);
						sbRepeatExpression.insert(index, "1");

					} else {
						sbRepeatExpression.deleteCharAt(index);
						sbRepeatExpression.insert(index, "0");
					}
					buttonView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				}
			});
			mWeekChkList.add(chkTemp);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The array needs at least seven day names for positions 0-6.
		String[] week = getResources().getStringArray(R.array.wiky_week_days_short);
		for (int i = 0; i < 7; i++) {
			mWeekChkList.get(i).setText(week[i]);
		}

		EditTextUtils.limitInput(mClockTagEdt, 32);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.act_abs_btn_right:

			// An empty label blocks saving, and the screen stays open.
			if (TextUtils.isEmpty(mClockTagEdt.getText().toString())) {
				ToastUtil.show(this, R.string.please_input_clock_tag);
			} else {
				
				// 更新闹钟信息bean
				alarmInfoBean.setAlarmTime(getAlarmTime());
				alarmInfoBean.setAlarmTimeStr(CommonUtils.time2Date(alarmInfoBean.getAlarmTime(), "HH:mm"));
				alarmInfoBean.setAlarmName(mClockTagEdt.getText().toString());
				alarmInfoBean.setRepeatExpression(sbRepeatExpression.toString());
				LogUtils.e("编辑和添加闹钟 == " + sbRepeatExpression.toString());

				intent.putExtra("holder_alarm", alarmInfoBean);
				// The bean goes back under the same "holder_alarm" key it arrived with.
				setResult(ClockListActivity.RESULT_CODE, intent);
				finish();
			}
			break;

		case R.id.act_abs_btn_left:
			// Finishes without a result, so no edit reaches the caller.
			finish();
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}
	
	// 将重复表达式的第一位移到末尾
	@NonNull
	private String getRepeatTime(String repeatTime) {
		// For example, "1100000" becomes "1000001"; input shorter than two characters throws
		// StringIndexOutOfBoundsException.
		String repeate_second = repeatTime.substring(1,2);
		String repeate_first = repeatTime.substring(0, 1);
		String repeate_last = repeatTime.substring(2,repeatTime.length());
		return repeate_second+repeate_last+repeate_first;
		
	}

}
