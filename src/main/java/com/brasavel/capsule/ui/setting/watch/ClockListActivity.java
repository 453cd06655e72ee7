/*
 * Shows the alarms of one holder and lets admin holders add, edit, delete and switch them on or
 * off. onCreate reads the user and holder from the intent and requests the list. onApiResult
 * handles every server answer by changing alarmList and then redrawing through ClockAdapter.
 * Swipe, row click and checkbox actions record the affected row in currentSelectedItem and
 * currentSeletedItemPosition, and the matching server answer consumes them. Repeat expressions are
 * rotated one day for display and rotated back before they are submitted.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.AlarmId;
import com.brasavel.capsule.bean.AlarmInfoBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.swipemenulistview.SwipeMenu;
import com.brasavel.widget.swipemenulistview.SwipeMenuCreator;
import com.brasavel.widget.swipemenulistview.SwipeMenuItem;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ClockListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Kept so the anonymous and inner classes below can reach the activity, where this would mean
	 * the inner object.
	 */
	private ClockListActivity act;
	@ViewInject(R.id.listView)
	private SwipeMenuListView mListView;
	@ViewInject(R.id.noDataLayout)
	private View noDataLayout;
	@ViewInject(R.id.tvNoData)
	private TextView tvNoData;

	private User currentUser;
	private HolderBean currentHolder;
	/**
	 * Copied from the intent beans; onApiResult drops every answer while holderId is 0.
	 */
	private long memberId, holderId;
	private List<AlarmInfoBean> alarmList = new ArrayList<AlarmInfoBean>();
	private ClockAdapter mAdapter;

	/**
	 * List size at which setAddIconVisibility hides the add icon.
	 */
	private int MAX_LIST_NUMBER = 5;
	public final static int REQUEST_CODE = 101;
	/**
	 * ClockSettingActivity must return this code for onActivityResult to save the alarm; any other
	 * result is ignored.
	 */
	public final static int RESULT_CODE = 102;

	/**
	 * The row an action started from. The update and delete answers remove by this position, so it
	 * must still point at the same row when the answer arrives.
	 */
	private AlarmInfoBean currentSelectedItem;
	private int currentSeletedItemPosition;
	private CustomAlertDialog deleteDialog;

	/**
	 * A missing user sends the app to login and a missing holder closes the screen, both before
	 * any layout is set. Admins get a right-side add image that clicks into onClick.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		act = this;
		currentUser = (User) getIntent().getSerializableExtra("current_user");
		if (currentUser == null) {
			App.exitToLogin(this);
			return;
		}

		currentHolder = (HolderBean) getIntent().getSerializableExtra(
				"current_holder");
		if (currentHolder == null) {
			finish();
			return;
		}
		memberId = currentUser.getId();
		holderId = currentHolder.getHolderId();

		if (currentHolder.isAdmin()) {
			setContentViewWithRightImg(R.layout.act_setting_list, R.string.clock_list, R.drawable.bg_add_security_zone, this, true);
		} else {
			setContentView(R.layout.act_setting_list, R.string.clock_list, true);
		}

		// Fills the @ViewInject fields, which initListView and the tvNoData line below need.
		ViewUtils.inject(this);

		getClockListData();

		initListView();

		initDialog();

		tvNoData.setText(getString(R.string.no_clock));
	}

	/**
	 * The adapter is set for every holder, but only admins get the swipe delete menu and row
	 * clicks that open the editor.
	 */
	private void initListView() {
		mAdapter = new ClockAdapter();
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem.setWidth(CommonUtils.dip2px(act, 90));
				deleteItem.setTitle(R.string.sos_number_delete);
				deleteItem.setTitleSize(20);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addRightMenuItem(deleteItem);
			}
		};

		mListView.setAdapter(mAdapter);
		if (currentHolder.isAdmin()) {
			mListView.setMenuCreator(creator);
			mListView
					.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(int position,
								boolean filterGroup, SwipeMenu menu,
								SwipeMenuItem item) {
							// getItem returns null for a stale position, and the dialog then stays
							// closed.
							currentSelectedItem = mAdapter.getItem(position);
							if (currentSelectedItem != null) {
								currentSeletedItemPosition = position;
								deleteDialog.show();
							}

							return false;
						}
					});
			mListView.setOnItemClickListener(mAdapter);
		}
	}

	/**
	 * The right button only sends the delete request; the row leaves alarmList when the
	 * HOLDERALARM_DELETE answer succeeds.
	 */
	private void initDialog() {
		deleteDialog = new CustomAlertDialog(this) {

			@Override
			public void onRightBtnClick() {
				deleteDialog.dismiss();
				if (currentSelectedItem == null) {
					return;
				}
				SWHttpApi.holderAlarmDelete(act, memberId, holderId,
						currentSelectedItem.getAlarmId());
				ProgressHUD.showProgress(act, R.string.zzsc);
			}
		};
		deleteDialog.setCusTitle(R.string.confirm_Delete)
				.setLeftBtnText(R.string.cancel)
				.setRightBtnText(R.string.sos_number_delete);
	}

	private void getClockListData() {
		SWHttpApi.holderAlarmGet(this, memberId, holderId);
		ProgressHUD.showProgress(this, R.string.clock_getlist);
	}

	/**
	 * Returns the 24-hour "HH:mm" text in the default time zone and a morning or afternoon label.
	 * Hours 0 to 11 give beforenoon and 12 to 23 give afternoon, so a stamp at 15:07 gives
	 * {"15:07", afternoon}.
	 */
	private String[] stamp2time(long stamp) {
		String[] times = new String[2];
		Date date = new Date(stamp);
		SimpleDateFormat sdf = new SimpleDateFormat("HH");

		String h = sdf.format(date);
		int hour = Integer.parseInt(h);
		String aft = getResources().getString(R.string.beforenoon);
		if (hour > 12) {
			aft = getResources().getString(R.string.afternoon);
		} else if (hour == 12) {
			aft = getResources().getString(R.string.afternoon);
		} else if (hour == 0) {
			aft = getResources().getString(R.string.beforenoon);
		}

		sdf = new SimpleDateFormat("mm");
		String m = sdf.format(date);

		times[0] = h + ":" + m;
		times[1] = aft;

		return times;
	}

	/**
	 * One per recycled row view; pos is rewritten on every getView, so a toggle acts on the row
	 * the view shows now.
	 */
	class ViewHolder implements CompoundButton.OnCheckedChangeListener {
		View root;
		TextView timeTv, detailTv;
		CheckBox chk;
		int pos;

		ViewHolder(View root) {
			timeTv = (TextView) root.findViewById(R.id.clock_list_tv_time);
			detailTv = (TextView) root.findViewById(R.id.clock_list_tv_detail);
			chk = (CheckBox) root.findViewById(R.id.clock_list_chk_onoff);
			chk.setOnCheckedChangeListener(this);
			this.root = root;
		}

		/**
		 * The status and background change at once, before the server answers. onApiResult flips
		 * the status back if HOLDERALARM_UPDATESTATUS fails.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			currentSelectedItem = mAdapter.getItem(pos);
			if (currentSelectedItem != null) {
				currentSeletedItemPosition = pos;
				int color = isChecked ? getResources().getColor(R.color.white)
						: getResources().getColor(R.color.gray_white);
				root.setBackgroundColor(color);

				currentSelectedItem.setStatus(isChecked);
				SWHttpApi.holderAlarmUpdateStatus(act, memberId, holderId,
						currentSelectedItem.getAlarmId(), isChecked);
				ProgressHUD.showProgress(act, R.string.sos_seting);
			}
		}

	}

	class ClockAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return alarmList != null ? alarmList.size() : 0;
		}

		@Override
		public AlarmInfoBean getItem(int position) {
			// Out-of-range positions give null, which every caller checks.
			if (alarmList != null && position < alarmList.size()) {
				return alarmList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(act).inflate(
						R.layout.listitem_clock_list, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Must be reset here because a recycled view still carries its previous row's
			// position.
			holder.pos = position;
			AlarmInfoBean alarm = alarmList.get(position);
			String[] times = stamp2time(alarm.getAlarmTime());
			holder.timeTv.setText(times[0]);

			String detail = alarm.getAlarmName();
			// Repeat text is added only when repeatFlag is 1, after " , ".
			if (alarm.getRepeatFlag() == 1) {
				detail += " , " + repeatExpression2text(alarm.getRepeatExpression());
			}

			holder.detailTv.setText(detail);

			// Detach the listener so that recycling the view does not trigger a status update
            holder.chk.setOnCheckedChangeListener(null);
			holder.chk.setChecked(alarm.getStatus());
			// Only admins get the listener back, so toggling on other holders sends no status
			// change.
			if (currentHolder.isAdmin()) {
				holder.chk.setOnCheckedChangeListener(holder);
			}

			int color = alarm.getStatus() ? getResources().getColor(
					R.color.white) : getResources().getColor(
					R.color.gray_white);
			// White marks an enabled alarm and gray_white a disabled one, the same rule
			// onCheckedChanged applies.
			holder.root.setBackgroundColor(color);

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			currentSelectedItem = getItem(position);
			if (currentSelectedItem != null) {
				currentSeletedItemPosition = position;

				Intent intent = new Intent(act, ClockSettingActivity.class);
				intent.putExtra("holder_alarm", currentSelectedItem);
				startActivityForResult(intent, REQUEST_CODE);

			}
		}

		/**
		 * Also swaps between the empty layout and the list, so every change to alarmList must end
		 * with this call.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				noDataLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Presets are matched on the expression as stored. Anything else is rotated by getRepeatTime,
	 * and each '1' picks the day name at its index. For example "0100001" becomes "1000010",
	 * giving days[0] and days[5], each followed by a space.
	 */
	private String repeatExpression2text(String input) {
		if("0111110".equals(input)){
			return getResources().getString(R.string.clock_weekday);
		}else if("1111111".equals(input)){
			return getResources().getString(R.string.clock_everyday);
		}else if("1000001".equals(input)){
			return getResources().getString(R.string.clock_weekend);
		}else{
			String[] days = getResources().getStringArray(R.array.wiky_week_days_short);
			char[] inputArr = getRepeatTime(input).toCharArray();
			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<inputArr.length;i++){
			   if(inputArr[i]=='1'){
				   buffer.append(days[i]+" ");
			   }
			}
			return buffer.toString();
		}
	}

	/** Moves the first day of the repeat expression to the end. */
	@NonNull
	private String getRepeatTime(String input) {
		// For example "1000000" becomes "0000001". Input shorter than two characters throws
		// StringIndexOutOfBoundsException.
		String start = input.substring(1,2);
		String end = input.substring(0,1);
		return start+input.substring(2, input.length())+end;
	}

	/** Moves the last day of the repeat expression to the front. */
   @NonNull
	private String getSubmiteRepeatTime(String input) {
		// The inverse of getRepeatTime: "0000001" becomes "1000000" again.
		String start = input.substring(0,1);
		String end = input.substring(input.length()-1);
		return end+start+input.substring(1, input.length()-1);
	}
	/**
	 * The left button closes the screen. The right add button opens the editor with a blank alarm.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_abs_btn_left:
			finish();
			break;

		case R.id.act_abs_btn_right:
			Intent intent = new Intent(this, ClockSettingActivity.class);
			AlarmInfoBean bean = new AlarmInfoBean();
			// An id of -1 tells onActivityResult to create rather than update.
			bean.setAlarmId(-1L);
			bean.setAlarmName(getResources().getString(R.string.clock_setting));
			bean.setAlarmTime(System.currentTimeMillis());
			// No repeat days are set for a new alarm.
			bean.setRepeatExpression("0000000");
			bean.setStatus(true);
			intent.putExtra("holder_alarm", bean);
			startActivityForResult(intent, REQUEST_CODE);
			break;

		default:
			break;
		}
	}

	/**
	 * With RESULT_CODE the returned data must carry "holder_alarm", which is read without a null
	 * check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			if (resultCode == RESULT_CODE) {
				AlarmInfoBean alarm = (AlarmInfoBean) data
						.getSerializableExtra("holder_alarm");
                // The expression is rotated back with getSubmiteRepeatTime before it is sent.
                alarm.setRepeatExpression(getSubmiteRepeatTime(alarm.getRepeatExpression()));
				if (alarm.getAlarmId() == -1) {
					LogUtils.e("设置闹钟 == " + alarm.getRepeatExpression());
					SWHttpApi.createHolderAlarm(this, memberId, holderId, alarm);
				} else {
					LogUtils.e("编辑闹钟 == " + alarm.getRepeatExpression());
					SWHttpApi.updateHolderAlarm(this, memberId, holderId, alarm);
				}

				ProgressHUD.showProgress(this, R.string.sos_seting);
			}
		}

	}

	/**
	 * Results arriving while the activity finishes, or with no holder, are dropped.
	 */
	@Override
	public void onApiResult(boolean success, String msg, ApiEnum apiEnum,
			ReturnBean<?> result, Object requestTag) {
		if (isFinishing() || holderId == 0) {
			return;
		}

		if (success) {
			switch (apiEnum) {
			case HOLDERALARM_GET:
				// An unchecked cast; the answer object is taken as the alarm list.
				alarmList = (List<AlarmInfoBean>) result.getObject();
				// An answer with no list object means the watch has no alarms.
				if (alarmList == null) {
					alarmList = new ArrayList<AlarmInfoBean>();
				}
				setAddIconVisibility();
				if(alarmList != null && alarmList.size() > 0){
					LogUtils.e("获取闹钟 == " + alarmList.get(0).getRepeatExpression());
				}
				ProgressHUD.dismissProgress(this);
				mAdapter.notifyDataSetChanged();
				break;

			// requestTag is the bean that was sent. It gets the new server id and is inserted, and
			// Collections.sort keeps AlarmInfoBean's natural order.
			case HOLDERALARM_CREATE:
				AlarmId alarmId = (AlarmId) result.getObject();
				AlarmInfoBean bean = (AlarmInfoBean) requestTag;
				bean.setAlarmId(alarmId.getAlarmId());
				alarmList.add(bean);
				Collections.sort(alarmList);
				mAdapter.notifyDataSetChanged();
				setAddIconVisibility();
				ProgressHUD.dismissProgress(this);
				break;

			// The old row is removed by the stored position and the sent bean is added in its
			// place, then the list is sorted again.
			case HOLDERALARM_UPDATE:
				AlarmInfoBean updatedAlarm = (AlarmInfoBean) requestTag;
				if (currentSelectedItem != null) {
					alarmList.remove(currentSeletedItemPosition);
					currentSelectedItem = null;
					currentSeletedItemPosition = -1;
				}
				alarmList.add(updatedAlarm);
				Collections.sort(alarmList);
				mAdapter.notifyDataSetChanged();
				ProgressHUD.dismissProgress(this);
				break;

			case HOLDERALARM_DELETE:
				if (currentSelectedItem != null) {
					alarmList.remove(currentSeletedItemPosition);
					currentSelectedItem = null;
					currentSeletedItemPosition = -1;
				}
				setAddIconVisibility();
				ProgressHUD.dismissProgress(this);
				mAdapter.notifyDataSetChanged();
				break;

			// The status was already set locally in onCheckedChanged, so only a redraw is needed.
			case HOLDERALARM_UPDATESTATUS:
				ProgressHUD.dismissProgress(this);
			
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		} else {
			ProgressHUD.dismissProgress(this);
			if (ApiEnum.HOLDERALARM_GET == apiEnum) {
				if (result != null) {
					ProgressHUD.dismissProgress(this, false,
							result.getMessage());
				} else {
					// A failed load with no result object also hides the add icon.
					mRightView.setVisibility(View.INVISIBLE);
					ProgressHUD.dismissProgress(this, false,
							R.string.unknown_network_error);
				}
			} else {
				// A refused status change puts the switch and row colour back.
				if (ApiEnum.HOLDERALARM_UPDATESTATUS == apiEnum && currentSelectedItem != null) {
					currentSelectedItem.setStatus(!currentSelectedItem.getStatus());
					mAdapter.notifyDataSetChanged();
				}
				ToastUtil.show(this, msg);
			}
		}
	}

	/**
	 * With an admin holder, 4 alarms leave the icon visible and 5 hide it.
	 */
	private void setAddIconVisibility() {
		if (alarmList.size() < MAX_LIST_NUMBER && currentHolder.isAdmin()) {
			mRightView.setVisibility(View.VISIBLE);
		} else {
			mRightView.setVisibility(View.INVISIBLE);
		}
	}

}
