/*
 * Shows a splash screen that plays a car animation and then opens MainActivity, either after a
 * one-second delay or as soon as the screen is tapped. Both paths go through launchMainActivity,
 * whose canLaunch flag lets only the first call start the next screen and finish this one. Pausing
 * removes the pending delayed launch, so a splash that goes to the background before the delay
 * ends does not open MainActivity by itself.
 */
package com.telvilix.reborncar2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class LaunchingActivity extends AppCompatActivity implements View.OnClickListener {
    private boolean canLaunch = true;
    Handler handler = new Handler();
    Runnable delayedLaunch = new Runnable() {
        @Override
        public void run() {
            launchMainActivity();
        }
    };

    public void startCarAnimation() {
        View carImg = findViewById(R.id.rb_car_img);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.launching_objectcar);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        carImg.startAnimation(animation);
    }

    /**
     * Returns true only on the first call; a tap followed by the timer, for example, starts
     * MainActivity once and the second call returns false.
     */
    public boolean launchMainActivity() {
        if (!canLaunch) {
            return false;
        }
        canLaunch = false;
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        launchMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Lets the layout draw behind the status and navigation bars; the bars are then set to
        // dark icons so they stay visible over a light background.
        WindowCompat.setDecorFitsSystemWindows(window, false);

        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(true);
        windowInsetsController.setAppearanceLightNavigationBars(true);

        setContentView(R.layout.activity_launching);
        findViewById(R.id.launch_frame).setOnClickListener(this);

        startCarAnimation();

        // Posted after the animation starts; onPause cancels it, and onResume does not post it
        // again.
        handler.postDelayed(delayedLaunch, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(delayedLaunch);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
