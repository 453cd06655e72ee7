/*
 * Builds a map screen for one pushed message. It reads the message from the intent, looks up its
 * holder in the local database, writes the time and address above the map, and adds a
 * GoogleMapView in code. The centre and the ready listener are set before onMapCreate, so both are
 * in place when the map arrives. The activity then forwards resume, pause and destroy to the map.
 */
package com.brasavel.capsule.ui.map;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.DBAdapter;

/** Shows a pushed message's position ("messagedata") on the map, with its address and time. */
public class PushMsgDetailMapActivity extends BaseActivity {

    private MapInterface mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_msg_detail_map, R.string.message_type_sos, true);
        final PushMessageData data = (PushMessageData) getIntent().getSerializableExtra("messagedata");
        final HolderBean holder = DBAdapter.getHolderById(this, data.getHolderId());
        // Latitude and longitude arrive as strings and must parse as numbers, or onCreate throws.
        final double lat = Double.parseDouble(data.getLatitude());
        final double lon = Double.parseDouble(data.getLongitude());
        ((TextView) findViewById(R.id.push_map_tv_address)).setText(data.getDatatime() + "\n"
                + (data.getAddress() == null ? "" : data.getAddress()));
        mMapView = new GoogleMapView(this);
        ((FrameLayout) findViewById(R.id.push_map_layout)).addView((View) mMapView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMapView.setDefaultCenter(lat, lon);
        mMapView.setOnMapReadyListener(() -> {
            if (holder != null) {
                // Radius 0 draws a marker with an empty circle and keeps the camera at zoom 16.
                // When no holder is found, the map is only centred.
                mMapView.showSecurityZone(holder, lat, lon, 0, false);
            }
        });
        mMapView.onMapCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onMapResume();
    }

    @Override
    protected void onPause() {
        mMapView.onMapPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onMapDestroy();
        super.onDestroy();
    }
}
