/*
 * Turns the accelerometer into a spirit level: each reading moves three ball images with animated
 * translations, swaps each ball between a red image when its axis is near zero and another image
 * when it is not, and starts or pauses a looping beep by that level state. The sensor callback
 * runs balls_animation, balls_color and balls_sound in that order through shared fields, and
 * balls_color must set check_pause before balls_sound reads it. A handler loop redraws the X and Y
 * labels every 100 ms from the latest reading. The sound icon mutes by releasing the player, and
 * holding the layout suspends readings.
 */
package com.raltelix.testingaccanim;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;

public class MainActivity extends AppCompatActivity implements SensorEventListener, View.OnTouchListener {

    /**
     * Band in raw accelerometer units (m/s²) within which an axis counts as level, so that |value|
     * ≤ 0.22.
     */
    private final static double LEVEL_VALUE = 0.22;


    SensorManager sensorManager;
    Sensor acc_sensor;

    ImageView horiz_ball, vert_ball, center_ball,sound_icon;
    ObjectAnimator x_animator, y_animator;
    ObjectAnimator center_animator;
    TextView angle_x, angle_y,hold_txt;
    FrameLayout touch_layout;
    MediaPlayer mediaPlayer;
    Handler handler;
    Runnable runnable;
    EasingInterpolator easingInterpolator;

    /**
     * Ball translations in pixels; each *_from keeps the previous target so the next animation
     * starts where the last one ended.
     */
    int y_to = 0,  x_to = 0;
    int x_from = 0, y_from = 0;
    /**
     * Latest raw X and Y readings, which the label updater also reads.
     */
    float x = 0, y = 0;

    int[] sound= {R.raw.beep1};

    /**
     * check_pause is true while either axis is off level; On_Of_Sound is true when muted, and
     * toggle_sound is kept as its opposite.
     */
    boolean check_sound = false;
    boolean check_pause = false;
    boolean On_Of_Sound = false;
    boolean toggle_sound = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        horiz_ball = findViewById(R.id.hor_ball);
        vert_ball = findViewById(R.id.vert_ball);
        center_ball = findViewById(R.id.center_ball);
        sound_icon = findViewById(R.id.sound_icon);
        // Looping, so the beep repeats for as long as the device stays level; balls_sound only
        // starts or pauses it.
        mediaPlayer = MediaPlayer.create(this,sound[0]);
        mediaPlayer.setLooping(true);

        angle_x = findViewById(R.id.angle_x);
        angle_y = findViewById(R.id.angle_y);
        hold_txt = findViewById(R.id.hold_txt);
        touch_layout = findViewById(R.id.touch_layout);
        touch_layout.setOnTouchListener(this);

