/*
 * Shows an SOS alert for a pushed message, built from a serialized PushMessageData in the intent
 * extras: the sender's name, the time and an address. setContent runs on create and again on each
 * new intent, overwriting the shared fields time, holderId, lat, lon, bundle and data. When the
 * message has no address but has coordinates, getAddress reverse-geocodes them on a worker thread,
 * then on the UI thread stores the result on the message record and shows it. The look button
 * opens the map screen with the same extras when both coordinates are nonzero, then marks the
 * message read and closes.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;
import com.brasavel.utils.OreoFixUtil;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;

import java.util.List;

public class SOSDialogActivity extends Activity {
	
	private String time;
	private long holderId;
	private String lat, lon;
	private Bundle bundle;
	@ViewInject(R.id.tv_message)
	private TextView tv_message;
	@ViewInject(R.id.tv_adress)
	private TextView tv_adress;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	private PushMessageData data = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only on API 26 exactly, a translucent or floating activity has its orientation fixed
		// before super.onCreate.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			if(OreoFixUtil.isTranslucentOrFloating(this)) {
				OreoFixUtil.fixOrientation(this);
			}
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_baidu_sos_dialog);
		ViewUtils.inject(this);
		// Touches outside the dialog window do not dismiss it, so only the two buttons close it.
		setFinishOnTouchOutside(false);
		setContent(getIntent());

	}
	
	private void setContent(Intent intent){
		bundle = intent.getExtras();
		// Without extras nothing is shown, and the fields keep their earlier values.
		if(bundle != null){
			data = (PushMessageData) bundle.getSerializable("messagedata");
			String message = "";
			if (data != null && data.getName() != null) {
				message = String.format(getString(R.string.act_sos_meeage),
						data.getName());
			} else {
				// Fallback name used when data or its name is null.
				message = String.format(getString(R.string.act_sos_meeage),
						"wiky 4");
			}
			if (data != null && data.getDatatime() != null) {
				time = data.getDatatime();
				tv_time.setText(time);
				data.setDatatime(time);
			}
			if (data != null) {
				holderId = data.getHolderId();
				lat = data.getLatitude();
				lon = data.getLongitude();
			}
			final String address = data != null ? data.getAddress() : null;
			tv_message.setText(message);
			// A messageId in the bundle replaces the one in data, which is later passed to
			// DBAdapter.updateMessageAdress.
			if (data != null)
				data.setMessageId(bundle.getLong("messageId", data.getMessageId()));
			// A stored address is shown as is; otherwise a lookup needs both coordinates, and
			// non-numeric text makes parseDouble throw NumberFormatException.
			if (!StringUtil.isEmpty(address)) {
				tv_adress.setText(address);
			} else if (!StringUtil.isEmpty(lat) && !StringUtil.isEmpty(lon)) {
				getAddress(Double.parseDouble(lat), Double.parseDouble(lon));
			}
		}
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new alert replaces the one shown in this same instance.
        setContent(intent);
    }
	@OnClick({ R.id.btn_close, R.id.btn_look })
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
		case R.id.btn_look:
			double dol = 0;
			double dal = 0;
			if(!StringUtil.isEmpty(lon)){
				dol = Double.parseDouble(lon);
			}
			if(!StringUtil.isEmpty(lat)){
				dal = Double.parseDouble(lat);
			}
			// Converts degrees to integer microdegrees by truncation, so 41.0082 becomes 41008200,
			// while an empty value or one below 0.000001 in magnitude becomes 0 and counts as
			// missing.
			int longitude = (int) (dol * 1E6);
			int latitude = (int) (dal * 1E6);
			if(longitude == 0 || latitude == 0){
				ToastUtil.show(this, getString(R.string.coordinate_info));
			}else{
				Intent i = new Intent(this, PushMsgDetailMapActivity.class);
				i.putExtras(bundle);
				startActivity(i);
			}
			// Runs in both branches, so the message is marked read even when only the toast was
			// shown.
			DBAdapter.updateIsReadBy(this, time, holderId);
			finish();
			break;
		}
		
	}
	
	private void getAddress(final double latitude, final double longtitude) {
		// A one-element array lets the inner runnables write the result, and it stays empty when
		// the geocoder finds nothing.
		final String[] mFinalAddressText = { "" };
		// Only values strictly inside the ranges are looked up, so exactly 90 or 180 skips the
		// lookup and leaves the address text untouched.
		if (latitude > -90.0f && latitude < 90.0f && longtitude > -180.0f && longtitude < 180.0f) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Geocoder geocoder = new Geocoder(SOSDialogActivity.this );
						// The lookup can block on the network, hence the worker thread, and it
						// asks for one result at most.
						List<Address> list = geocoder.getFromLocation(latitude, longtitude, 1);
						String addressText = "";
						if (list != null && !list.isEmpty()) {
							Address address = list.get(0);
							int maxLines = address.getMaxAddressLineIndex();
							for (int i = 0; i <= maxLines; i++) {
								if (i == 0) {
									addressText += address.getAddressLine(i);
								} else {
									addressText += ("\n" + address.getAddressLine(i));
								}
							}
							mFinalAddressText[0] = addressText;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An empty result is still written to the record and the view.
								DBAdapter.updateMessageAdress(SOSDialogActivity.this , mFinalAddressText[0], data);
								tv_adress.setText(mFinalAddressText[0]);
							}
						});
					} catch (Exception e) {
						// views may only be touched on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_adress.setText(R.string.adress_loading);
							}
						});
					}
				}
			});
			thread.start();
		}
	}
}
