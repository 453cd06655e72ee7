/*
 * Converts a latitude and longitude into a readable address with Android's Geocoder, and blocks
 * the caller until a background lookup finishes. Rejected coordinates, a finishing activity and
 * any lookup failure all produce an empty string.
 */
package com.brasavel.utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

public class GeocoderUtil {
	/**
	 * The one-element array lets the lambda store a result that this method can then return.
	 */
	public static String getPostion(final  Activity activity,final   double latitude,final   double longitude) {
		 final String[] address = {""};
		// Bounds are exclusive, so latitude 90 or longitude -180 is rejected; a coordinate of
		// exactly 0 is rejected too.
		if (latitude <= -90 || latitude >= 90 || longitude <=-180 || longitude >= 180 || latitude==0 || longitude==0)
		{
			address[0] = "";
		} else {
			if (!activity.isFinishing())
			{
				// The geocoder lookup runs on its own thread, awaited before returning; only the first
				// match is used, and its address lines are joined with newlines.
				Thread lookup = new Thread(()->{
					try {
						Geocoder geocoder = new Geocoder(activity);
						String res = "";
						List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
						if (list != null && !list.isEmpty()) {
							Address addres = list.get(0);
							int maxIndex = addres.getMaxAddressLineIndex();
							// getMaxAddressLineIndex is -1 when there are no lines, so the loop is
							// skipped and an empty string is stored.
							for (int i = 0; i <= maxIndex; i++) {
								res = res + (i==0?addres.getAddressLine(i):"\n" + addres.getAddressLine(i));
							}
							address[0] = res;
						}
						activity.runOnUiThread(()->{

						});
					} catch (Exception e) {
					}
				});
				lookup.start();
				try {
					// If the wait is interrupted, whatever address[0] holds at that moment is
					// returned, possibly the empty string.
					lookup.join();
				} catch (InterruptedException e) {
				}
			}
		}
		return address[0] ;
	}
}
