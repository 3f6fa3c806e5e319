/*
 * Tests a game's portrait splash subclass by registering, in Robolectric's ShadowMediaPlayer,
 * either media info or an exception for the data source made from the raw "splash" resource, then
 * counting onSplashEnd calls.
 */
package com.zentenix.sdk.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.activities.UGPortraitSplashActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** Job 30: a game's splash screen plays raw/splash and then ends. */
public class SplashTest extends SdkTestBase {

    public static class GameSplash extends UGPortraitSplashActivity {
        /**
         * Number of onSplashEnd calls; both tests expect exactly one.
         */
        int ends;

        @Override
        public void onSplashEnd() {
            ends++;
        }
    }

    @After
    public void resetDataSources() {
        // Clears the file-descriptor transform set in splashSource, so it does not carry into
        // later tests.
        DataSource.reset();
    }

    @Test
    public void splashPlaysTheVideoThenEnds() throws Exception {
        // MediaInfo(1500, 0) gives a 1500 ms duration and no preparation delay. Idling the main
        // looper for 1600 ms therefore passes the end, while before idling the count is still 0.
        ShadowMediaPlayer.addMediaInfo(splashSource(), new ShadowMediaPlayer.MediaInfo(1500, 0));
        GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
        assertEquals(0, splash.ends);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1, splash.ends);
    }

    @Test
    public void splashThatCannotBeReadEndsAtOnce() throws Exception {
        ShadowMediaPlayer.addException(splashSource(), new IOException("unreadable"));
        // With an IOException registered for the source, the splash ends during setup, without any
        // looper idling.
        assertEquals(1, Robolectric.buildActivity(GameSplash.class).setup().get().ends);
    }

    private DataSource splashSource() throws IOException {
        // ShadowMediaPlayer matches media by DataSource. This transform names a descriptor by its
        // offset alone, so the descriptor the activity opens for the same resource gives the same
        // key as the one registered here.
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        try (AssetFileDescriptor afd = game.getResources().openRawResourceFd(ResourceUtils.getResourceID(game, "R.raw.splash"))) {
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }
}
