/*
 * Lets the user turn a holder's move reminder and static reminder on or off, and pick the static
 * reminder's hour period. State is read from the HolderBean in the intent, and each change is sent
 * to the server at once. On success onApiResult writes the new state into that bean and the local
 * database; on failure it puts the check box back. For non-admin holders both boxes are disabled.
 * The period is picked in a dialog with two hour wheels, and its confirm button also sends the
 * static reminder as on, with the new hours.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.widget.LocationFrequenyDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.WheelView;

public class SportRemindActivity extends BaseActivity {
	@ViewInject(R.id.ck_sport)
	private CheckBox sportCB;
	@ViewInject(R.id.ck_static)
	private CheckBox staticCB;
	@ViewInject(R.id.static_time_layout)
	private View staticTimeLayout;
	@ViewInject(R.id.tv_static_time)
	private TextView staticTimeTV;
	@ViewInject(R.id.di_staic_time)
	private View staticTimeDI;

	private LocationFrequenyDialog dialong;
	private HolderBean mHolderBean;
	/**
	 * Twenty-four hourly values from 00:00 to 23:00; 23:59, the whole-day end, is not among them.
	 */
	private final static String[] HOUR_LABELS = new String[] { "00:00", "01:00",
			"02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00",
			"09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00",
			"16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00",
			"23:00" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sport_remind,
				R.string.set_frag_motor_pattern, true);
		ViewUtils.inject(this);
		mHolderBean = (HolderBean) getIntent().getSerializableExtra(
				"current_holder");
		// Without a holder the screen stays open with its layout defaults and no dialog.
		if (mHolderBean == null)
			return;
		
		if(mHolderBean.getIsAdmin()!=1) {
			sportCB.setEnabled(false);
			staticCB.setEnabled(false);
		}
		
		// Stored flags are the text "true" or "false", as onApiResult writes them; any other value
		// reads as off.
		sportCB.setChecked("true".equals(mHolderBean.getIsMoveRemind()));
		staticCB.setChecked("true".equals(mHolderBean.getStaticOpen()));
		initDialog();
		String startHours = mHolderBean.getStartHours();
		String endHours = mHolderBean.getEndHours();
		// Missing (null, the text "null" or empty, as in onClick) or equal hours are shown as the
		// whole day.
		if (startHours == null || endHours == null|| startHours.equals(endHours)
				|| "null".equals(startHours) || "".equals(startHours)
				|| "null".equals(endHours) || "".equals(endHours)) {
			staticTimeTV.setText("00:00-23:59");
		} else {
			// A range that stays within one day shows as plain start-end. A start later than the
			// end, e.g. 22:00 to 06:00, uses the set_disturb_time1 format instead.
			if (between(startHours, endHours)) {
				staticTimeTV.setText(startHours + "-" + endHours);
			} else {
				staticTimeTV.setText(String.format(
						getString(R.string.set_disturb_time1), startHours,
						endHours));
			}
		}
	}

	/**
	 * Drops dashes, spaces and colons and compares what is left as numbers: 08:00 and 22:00 become
	 * 800 and 2200, so the result is true, and equal values also give true. If any other character
	 * is left, Long.valueOf throws NumberFormatException.
	 */
	public boolean between(String startTime, String endTime) {
		startTime=startTime.replaceAll("[-\\s:]","");
	    long start = Long.valueOf(startTime);
	    endTime=endTime.replaceAll("[-\\s:]","");
	    long end = Long.valueOf(endTime);
	        return end >=start;
	}
	
	@OnCompoundButtonCheckedChange(value = { R.id.ck_static })
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.ck_static:
			staticTimeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			staticTimeDI.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			break;
		}
	}

	@OnClick(value = { R.id.ck_sport, R.id.ck_static, R.id.static_time_layout })
	public void onClick(View view) {
		String move;
		switch (view.getId()) {
		case R.id.ck_sport:
			// Click handlers run after the box has flipped, so the value sent is the new state.
			move = sportCB.isChecked() ? "1" : "0";

			
    			ProgressHUD.showProgress(this, R.string.submit);
    			SWHttpApi.setMoveRemind(this, mHolderBean.getHolderId(), move);
    		 
    		break;
		case R.id.ck_static:
			ProgressHUD.showProgress(this, R.string.submit);
			staticTimeLayout.setVisibility(staticCB.isChecked() ? View.VISIBLE
					: View.GONE);
			
			// 未设置时间段时默认为全天
			if (mHolderBean.getStartHours()==null || "null".equals(mHolderBean.getStartHours())
					|| "".equals(mHolderBean.getStartHours())) {
				mHolderBean.setStartHours("00:00");
			}
			
			if (mHolderBean.getEndHours()==null || "null".equals(mHolderBean.getEndHours())
					|| "".equals(mHolderBean.getEndHours())) {
				mHolderBean.setEndHours("23:59");
			}
			
			// The filled-in defaults stay in mHolderBean, so later sends reuse them.
			SWHttpApi.setStaticOpen(this, mHolderBean.getHolderId(),
					staticCB.isChecked() ? "1" : "0", mHolderBean.getStartHours(),
					mHolderBean.getEndHours());
			break;
		case R.id.static_time_layout:
			dialong.show();
			break;
		}
	}

	/**
	 * Builds the period dialog once, from onCreate; the wheels' starting positions come from the
	 * hours stored at that moment.
	 */
	private void initDialog() {
		View timeView = getLayoutInflater()
				.inflate(R.layout.dialog_add_dtime, null);
		TextView mTVTitle = (TextView) timeView.findViewById(R.id.tv_title);

		final WheelView start_time = (WheelView) timeView
				.findViewById(R.id.start_time);
		final WheelView end_time = (WheelView) timeView
				.findViewById(R.id.end_time);
		Button cancelBtn = (Button) timeView.findViewById(R.id.btn_cancel);
		Button addBtn = (Button) timeView.findViewById(R.id.btn_add);
		// 定义本地Dialog
		dialong = new LocationFrequenyDialog(this, R.style.dw_dialog, timeView);
		// 设置字体大小
		int fontsize = ScreenUtils.getfontsize(this, 40);
		int label_fontsize = ScreenUtils.getfontsize(this, 35);
		start_time.setTextSize(fontsize, label_fontsize);
		end_time.setTextSize(fontsize, label_fontsize);
		// 设置标题
		mTVTitle.setText(R.string.notification_static_time);
		start_time.setVisibleItems(5);
		start_time.setAdapter(new ArrayWheelAdapter<String>(HOUR_LABELS));
		end_time.setVisibleItems(5);
		end_time.setAdapter(new ArrayWheelAdapter<String>(HOUR_LABELS));

		String startHours = mHolderBean.getStartHours();
		String endHours = mHolderBean.getEndHours();
		if (startHours == null || endHours == null || startHours.equals("")
				|| endHours.equals("")) {
			start_time.setCurrentItem(0);
			end_time.setCurrentItem(0);
		} else {
			// 设置时间选择器默认时间
			for (int i = 0; i < HOUR_LABELS.length; i++) {
				if (startHours.equals(HOUR_LABELS[i])) {
					start_time.setCurrentItem(i);
				}
				if (endHours.equals(HOUR_LABELS[i])) {
					end_time.setCurrentItem(i);
				}
			}
		}
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialong.dismiss();
			}
		});

		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialong.dismiss();
				String staticTime = "";
				// Equal picks mean the whole day, e.g. 09:00 and 09:00 store 00:00 and 23:59. A
				// start after the end, such as 22:00 to 06:00, uses the set_disturb_time1 format;
				// any other pair uses the notification_static_time1 format.
				if (start_time.getCurrentItem() == end_time.getCurrentItem()) {
					mHolderBean.setStartHours("00:00");
					mHolderBean.setEndHours("23:59");
					staticTime = "00:00-23:59";
				} else if (start_time.getCurrentItem() > end_time
						.getCurrentItem()) {
					mHolderBean.setStartHours(start_time.getAdapter().getItem(
							start_time.getCurrentItem()));
					mHolderBean.setEndHours(end_time.getAdapter().getItem(
							end_time.getCurrentItem()));
					staticTime = String.format(
							getString(R.string.set_disturb_time1),
							mHolderBean.getStartHours(),
							mHolderBean.getEndHours());
				} else {
					mHolderBean.setStartHours(start_time.getAdapter().getItem(
							start_time.getCurrentItem()));
					mHolderBean.setEndHours(end_time.getAdapter().getItem(
							end_time.getCurrentItem()));
					staticTime = String.format(
							getString(R.string.notification_static_time1),
							mHolderBean.getStartHours(),
							mHolderBean.getEndHours());
				}
				staticTimeTV.setText(staticTime);
				// Sends "1" whatever the check box shows; on success onApiResult then stores the
				// box's current state as the flag.
				SWHttpApi.setStaticOpen(SportRemindActivity.this,
						mHolderBean.getHolderId(), "1",
						mHolderBean.getStartHours(),
						mHolderBean.getEndHours());
			}
		});
	}

	@Override
	public void onStart(ApiEnum method, Object checkObject) {
		// Shows the progress indicator as each request starts, including the dialog's send, which
		// shows none itself.
		ProgressHUD.showProgress(this, R.string.submit);
	}

	@Override
	public void onApiResult(boolean isSuccess, String info, ApiEnum methodType,
			ReturnBean<?> data, Object checkObject) {
		if (!isSuccess) {
			ProgressHUD.dismissProgress(this, false, info);
			switch (methodType) {
			case SET_MOVE_REMIND:
				// The click already flipped the box, so one toggle restores it. A toggle from code
				// does not fire the @OnClick handler, so nothing is sent again.
				sportCB.toggle();
				break;
			case SET_STATIC_OPEN:
				// Back to the last stored state: the time dialog sends without flipping the box.
				staticCB.setChecked("true".equals(mHolderBean.getStaticOpen()));
				break;
			}
			return;
		}
		switch (methodType) {
		case SET_MOVE_REMIND:
			// Stored as "true" or "false" to match the checks in onCreate and in the failure
			// branch.
			mHolderBean.setIsMoveRemind(String.valueOf(sportCB.isChecked()));
			DBAdapter.updateHolder(this, mHolderBean);
			ProgressHUD.dismissProgress(this, true, R.string.sos_set_succeed);
			break;
		case SET_STATIC_OPEN:
			mHolderBean.setStaticOpen(String.valueOf(staticCB.isChecked()));
			DBAdapter.updateHolder(this, mHolderBean);
			ProgressHUD.dismissProgress(this, true, R.string.sos_set_succeed);
			break;
		}

	}

}
