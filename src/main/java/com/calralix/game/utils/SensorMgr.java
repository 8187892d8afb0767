/*
 * Turns accelerometer and magnetometer readings into device orientation angles and pushes them to
 * the script side as "motionChanged" JSON messages. init must run first to obtain the
 * SensorManager. startDeviceMotionListening then registers this singleton for both sensors and
 * stopDeviceMotionListening removes it. Each event stores the newest vector of its sensor and
 * recombines both into a rotation matrix.
 */
package com.calralix.game.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorMgr implements SensorEventListener {
    private static String TAG = "SensorMgr";
    private static SensorMgr _instance = null;

    private SensorManager mSensorManager = null;
    private Activity mContext = null;

    /**
     * Newest raw vectors, zero until each sensor first reports; while one is still zero,
     * getRotationMatrix fails and no message is sent.
     */
    float[] mGravs = new float[3];
    float[] mGeoMags = new float[3];
    /**
     * Sixteen entries form the 4x4 matrix layout that getRotationMatrix fills and getOrientation
     * reads.
     */
    float[] mRotationM = new float[16];
    float[] mInclinationM = new float[16];
    float[] mOrientation = new float[3];
    float[] mOldOrientation = new float[3];

    synchronized public static SensorMgr getInstance() {
        if (_instance == null) {
            _instance = new SensorMgr();
        }
        return _instance;
    }

    public void init(Activity context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void startDeviceMotionListening() {
        SensorManager mgr = mSensorManager;
        // Both sensors are delivered at the game rate to this same listener.
        mgr.registerListener(this, mgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        mgr.registerListener(this, mgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopDeviceMotionListening() {
        mSensorManager.unregisterListener(this);
    }

    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, mGravs, 0, 3);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, mGeoMags, 0, 3);
                break;
        }

        if (mGravs != null && mGeoMags != null) {
            // Returns false when the readings cannot form a valid rotation, as in free fall; that
            // event is then skipped.
            if (SensorManager.getRotationMatrix(mRotationM, mInclinationM, mGravs, mGeoMags)) {
                SensorManager.getOrientation(mRotationM, mOrientation);

                // getOrientation yields azimuth, pitch and roll in radians; each is turned into
                // degrees, for example pi/2 becomes 90.
                double alpha = mOrientation[0] * 180 / Math.PI;
                double beta = mOrientation[1] * 180 / Math.PI;
                double gamma = mOrientation[2] * 180 / Math.PI;
                try {
                    JSONObject msgJson = new JSONObject();
                    msgJson.put("msg", "motionChanged");
                    JSONObject argsJson = new JSONObject();
                    argsJson.put("alpha", alpha);
                    argsJson.put("beta", beta);
                    argsJson.put("gamma", gamma);
                    msgJson.put("args", argsJson);
                    String str = msgJson.toString();
                    NativeCall.getInstance().callJs(str);
                } catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
