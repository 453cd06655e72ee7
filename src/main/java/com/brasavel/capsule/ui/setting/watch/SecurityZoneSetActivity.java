/*
 * Runs the screen for adding, viewing or editing one watch holder's safety zone: a name, an
 * address, a centre point, a radius and active hours on chosen weekdays. onCreate reads the holder
 * and optional zone from the intent, builds the map, and chooses add mode (admin, no zone) or
 * read-only view mode; setEditEnable toggles between the two. The map's address callback
 * reverse-geocodes the chosen point on a worker thread and stores it in mLocation. The hours and
 * weekdays come back from SecurityZoneTimeSettingActivity through onActivityResult.
 * saveSecurityZone sends everything through SWHttpApi and onApiResult closes the screen on
 * success. Weekday strings are rotated by one place between server order and screen order.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.map.GoogleMapView;
import com.brasavel.capsule.ui.map.MapInterface;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;

import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for radius seek bar moves, view clicks, the map's
 * reverse-geocoding callbacks and the map-ready event.
 */
public class SecurityZoneSetActivity extends BaseActivity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, MapInterface.AddressCallback,
        MapInterface.OnMapReadyListener {
    public static final String EXTRA_HOLDER = "holder";
    public static final String EXTRA_ZONE = "zone";

    /**
     * Radius in the unit of R.string.mile; always the seek bar progress plus 200, and a loaded
     * zone's radius is first clamped to 200..2000.
     */
    private int mRadius = 500;

    /**
     * Null means a new zone is being added; a successful save replaces it with a bean that holds
     * only the returned barrier id.
     */
    private SecurityZoneBean mZone;
    private HolderBean mHolder;                     //手表数据
    private EditZoneDialog mDialog;

    @ViewInject(R.id.sec_zone_tv_click_to_edit)
    private TextView mClickToEditTv;                //表里  点击编辑

    @ViewInject(R.id.sec_zone_tv_click_to_edittime)//表里 点击编辑 时间
    private TextView mClickToEditTime;

    @ViewInject(R.id.sec_zone_icon_home)
    private ImageView mHomeImg;         //edt img1

    @ViewInject(R.id.sec_zone_tv_name)
    private TextView mHomeName;         //edt name

    @ViewInject(R.id.sec_zone_tv_address)
    private TextView mHomeAddressTv;    //地址

    @ViewInject(R.id.sec_zone_seekbar_radius)
    private SeekBar mSeekbar;

    @ViewInject(R.id.sec_zone_tv_right)
    private TextView mRightTv;          //500M  半径

    @ViewInject(R.id.sec_zone_layout_content)
    private RelativeLayout mContentLayout;

    @ViewInject(R.id.sec_zone_tv_repeat_time)
    private TextView mRepeatTime;       //重复时间

    /**
     * Created in initMapView, which onCreate calls before setEditEnable, since setEditEnable uses
     * the map.
     */
    private MapInterface mMapView;
    /**
     * Both are "HH:mm" strings, sent to the time screen and to the server as they are.
     */
    private String endHours, startHours;    //编辑 信息
    private boolean isEdit;

    /**
     * Latitude first, longitude second; stays null until a zone is loaded or a point is geocoded,
     * and saving is refused while it is null.
     */
    private Pair<Double, Double> mLocation; //经纬度
    /**
     * weekTime is seven '0'/'1' characters in screen order; start_endHours is the "start-end" text
     * shown before the day names.
     */
    private String weekTime, start_endHours;
    private Point point;
    private View mMakerView;
    private HolderPositionDto mPositionDto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder extra is required: getHolderId on the next line would fail without it.
        mHolder = (HolderBean) getIntent().getSerializableExtra(EXTRA_HOLDER);
        mPositionDto = DBAdapter.getLastPosition(this, mHolder.getHolderId());

        // Only admins get a right-hand title button, labelled save, with this activity as its
        // click listener.
        if (mHolder.isAdmin())
            setContentViewWithRightText(R.layout.act_set_security_zone, R.string.add_security_setting, R.string.save,
                    this, true);
        else
            setContentView(R.layout.act_set_security_zone, R.string.add_security_setting, true);

        // Fills the @ViewInject fields and binds the @OnClick handler; every injected view used
        // below depends on this running first.
        ViewUtils.inject(this);

        initMapView(savedInstanceState);

        mDialog = new EditZoneDialog(this);
        mSeekbar.setOnSeekBarChangeListener(this);
        mZone = (SecurityZoneBean) getIntent().getSerializableExtra(EXTRA_ZONE);
        // Add mode: editable from the start, the name dialog opens at once, and the defaults are
        // 08:00-18:00 on all seven days.
        if (mHolder.isAdmin() && mZone == null) {
            setTitle(R.string.add_security_setting);
            setEditEnable(true);
            mDialog.show(mHomeName.getText().toString());
            start_endHours = "08:00-18:00";
            startHours = "08:00";
            endHours = "18:00";
            weekTime = "1111111";
            mRepeatTime.setText(start_endHours + weektime2text(weekTime));
        } else if (mZone != null) {
            setEditEnable(false);
            setTitle(R.string.security_setting);
            mHomeName.setText(mZone.getRailName());
            startHours = mZone.getStartHours();
            endHours = mZone.getEndHours();
            // The server's week string is rotated into screen order, e.g. "1000001" becomes
            // "0000011".
            weekTime = getRepeatTime(mZone.getWeekTime());
            start_endHours = startHours + "-" + endHours;
            mRepeatTime.setText(start_endHours + weektime2text(weekTime));
            mHomeName.setText(mZone.getRailName());
            // A stored address is shown as it is; with none, the zone's coordinates are geocoded
            // in the background.
            if (!StringUtil.isEmpty(mZone.getAddress())) {
                mHomeAddressTv.setText(mZone.getAddress());
            } else {
                setShowGeocoderAdress(mHomeAddressTv, mZone.getLatitude(), mZone.getLongitude());
            }
            mHomeImg.setImageResource(                                           //图标
                    mZone.isHome(this) ? R.drawable.icon_sec_zone_2 : R.drawable.icon_sec_zone_1);

            // Clamped before use as seek bar progress: 150 becomes 200, 3000 becomes 2000, and 500
            // gives progress 300.
            mRadius = (int) mZone.getRadius();
            mLocation = new Pair<>(mZone.getLatitude(), mZone.getLongitude());
            if (mRadius < 200) mRadius = 200;//裁减
            else if (mRadius > 2000) mRadius = 2000;

            mSeekbar.setProgress(mRadius - 200);
        }
        if (mHolder.getIsAdmin() != 1)
            setTitleRightMode(0, 0, null);

        // Label shows the number followed by the unit string, e.g. "500" and R.string.mile for the
        // default.
        mRightTv.setText(String.format(Locale.getDefault(), "%d%s", mRadius, getString(R.string.mile)));

        //向谷歌地图 坐上移动到上一次颗粒坐标
        if (mPositionDto != null && mPositionDto.getAddress() != null) {
            mMapView.setDefaultCenter(mPositionDto.getLatitude(), mPositionDto.getLongitude());
        } else
            mMapView.requestLocation();                                          //地图  定位 漫游
    }

    /**
     * 初始化 地图
     *
     * @param savedInstanceState save data
     */
    private void initMapView(Bundle savedInstanceState) {
        // The map view is put at index 0 of the content layout, so the other children of that
        // layout are drawn on top of it.
        mMapView = new GoogleMapView(this);

        mMapView.setMapClickAble(true);
        // The saved state goes to the map here, and onResume, onPause and onDestroy pass the
        // matching lifecycle calls on to it.
        mMapView.onMapCreate(savedInstanceState);

        mMapView.setAddressCallback(this);
        mContentLayout.addView((View) mMapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mMapView.setOnMapReadyListener(this);
    }

    @Override
    public void onMapReady() {
        // Draws the loaded zone once the map can show it; with no point yet, a zero-radius zone at
        // 0,0 is passed instead.
        if (mLocation != null) {
            mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, false);
        } else {
            mMapView.showSecurityZone(mHolder, 0.0, 0.0, 0.0, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onMapResume();
        // Redraws the zone after resume, but only once a point is known.
        if (mLocation != null) {
            mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, false);
        }
    }

    @Override
    protected void onPause() {
        mMapView.onMapPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mMapView.onMapDestroy();
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 maps to 200; this call only relabels, and the zone circle is redrawn when the
        // finger lifts in onStopTrackingTouch.
        mRadius = seekBar.getProgress() + 200;
        mRightTv.setText(String.format(Locale.getDefault(), "%d%s", mRadius, getString(R.string.mile)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mRadius = seekBar.getProgress() + 200;
        mRightTv.setText(String.format(Locale.getDefault(), "%d%s", mRadius, getString(R.string.mile)));
        // Redraw with the final radius; the last argument here is true, unlike the calls from
        // onCreate paths and onResume.
        if (mLocation != null) {
            mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, true);
        }
    }

    @OnClick({R.id.sec_zone_layout_home, R.id.sec_zone_layout_time})
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.act_abs_btn_right:
                // The title button saves in edit mode and otherwise only switches into edit mode,
                // so a read-only zone needs two taps to be saved.
                if (isEdit) saveSecurityZone();
                else setEditEnable(true);
                break;
            case R.id.sec_zone_layout_home:
                if (isEdit) mDialog.show(mHomeName.getText().toString());
                break;
            case R.id.sec_zone_layout_time:
                if (isEdit) {
                    // startHours,endHours,weekTime
                    Intent intent = new Intent(this, SecurityZoneTimeSettingActivity.class);
                    intent.putExtra("startHours", startHours);
                    intent.putExtra("endHours", endHours);
                    intent.putExtra("weekTime", weekTime);
                    LogUtils.e("weekTime == " + weekTime);
                    startActivityForResult(intent, ZONE_SET_REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The zone name from mHomeName goes in the argument slot held by address, and the shown
     * address in the one held by remarks. The week string is rotated back to server order. An edit
     * also passes the zone's barrier id, and the reply arrives in onApiResult.
     */
    private void saveSecurityZone() {
        if (mLocation == null) {
            ToastUtil.show(this, R.string.secourity_please_set_location);
            return;
        }
        String address = mHomeName.getText().toString();       //name
        String remarks = mHomeAddressTv.getText().toString();  //地址
        ProgressHUD.showProgress(this, mZone != null ? R.string.secourity_edit : R.string.secourity_add);
        // A null mZone selects the add call, otherwise the edit call.
        if (mZone == null) {
            Log.i("test", "添加的坐标值," + "mLocation.first" + mLocation.first + "mLocation.second" + mLocation.second);
            SWHttpApi.setSecurityZone(this, mHolder.getHolderId(), App.getUser(this).getId(), mLocation.first, mLocation.second, remarks, mRadius, address, getSubmiteRepeatTime(weekTime), startHours, endHours);
        } else {
            Log.i("test", "添加的坐标值," + "mLocation.first" + mLocation.first + "mLocation.second" + mLocation.second);
            SWHttpApi.editorSecurityZone(this, mHolder.getHolderId(), App.getUser(this).getId(), mLocation.first, mLocation.second, remarks, mRadius, address, getSubmiteRepeatTime(weekTime), startHours, endHours, mZone.getBarrierId());
        }
    }

    @Override
    public void onGetAddressStart(final double lat, final double lon) {
        // Geocoding runs on a new thread because Geocoder.getFromLocation blocks; only the first
        // match is used.
        ProgressHUD.showProgress(this, R.string.message_jiexi_adress);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder geoCoder = new Geocoder(SecurityZoneSetActivity.this);
                try {
                    List<Address> addressList = geoCoder.getFromLocation(lat, lon, 1);
                    if (addressList != null && !addressList.isEmpty()) {
                        Address address = addressList.get(0);

                        String finalAddressText = "";
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            finalAddressText += (i == 0 ? address.getAddressLine(i) : "\n" + address.getAddressLine(i));
                        }
                        // The point is stored only when a match is found, so an empty result or an
                        // exception keeps the previous mLocation.
                        mLocation = new Pair<>(lat, lon);
                        final String finalAddressText1 = finalAddressText;
                        // View updates and the redraw are posted to the UI thread, since this code
                        // runs on the worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mHomeAddressTv.setText(finalAddressText1);
                                mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, true);
                                ProgressHUD.dismissProgress(SecurityZoneSetActivity.this);
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.e("Exception ==  " + e.toString());
                }
            }
        }).start();
    }

    @Override
    public void onGetAddress(double lat, double lon, boolean cancel, String message) {
        // While the activity is still running, the progress indicator is simply dismissed; when it
        // is finishing, the other overload is used with R.string.adress_loading.
        if (!isFinishing()) {   //地址
            ProgressHUD.dismissProgress(SecurityZoneSetActivity.this);
        } else {
            ProgressHUD.dismissProgress(SecurityZoneSetActivity.this, false, R.string.adress_loading);
        }
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum type, ReturnBean<?> bean, Object extra) {
        if (success) {    //添加坐标
            // The message is chosen before mZone is replaced below, so an add still shows the add
            // message; finish runs when the indicator is dismissed.
            ProgressHUD.dismissProgress(this, true,
                    mZone != null ? R.string.secourity_edit_succeed : R.string.secourity_add_succeed,
                    new ProgressHUD.OnProgressDismissListener() {
                        @Override
                        public void onProgressDismiss(ProgressHUD hud) {
                            finish();
                        }
                    });
            // Until finish, the screen shows the saved zone read-only with the barrier id the
            // server returned.
            mZone = new SecurityZoneBean();
            mZone.setBarrierId((String) bean.getObject());
            setTitle(R.string.security_setting);
            setEditEnable(false);
        } else {
            ProgressHUD.dismissProgress(this, true,
                    mZone != null ? R.string.secourity_edit_failure : R.string.secourity_add_failure);
        }

    }

    /**
     * 设置是隐藏编辑区域
     */
    private void setEditEnable(boolean enable) {
        isEdit = enable;
        setRightBtnText(enable ? R.string.save : R.string.edit);
        mClickToEditTv.setVisibility(enable ? View.VISIBLE : View.GONE);
        mClickToEditTime.setVisibility(enable ? View.VISIBLE : View.GONE);
        mSeekbar.setEnabled(enable);
        mMapView.setMapClickAble(enable);
    }

    /**
     * Dialog for the zone name: three preset buttons fill the input with home, school or class
     * strings, and the clear icon empties it. Confirming rejects empty text, writes the name back,
     * and picks the home icon when SecurityZoneBean.isHome matches.
     */
    private class EditZoneDialog extends Dialog implements View.OnClickListener, TextWatcher {

        private ImageView mClearIv;
        private EditText mInput;

        public EditZoneDialog(Context context) {
            super(context, R.style.SW_Dialog);

            setContentView(R.layout.dialog_edit_sec_zone);
            mInput = (EditText) findViewById(R.id.dialog_edit_zone_edt_name);
            mClearIv = (ImageView) findViewById(R.id.dialog_edit_zone_iv_clear);
            findViewById(R.id.dialog_edit_zone_btn_home1).setOnClickListener(this);
            findViewById(R.id.dialog_edit_zone_btn_home2).setOnClickListener(this);
            findViewById(R.id.dialog_edit_zone_btn_home3).setOnClickListener(this);
            findViewById(R.id.btn_alert_left).setOnClickListener(this);
            findViewById(R.id.btn_alert_right).setOnClickListener(this);
            mInput.addTextChangedListener(this);
            mClearIv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_alert_left:
                    dismiss();
                    break;
                case R.id.btn_alert_right:
                    // Empty input shows a toast and leaves the dialog open.
                    String text = mInput.getText().toString();
                    if (StringUtil.isEmpty(text)) {
                        ToastUtil.show(getContext(), R.string.securityzone_hint_name);
                        break;
                    }
                    dismiss();
                    mHomeName.setText(text);
                    mHomeImg.setImageResource(
                            SecurityZoneBean.isHome(getContext(), text) ? R.drawable.icon_sec_zone_2
                                    : R.drawable.icon_sec_zone_1);
                    break;
                case R.id.dialog_edit_zone_btn_home1:
                    mInput.setText(getString(R.string.sec_home));
                    // Moves the cursor to the end of the preset text.
                    mInput.setSelection(mInput.getText().length());
                    break;
                case R.id.dialog_edit_zone_btn_home3:
                    mInput.setText(getString(R.string.sec_exclass));
                    mInput.setSelection(mInput.getText().length());
                    break;
                case R.id.dialog_edit_zone_btn_home2:
                    mInput.setText(getString(R.string.sec_school));
                    mInput.setSelection(mInput.getText().length());
                    break;
                case R.id.dialog_edit_zone_iv_clear:
                    mInput.setText("");
                    mInput.setSelection(0);
                    break;
            }
        }

        /**
         * Text is set before super.show, then the cursor goes to the end; any error from
         * setSelection is caught and printed so the dialog still opens.
         */
        public void show(String name) {
            mInput.setText(name);
            super.show();
            try {
                mInput.setSelection(mInput.getText().length());// 设置光标的位置
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clear icon shows only while the input holds text.
            if (s != null && s.length() > 0)
                mClearIv.setVisibility(View.VISIBLE);
            else
                mClearIv.setVisibility(View.GONE);
        }
    }

    /**
     * Request code for the time screen; as an instance field it is set before onCreate runs, so
     * its position below its uses changes nothing.
     */
    private int ZONE_SET_REQUEST_CODE = 105;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the time screen returns RESULT_CANCELED, which leaves all time fields
        // unchanged.
        if (resultCode == RESULT_CANCELED) { // 返回键
            return;
        }
        // the time setting screen answers with result code 106
        if (resultCode == ZONE_SET_REQUEST_CODE + 1) {
            // For result code 106 the returned intent must carry all three extras, since they
            // replace the current values directly.
            startHours = data.getStringExtra("startHours");
            endHours = data.getStringExtra("endHours");
            weekTime = data.getStringExtra("weekTime");
            LogUtils.e("weekTime == " + weekTime);
            start_endHours = startHours + "-" + endHours;
            mRepeatTime.setText(start_endHours + weektime2text(weekTime));
        }
    }

    /**
     * "0000000" gives an empty suffix; otherwise the text starts with " , " and each '1' at index
     * i adds day name i and a space, e.g. "1010000" gives " , " + day0 + " " + day2 + " ". The
     * string array needs as many entries as the string has characters.
     */
    private String weektime2text(String weekTime) {
        if (!weekTime.equals("0000000")) {
            String[] week_Msg = getResources().getStringArray(R.array.wiky_week_days_short);
            StringBuffer buffer_Msg = new StringBuffer(" , ");
            char[] cs = weekTime.toCharArray();
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] == '1') {
                    buffer_Msg.append(week_Msg[i] + " ");
                }
            }
            return buffer_Msg.toString();
        }
        return "";

    }

    private View getMakerView() {
        // Inflated only on the first call, then the same view is returned.
        if (mMakerView == null) {
            mMakerView = LayoutInflater.from(this).inflate(R.layout.yandex_map_k7_head_icon, null);
        }
        return mMakerView;
    }

    // moves the first day of the server's week string to the end
    @NonNull
    private String getRepeatTime(String msgTime) {
        // Needs at least two characters; the result equals msgTime.substring(1) +
        // msgTime.charAt(0).
        String s1 = msgTime.substring(1, 2);
        String s2 = msgTime.substring(0, 1);

        return s1 + msgTime.substring(2, msgTime.length()) + s2;
    }

    // moves the last day of the week string to the front for the server
    @NonNull
    private String getSubmiteRepeatTime(String weekTime) {
        // Reverses getRepeatTime: "0000011" becomes "1000001", the last character followed by all
        // the others.
        String s1 = weekTime.substring(0, 1);
        return weekTime
                .substring(weekTime.length() - 1) + s1 + weekTime
                        .substring(1, weekTime.length() - 1);
    }

    private void setShowGeocoderAdress(final TextView tv_Adress,
                                       final double lat,
                                       final double lon)
    {
        // One-element array acts as a final holder that the worker fills and the UI-thread
        // runnable reads.
        final String[] mFinalAddressText = { "" };
        // Only points strictly inside the latitude and longitude ranges and with neither
        // coordinate zero are geocoded; otherwise the text view is left as it is.
        if (lat > -90 && lat < 90 && lon > -180 && lon < 180 && lat != 0
                && lon != 0)
        {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Geocoder mGeoCoder = new Geocoder(SecurityZoneSetActivity.this);
                        String mFinalAddressText1 = "";
                        List<Address> address = mGeoCoder.getFromLocation(lat,
                                lon, 1);

                        // As in onGetAddressStart, only the first match is used and its lines are
                        // joined with newlines; no match or an exception leaves the text view
                        // unchanged, with no message.
                        if (address != null && !address.isEmpty()) {
                            Address mAddress = address.get(0);
                            for (int i = 0; i <= mAddress
                                    .getMaxAddressLineIndex(); i++) {

                                mFinalAddressText1 = mFinalAddressText1
                                        + (i == 0 ? mAddress
                                                .getAddressLine(i) : "\n" + mAddress
                                                        .getAddressLine(i));
                            }
                            mFinalAddressText[0] = mFinalAddressText1;

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    tv_Adress.setText(mFinalAddressText[0]);

                                }
                            });
                        }
                    } catch (Exception e) {
                    }

                }
            }).start();
        }
    }
}
