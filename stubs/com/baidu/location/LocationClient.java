/* Stand-in for Baidu's location SDK (not served by any registry here): just what MainActivity calls. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/** Hands each position from Android's GPS provider to every registered listener. */
public class LocationClient implements LocationListener {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The scan span goes in unchanged as the minimum update interval, whereas Baidu's client
        // treats spans under 1000 ms as a single fix.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, this);
    }

    public void stop() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        BDLocation position = new BDLocation(location.getLatitude(), location.getLongitude());
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(position);
        }
    }
}
