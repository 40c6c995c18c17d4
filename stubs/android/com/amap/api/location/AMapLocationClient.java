/*
 * Stand-in for AMap (Gaode) location SDK's AMapLocationClient (a location service that is not
 * rebuilt). It reports the location that a setting names: JVM system properties, else keys of the
 * netconfig.properties resource, "location.latitude" and "location.longitude" (required),
 * "location.city", "location.province" and "location.citycode". Without a usable latitude and
 * longitude it reports the SDK's failure: an AMapLocation whose error code is not 0. Results
 * arrive on the main thread: once, or every interval until stopLocation or onDestroy when the
 * option says so.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AMapLocationClient {

    private static final String SETTINGS_RESOURCE = "netconfig.properties";
    /** The SDK's "location failed" error. */
    private static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = locateFromSettings(option.isNeedAddress());
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            AMapLocationListener l = listener;
            if (l != null) {
                l.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation locateFromSettings(boolean needAddress) {
        AMapLocation location = new AMapLocation("lbs");
        Properties file = loadSettingsFile();
        String latitude = setting(file, "location.latitude");
        String longitude = setting(file, "location.longitude");
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(latitude);
            lon = Double.parseDouble(longitude);
        } catch (NullPointerException | NumberFormatException e) {
            location.setErrorCode(ERROR_CODE_FAILURE_LOCATION, "no location: location.latitude / location.longitude are not set");
            return location;
        }
        if (lat < -90 || lat > 90 || lon < -180 || lon > 180) {
            location.setErrorCode(ERROR_CODE_FAILURE_LOCATION, "location out of range: " + lat + "," + lon);
            return location;
        }
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        if (needAddress) {
            location.setCity(setting(file, "location.city"));
            location.setProvince(setting(file, "location.province"));
            location.setCityCode(setting(file, "location.citycode"));
        }
        return location;
    }

    /** A JVM system property of the name, else the key in the settings file; null when unset. */
    private static String setting(Properties file, String key) {
        String value = System.getProperty(key);
        if (value == null || value.trim().isEmpty()) {
            value = file.getProperty(key);
        }
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static Properties loadSettingsFile() {
        Properties properties = new Properties();
        InputStream in = AMapLocationClient.class.getClassLoader().getResourceAsStream(SETTINGS_RESOURCE);
        if (in != null) {
            try {
                properties.load(new InputStreamReader(in, "UTF-8"));
            } catch (IOException ignored) {
                // An unreadable file sets nothing.
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // Nothing left to read.
                }
            }
        }
        return properties;
    }
}
