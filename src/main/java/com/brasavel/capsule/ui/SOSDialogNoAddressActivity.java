/*
 * Shows an SOS alert for a device known only by a holder id from the intent, with the holder's
 * name looked up in the database. Close just finishes, while look opens MainTabActivity with the
 * holder id and a cmd value of 2, then finishes.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.utils.OreoFixUtil;

public class SOSDialogNoAddressActivity extends Activity {
	private long holderId;
	@ViewInject(R.id.tv_message)
	private TextView tv_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			if(OreoFixUtil.isTranslucentOrFloating(this)) {
				OreoFixUtil.fixOrientation(this);
			}
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_android_device_sos_dialog);
		ViewUtils.inject(this);
		setFinishOnTouchOutside(false);
		
		// A missing extra defaults to 0, and when no holder is found the message keeps the text
		// from its layout.
		holderId = getIntent().getLongExtra("holderId", 0);
		HolderBean holder = DBAdapter.getHolderById(this, holderId);
		if(holder != null){
			String message = String.format(
					getString(R.string.sosDialogMessage),
					holder.getHolderName());
			tv_message.setText(message);
		}
	}
	
	
	@OnClick({ R.id.btn_close, R.id.btn_look })
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
		case R.id.btn_look:
			// Hands the holder id and cmd 2 to the main tab screen and closes this dialog, so it
			// does not stay beneath that screen.
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("holderId", holderId);
			intent.putExtra("cmd", 2);
			startActivity(intent);
			finish();
			break;
		}
	}
}