        handler = new Handler();
        easingInterpolator = new EasingInterpolator(Ease.QUAD_IN_OUT);

        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        acc_sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, acc_sensor, SensorManager.SENSOR_DELAY_UI);

        sound_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muting releases the player and sets it to null, so the null checks in
                // balls_sound and onDestroy skip it until unmuting creates it again.
                if (On_Of_Sound == false) {
                    sound_icon.setImageResource(R.drawable.sound_off);
                    On_Of_Sound = true;
                    toggle_sound = false;
                    if(mediaPlayer != null){
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }

                else if (On_Of_Sound == true) {
                    sound_icon.setImageResource(R.drawable.sound_on);
                    On_Of_Sound = false;
                    toggle_sound = true;
                    // A released player cannot be restarted, so unmuting creates a fresh one.
                    mediaPlayer =MediaPlayer.create(MainActivity.this,sound[0]);
                    mediaPlayer.setLooping(true);

                }
            }
        });

        runnable = new Runnable() {

            // X is shown scaled by ten to one decimal, so x = 0.45 gives "X : 4.5°"; Y is shown
            // the same way with its sign flipped.
            @Override
            public void run() {

                // set text for angle x
                angle_x.setText("X : "+ String.format("%.1f", x*10)+"°");

                // set text for angle y
                angle_y.setText("Y : "+ String.format("%.1f", -y*10)+"°");

                // Posting itself again keeps the labels refreshing every 100 ms until onDestroy
                // removes the callback.
                handler.postDelayed(this, 100);
            }
        };

        // Zero delay, so the first update runs on the next pass of the main thread's loop.
        handler.postDelayed(runnable, 0);
    }

    @Override
    public void onSensorChanged(SensorEvent event_angle) {

        if(event_angle.sensor.getType() == Sensor.TYPE_ACCELEROMETER){

            x = event_angle.values[0];
            y = event_angle.values[1];

            // Scales the reading to 50 pixels per unit, truncated toward zero: x = 1.5 gives x_to
            // = 75, and x = -0.03 gives 0.
            x_to = (int)(x*100/2f);
            y_to = (int)(y*100/2f);

            // The update is skipped only when both axes read above 9.
            if(x <= 9 || y <= 9){
                balls_animation();
                balls_color();
                // Passes the level state that balls_color has just set from this reading.
                balls_sound(check_pause);
            }

        }
    }


    public void balls_animation(){
        /* Animating Horizontal ball end of border */
        x_animator = ObjectAnimator.ofFloat(horiz_ball, "translationX",x_from,x_to);
        x_animator.setInterpolator(easingInterpolator);
        x_animator.start();

        /* Animating Vertical ball end of border */

        y_animator = ObjectAnimator.ofFloat(vert_ball, "translationY", y_from,y_to);
        y_animator.setInterpolator(easingInterpolator);
        y_animator.start();

        /* Animating Center ball end of border */

        center_animator = ObjectAnimator.ofFloat(center_ball,"translationX",x_from,x_to);
        center_animator.setInterpolator(easingInterpolator);
        center_animator.start();

        // Reassigns the field, so it keeps only this Y animator while the X one started just
        // before keeps running; together they move the center ball along both axes.
        center_animator = ObjectAnimator.ofFloat(center_ball,"translationY",y_from,y_to);
        center_animator.setInterpolator(easingInterpolator);
        center_animator.start();

        // With integer values one of the two branches always applies, so after every call x_from
        // equals x_to and the next animation starts from it.
        if(x_to-x_from > 0.1){
            x_from = x_to;
        }
        else if(x_to-x_from < 0.1){
            x_from = x_to;
        }

        if(y_to - y_from > 0.1){
            y_from = y_to;
        }
        else if(y_to - y_from < 0.1){
            y_from = y_to;
        }
    }

    /**
     * Each ball is first set red, and the test that follows replaces it with the center image when
     * its axis lies outside ±LEVEL_VALUE. For x = 0.1 the horizontal ball stays red, and for x =
     * 0.5 it does not.
     */
    public void balls_color(){
        /* Horizontal ball checking */
        if(x <= LEVEL_VALUE || x >= -LEVEL_VALUE){
            horiz_ball.setImageResource(R.drawable.red_ball);
        }

        if(x > LEVEL_VALUE || x < -LEVEL_VALUE){
            horiz_ball.setImageResource(R.drawable.center);
            center_ball.setImageResource(R.drawable.center);
        }

        /* Vertical ball checking */
        if(y <= LEVEL_VALUE || y >= -LEVEL_VALUE){
            vert_ball.setImageResource(R.drawable.red_ball);
        }

        if(y > LEVEL_VALUE || y < -LEVEL_VALUE){
            vert_ball.setImageResource(R.drawable.center);
            center_ball.setImageResource(R.drawable.center);
        }

        /* Center ball checking */
        if(y <= LEVEL_VALUE || y >= -LEVEL_VALUE){
            // The center ball is first marked red and level here.
            if (x <= LEVEL_VALUE || x >= -LEVEL_VALUE){
                center_ball.setImageResource(R.drawable.red_ball);
                check_pause = false;

            }
        }

        // Either axis outside the band makes the center ball lose its red image and marks the
        // device off level, which balls_sound takes as the signal to pause the beep.
        if(y > LEVEL_VALUE|| y < -LEVEL_VALUE || x > LEVEL_VALUE || x < -LEVEL_VALUE)
        {
            center_ball.setImageResource(R.drawable.center);
            check_pause = true;
        }
    }

    /**
     * Does nothing while muted. Otherwise it plays the looping beep when level and pauses it when
     * not, and the isPlaying checks stop start or pause from being called again on every reading.
     */
    public void balls_sound(boolean check_pause_sound){

        if(toggle_sound == true) {
            if (check_pause_sound == false ) {
                if (mediaPlayer != null) {
                    if (!(mediaPlayer.isPlaying())) {
                        mediaPlayer.start();
                        Log.d("check_pass","check play");
                    }
                }
            }

            else if (check_pause_sound == true){
                if(mediaPlayer != null){
                    if (mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                        check_pause = true;
                    }
                }
            }
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers at the UI rate again after onPause removed the listener.
        sensorManager.registerListener(this, acc_sensor,SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        // Pauses the beep; the next level reading after onResume starts it again.
        balls_sound(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the label updater, which would otherwise keep posting itself.
        handler.removeCallbacks(runnable);
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressing down freezes the level by removing the sensor listener, and releasing it, or the
        // system cancelling the gesture, registers the listener again at the fastest rate.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                sensorManager.unregisterListener(this);
                hold_txt.setText("Holding...");
                hold_txt.setTextColor(Color.RED);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resumes at the fastest rate, not the UI rate used in onCreate and onResume.
                sensorManager.registerListener(this,acc_sensor,SensorManager.SENSOR_DELAY_FASTEST);
                hold_txt.setText("");
                break;
        }
        // Returning true consumes the gesture, so the layout also receives the ACTION_UP or
        // ACTION_CANCEL that ends it.
        return true;
    }
}
