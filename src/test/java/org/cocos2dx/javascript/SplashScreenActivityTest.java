/*
 * Checks the splash screen that AppActivity opens. Its VideoView plays a raw clip from the app's
 * resources, and a prepared clip starts 100 ms in. The screen closes 2000 ms later, using the stay
 * animation as its exit. Of the player errors, only unknown and server-died close it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import co.aviagames.mtp.solitaire.officialweb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.time.Duration;

public class SplashScreenActivityTest extends AppTestSupport {

    private static SplashScreenActivity openSplash() throws Exception {
        // The splash is built from the intent the launched AppActivity started, so the test also
        // covers how it is opened.
        return Robolectric.buildActivity(SplashScreenActivity.class,
                shadowOf(launch()).getNextStartedActivity()).setup().get();
    }

    private static VideoView video(Activity splash) {
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The video is the first child of the layout's root view.
        return (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void preparedClipPlaysFrom100msAndClosesWithStayAnimation2sLater() throws Exception {
        SplashScreenActivity splash = openSplash();
        VideoView video = video(splash);
        assertEquals("android.resource://" + splash.getPackageName() + "/2131820551",
                shadowOf(video).getVideoURIString());
        // Reading one byte shows that the raw resource behind the URI exists and is not empty.
        try (InputStream clip = splash.getResources().openRawResource(2131820551)) {
            assertTrue(clip.read() >= 0);
        }

        // The prepared listener is called with null, so the activity's listener must not use its
        // player argument.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(100, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // After 1999 ms the screen is still open and one more millisecond closes it, so the close
        // is posted exactly 2000 ms after prepare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(splash.isFinishing());
        assertEquals(R.anim.activity_stay, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void onlyUnknownAndServerDiedErrorsClose() throws Exception {
        for (int closing : new int[] {MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_SERVER_DIED}) {
            SplashScreenActivity splash = openSplash();
            MediaPlayer.OnErrorListener errors = shadowOf(video(splash)).getOnErrorListener();
            // MEDIA_ERROR_IO is reported as handled but leaves the splash open.
            assertTrue(errors.onError(null, MediaPlayer.MEDIA_ERROR_IO, 0));
            assertFalse(splash.isFinishing());
            assertTrue(errors.onError(null, closing, 0));
            assertTrue(splash.isFinishing());
        }
    }
}
