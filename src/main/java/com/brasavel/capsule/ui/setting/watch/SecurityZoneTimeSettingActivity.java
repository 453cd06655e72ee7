/*
 * Edits a weekly schedule for a security zone: seven day check boxes and one start-end hour range,
 * all seeded from the launching intent. Each box writes '1' or '0' into its own slot of a shared
 * StringBuffer copy of the incoming week string. The range dialog overwrites the start and end
 * hour fields and the label. The right title-bar button packs the hours and the week string into
 * an intent, returns them with result code 106 and closes. The left button closes with no result.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.widget.TimeRangeDialog;

import java.util.ArrayList;
import java.util.List;

public class SecurityZoneTimeSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.security_set_time)
	private TextView tv_set_time;

	@ViewInject(R.id.zone_set_time_layout)
	private LinearLayout ll_set_time;
	
	private Intent intent;
	private String weekTime;

	private List<CheckBox> mWeekChkList;
	private TimeRangeDialog mTimeRangeDialog;

	private String startHours;
	private String endHours;
	private String start_endHours;
	private StringBuffer sb;
	
	/**
	 * Twenty-five choices from 00:00 through 24:00 are handed to the range dialog, so 24:00 can be
	 * picked as an end.
	 */
	String[] hourLabels = new String[] {"00:00", "01:00", "02:00", "03:00",
			"04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00",
			"11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
			"18:00", "19:00", "20:00", "21:00", "22:00", "23:00","24:00" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.act_security_zone_setting_time_range,0,R.string.save,this,true);
		ViewUtils.inject(this);
		mTimeRangeDialog=new TimeRangeDialog(this,R.string.security_zone_time,hourLabels);
		getIntentData();
		initWeekChkList();
		ll_set_time.setOnClickListener(new MyClickListener());
	}
	
	/**
	 * Must run before initWeekChkList, which reads weekTime. The joined "start-end" text is also
	 * what the range dialog is later seeded with.
	 */
	public void getIntentData(){
		intent=getIntent();
		weekTime=intent.getStringExtra("weekTime");
		LogUtils.e("weekTime == "+weekTime);
		startHours=intent.getStringExtra("startHours");
		endHours=intent.getStringExtra("endHours");
		start_endHours=startHours+"-"+endHours;
		tv_set_time.setText(start_endHours);
	}
	
	/**
	 * weekTime must hold at least seven characters, one per day in box order, and index i maps to
	 * the view named security_set_rang_chk<i>. The buffer starts as the whole string, so any
	 * characters past the seventh are returned unchanged.
	 */
	public void initWeekChkList(){
		mWeekChkList = new ArrayList<CheckBox>();
		char[] ww=weekTime.toCharArray();
        sb = new StringBuffer(weekTime);  
		for (int i = 0; i < 7; i++) {
			CheckBox chk = (CheckBox) findViewById(getResources()
					.getIdentifier(String.format("security_set_rang_chk%d", i),
							"id", getPackageName()));
			// Only '1' starts a box checked; any other character leaves it unchecked and without
			// an icon.
			if('1'==ww[i]){
				chk.setChecked(true);
				chk.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.icon_chosed), null);
			}
			final int finalI = i;
			chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Drawable drawable; 
					if (isChecked) {
						drawable = getResources().getDrawable(R.drawable.icon_chosed);
		                // Delete plus insert swaps the one character in this day's slot, so the
		                // buffer keeps its length; e.g. unticking box 2 of "1111100" gives
		                // "1101100".
		                sb.deleteCharAt(finalI);  
		                sb.insert(finalI, "1");  
					} else {
						drawable = null;
		                sb.deleteCharAt(finalI);  
		                sb.insert(finalI, "0");  
					}
					buttonView.setCompoundDrawablesWithIntrinsicBounds(
							null, null, drawable, null);
				}
			});
			mWeekChkList.add(chk);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Labels are set again on each resume; the array needs at least seven entries, in the same
		// order as the boxes.
		String[] shortWeekNames = getResources().getStringArray(
				R.array.wiky_week_days_short);
		for (int i = 0; i < 7; i++) {
			mWeekChkList.get(i).setText(shortWeekNames[i]);
		}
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
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.act_abs_btn_left:
			finish();
			break;
		case R.id.act_abs_btn_right:
			// The buffer holds every tick made since the screen opened, so it becomes the returned
			// week string.
			weekTime=sb.toString();
			intent.putExtra("startHours", startHours);
			intent.putExtra("endHours", endHours);
			intent.putExtra("weekTime", weekTime);
			LogUtils.e("weekTime == "+weekTime);
			// getRepeatTime only feeds this log line.
			LogUtils.e("weekTime == "+getRepeatTime(weekTime));
			setResult(106, intent);
			finish();
			break;
		}
	}
   
	
	
	 /**
	  * Opens the range dialog preset to the current "start-end" text. A choice replaces both hour
	  * fields and the label, and the save button later returns those values.
	  */
	 public class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.i("test", "点击事件已出现,start_endHours的值为:"+start_endHours);
			mTimeRangeDialog.show(start_endHours,
					new TimeRangeDialog.OnTimeRangeChooseListener() {
						@Override
						public void onTimeRangeChoose(int startPosition,
								String startTime, int endPosition,
								String endTime) {
							startHours=startTime;
							endHours=endTime;
							start_endHours=startHours+"-"+endHours;
							tv_set_time.setText(start_endHours);
						}
					});
		}

	 }
	 @NonNull
	 private String getSubmiteRepeatTime(String repeateTime){
		 String head=repeateTime.substring(0,1);
		 String tail=repeateTime.substring(repeateTime.length()-1);
		 String textMid=repeateTime.substring(1,repeateTime.length()-1);
		return tail+head+textMid;
	 }
	 
	 @NonNull
	 private String getRepeatTime(String repeateTime){
		 String second=repeateTime.substring(1,2);
		 String head=repeateTime.substring(0,1);
		 String textMid=repeateTime.substring(2,repeateTime.length());
		return second+textMid+head;
	 }
}
