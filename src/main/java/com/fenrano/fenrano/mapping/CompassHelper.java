package com.fenrano.fenrano.mapping;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Turns accelerometer and magnetometer readings into a compass heading and rotates an arrow
 * ImageView to match. onSensorChanged keeps the latest vector from each sensor, and once both
 * exist it derives an azimuth in degrees from the rotation matrix. adjustArrow then animates the
 * arrow from the last drawn angle to a new one computed from that azimuth and the declination.
 * startListening and stopListening register and release both sensors. arrowView must be set by the
 * caller, or no rotation is drawn.
 */
public class CompassHelper implements SensorEventListener{

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    private float[] gravity;
    private float[] geomagnetic;

    private float azimuth = 0;
    /**
     * Angle the arrow was last animated to. Each animation starts from here, and the first one
     * starts at -90.
     */
    private float currentRotation = -90f;
    private long lastUpdate;
    private float lastAzimuth;

    private boolean isListening = false;
    /**
     * Stays -1 until setDeclination is called, and enters every drawn angle.
     */
    private float declination = -1;
    private int sensitivity = 3;

    FragmentActivity context;
    public CompassHelper(FragmentActivity context) {
        this.context = context;
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public ImageView arrowView = null;

    private void adjustArrow() {
        if (arrowView==null){
            Log.i("Compass","arrow view is not set");
            return;
        }

        // rotate the arrow at most once every 500 ms
        if (System.currentTimeMillis() - lastUpdate > 500) {

            lastUpdate = System.currentTimeMillis();
            // Only a drawn reading becomes the base that later readings are compared with.
            lastAzimuth = azimuth;

            // In every branch the new angle is declination - azimuth - 90. For example,
            // declination -1 and azimuth 90 give -1 - 90 - 90 = -181 degrees.
            if (azimuth==declination)
                azimuth = declination - azimuth - 90;
            else
            if (azimuth<=declination)
                azimuth = declination - azimuth - 90;
            else
            if (azimuth>=declination)
                azimuth = declination - azimuth - 90;

            // An angle of 360 or more drops by 360 and then by another 90, so 400 becomes -50.
            if (azimuth >= 360)
                azimuth = azimuth -360 - 90;

            Log.d("Compass","adjustArrow: " +azimuth);

            Animation an = new RotateAnimation(currentRotation, azimuth,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            currentRotation = azimuth;

            // The rotation pivots on the view's centre (0.5, 0.5 relative to itself) and runs 350
            // ms once. fillAfter keeps the arrow at the end angle afterwards.
            an.setDuration(350);
            an.setRepeatCount(0);
            an.setFillAfter(true);

            arrowView.startAnimation(an);
        }
    }

    public void registerSensors(){
        // If either sensor fails to register, both are released, since onSensorChanged needs
        // readings from both before it computes anything.
        boolean accelerometerRegistered = sensorManager.registerListener(this, accelerometer , SensorManager.SENSOR_DELAY_GAME);
        boolean magnetometerRegistered = sensorManager.registerListener(this, magnetometer,SensorManager.SENSOR_DELAY_GAME);
        if(accelerometerRegistered == false || magnetometerRegistered == false){
            unregisterSensors();
        }
    }

    public void setDeclination(float declination) {
        this.declination = declination;
    }

    public void startListening(){
        isListening = true;
        registerSensors();
    }

    public void unregisterSensors(){
        sensorManager.unregisterListener(this);
    }

    public void stopListening(){
        isListening = false;
        unregisterSensors();
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }

        if (gravity != null && geomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);

                // getOrientation gives the azimuth in radians within -π to π. Adding 360 after
                // conversion and taking the remainder maps it to 0 up to 360, so -90 degrees
                // becomes 270.
                azimuth = (float) ((Math.toDegrees(orientation[0])+360)%360);

                // only react to changes larger than the sensitivity threshold
                if ((azimuth>lastAzimuth+sensitivity)||(azimuth<lastAzimuth-sensitivity)) {
                    Log.e("Compass","azimuth: " + azimuth);
                    Log.e("Compass","saveAzimuth: " + lastAzimuth);
                    adjustArrow();
                }
            }
        }

    }
}
