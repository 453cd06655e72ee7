/*
 * Shows and changes a watch's sound mode and sends remote restart or shutdown commands for the
 * holder passed in the intent. On open both switches are set on, the current mode is fetched, and
 * onApiResult maps the returned code onto the vibration and mute switches. Each later switch click
 * builds one code from both stored switch states and sends it. Restart and shutdown each go
 * through a confirm dialog whose buttons share this activity's onClick, with isOpretionShutdown
 * recording which command the dialog is for.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.WatchAudioModelBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.MessageDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.textview.SuperTextView;

public class SetWatchModelActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each code stands for one combination of the two switches; getArdioType builds it and
	 * onApiResult decodes it.
	 */
	public static final int VIBRATION_UNMUTE = 1;
	public static final int VIBRATION_MUTE = 2;
	public static final int UNVIBRATION_MUTE = 3;
	public static final int UNVIBRATION_UNMUTE = 4;

	@ViewInject(R.id.set_vibration)
	private SuperTextView mSetVibration;

	@ViewInject(R.id.set_mute)
	private SuperTextView mSetMute;

	@ViewInject(R.id.set_remote_restart)
	private SuperTextView mSetRestart;

	@ViewInject(R.id.set_remote_shutdown)
	private SuperTextView mSetShutdown;

	// Both start on, as the switches do, until the fetched mode overwrites them.
	private boolean mSetVibrationIsChecked = true;

	private boolean mSetMuteIsChecked = true;

	private SuperTextViewCheckboxClickListener onSuperTextViewClickListener;

	private WatchAudioModelBean mModelBean;
	/**
	 * Set by the restart or shutdown row just before its dialog opens, and read when the confirm
	 * button is pressed.
	 */
	private boolean isOpretionShutdown = true;
	private HolderBean currentHolder;
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_watch_model_activity,
				R.string.advanced, true);

		// Without a user the app returns to login, and without a holder the screen just closes;
		// both happen before any view is injected or request sent.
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

		ViewUtils.inject(this);

		onSuperTextViewClickListener = new SuperTextViewCheckboxClickListener();

		mSetMute.setOnSuperTextViewClickListener(onSuperTextViewClickListener);
		mSetMute.setRightCheckboxIsClickable(true);
		mSetMute.setCbChecked(true);

		mSetVibration
				.setOnSuperTextViewClickListener(onSuperTextViewClickListener);
		mSetVibration.setRightCheckboxIsClickable(true);
		mSetVibration.setCbChecked(true);

		ProgressHUD.showProgress(this, R.string.loading);
		SWHttpApi.getWatchModel(this, currentHolder.getHolderId());

	}

	class SuperTextViewCheckboxClickListener extends
			SuperTextView.OnSuperTextViewClickListener {

		@Override
		public void onRightChoeckBoxClick(SuperTextView superTextView) {
			switch (superTextView.getId()) {
			case R.id.set_vibration:
				mSetVibrationIsChecked = superTextView.getCbisChecked();
				break;
			case R.id.set_mute:
				mSetMuteIsChecked = superTextView.getCbisChecked();
				break;
			default:
				break;
			}

			ProgressHUD.showProgress(SetWatchModelActivity.this,
					R.string.loading);
			SWHttpApi.setWatchModel(SetWatchModelActivity.this,
					currentHolder.getHolderId(),
					getArdioType(mSetVibrationIsChecked, mSetMuteIsChecked));
		}

	}

	@Override
	public void onApiResult(boolean isSuccess, String info, ApiEnum methodType,
			ReturnBean<?> data, Object checkObject) {
		if (isFinishing()) {
			return;
		}
		if (isSuccess) {
			ProgressHUD.dismissProgress(this);
			switch (methodType) {
			case GET_WATCH_AUDIO_MODEL:
				mModelBean = (WatchAudioModelBean) data.getObject();
				// Codes 1 to 3 set the pair as their names say; any other value, including 4,
				// turns both off.
				if (mModelBean.getAudioTypes() == VIBRATION_UNMUTE) {
					mSetVibration.setCbChecked(true);
					mSetMute.setCbChecked(false);
				} else if (mModelBean.getAudioTypes() == VIBRATION_MUTE) {
					mSetVibration.setCbChecked(true);
					mSetMute.setCbChecked(true);
				} else if (mModelBean.getAudioTypes() == UNVIBRATION_MUTE) {
					mSetVibration.setCbChecked(false);
					mSetMute.setCbChecked(true);
				} else {
					mSetVibration.setCbChecked(false);
					mSetMute.setCbChecked(false);
				}
				// Copying back keeps the fields in step with the fetched mode, so the next click
				// sends a code built from it rather than from the initial true values.
				mSetVibrationIsChecked = mSetVibration.getCbisChecked();
				mSetMuteIsChecked = mSetMute.getCbisChecked();
				break;
				
			case SET_WATCH_AUDIO_MODEL:
			case REMOTE_SHUTDOWN:
				//关机或重启
				ToastUtil.show(this, getString(R.string.sucess));
				break;
			default:
				break;
			}
		} else {
			// The server's message is shown when a result body came back; otherwise a generic
			// network error is shown.
			if (data != null) {
				ProgressHUD
						.dismissProgress(this, false, data.getMessage());
			} else {
				ProgressHUD.dismissProgress(this, false,
						R.string.unknown_network_error);
			}
		}
	}
	
	/**
	 * A new dialog is created on each showDialog call. The dialog button cases dismiss it, so they
	 * depend on showDialog having run first.
	 */
	private Dialog dialog;
	@Override
	@OnClick(value = { R.id.set_remote_restart, R.id.set_remote_shutdown 
			,R.id.dialog_cancle,R.id.dialog_determine})
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.set_remote_restart:
			isOpretionShutdown = false;
			showDialog(getString(R.string.remote_restart_hint));
			break;
		case R.id.set_remote_shutdown:
			isOpretionShutdown = true;
			showDialog(getString(R.string.remote_shutdown_hint));
			break;
		case R.id.dialog_determine:
			ProgressHUD.showProgress(this, R.string.loading);
			// The command value is 1 for shutdown and 2 for restart.
			if(isOpretionShutdown) {
				SWHttpApi.remoteShutdown(this, currentUser.getId(), currentHolder.getHolderId(), 1);				
			} else {
				SWHttpApi.remoteShutdown(this, currentUser.getId(), currentHolder.getHolderId(), 2);	
			}
			dialog.dismiss();
			break;
		case R.id.dialog_cancle:
			dialog.dismiss();
			break;
		}
	}
	
	/**
	 * Inflates a fresh confirm layout with the given hint and sends both of its button clicks to
	 * this activity's onClick.
	 */
	private void showDialog(String hint) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.ok_or_cancle_dialog, null);
		Button ok = (Button) view.findViewById(R.id.dialog_determine);
		Button cancle = (Button) view.findViewById(R.id.dialog_cancle);
		TextView dialogHint = (TextView) view.findViewById(R.id.remoto_opreation_dialog_title);
		dialogHint.setText(hint);
		dialog = new MessageDialog(this, R.style.dw_dialog, view);
		dialog.show();
		ok.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}
	
	/**
	 * Example: vibration on and mute off gives VIBRATION_UNMUTE (1). Both off falls through to
	 * UNVIBRATION_UNMUTE (4).
	 */
	private int getArdioType(boolean vibrationChecked,
			boolean muteChecked){
		if (vibrationChecked&&!muteChecked) {
			return VIBRATION_UNMUTE;
		} else if(vibrationChecked&&muteChecked){
			return VIBRATION_MUTE;
		} else if(!vibrationChecked&&muteChecked){
			return UNVIBRATION_MUTE;
		}
		return UNVIBRATION_UNMUTE;
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

}
