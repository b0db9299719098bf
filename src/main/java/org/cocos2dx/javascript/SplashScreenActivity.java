/*
 * Shows a splash video full screen on a white background and closes itself shortly after playback
 * starts. When the video is prepared, it seeks 100 ms in, starts playing, and schedules jump 2000
 * ms later. jump finishes the activity with a custom exit animation. Two playback error codes and
 * any exception during setup also call jump.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import co.aviagames.mtp.solitaire.officialweb.R;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class SplashScreenActivity extends Activity {

    /**
     * The timer and the error listener can both call this. The isFinishing check makes the second
     * call do nothing.
     */
    private void jump() {
        if (isFinishing()) {
            return;
        }
        finish();
        // Uses no enter animation and activity_stay as the exit animation.
        overridePendingTransition(0, R.anim.activity_stay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            FrameLayout mFrameLayout = new FrameLayout(this);
            mFrameLayout.setLayoutParams(lytp);
            mFrameLayout.setBackgroundColor(Color.WHITE);
            final VideoView videoView = new VideoView(this);
            setContentView(mFrameLayout, lytp);
            mFrameLayout.addView(videoView, lytp);
            // The android.resource URI points at the raw splash video inside this package.
            videoView.setVideoURI( Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash));
            videoView.setZOrderOnTop(true);
            videoView.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
                public void onPrepared( MediaPlayer mp ) {
                    videoView.seekTo(100);
                    videoView.start();
                    // The 2000 ms count starts when playback begins, not when the video ends, so a
                    // longer video is cut off.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                                jump();
                        }
                    }, 2000);

                }
            } );
            videoView.setOnErrorListener( new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Only these two codes close the screen. Returning true marks every error as
                    // handled, so other codes leave the splash open.
                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            jump();
                            break;
                    }
                    return true;
                }
            } );
        } catch (Exception e) {
            jump();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.activityOnTouch(this,"org.coco2dx", ev);
        return super.dispatchTouchEvent(ev);
    }
}
