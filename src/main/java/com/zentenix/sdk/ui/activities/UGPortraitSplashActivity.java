/*
 * Shows a full-screen splash that plays a raw video resource on a SurfaceView, then hands over to
 * a subclass through onSplashEnd. onCreate sets full-screen mode, inflates the layout and prepares
 * a MediaPlayer from the raw resource. surfaceCreated attaches the player to the surface, and the
 * prepared listener starts playback. When the video completes, onSplashEnd runs first, the player
 * is released, and extras on the launch intent are passed on: either a helper message for a user
 * ID or a deep link with its push message ID. If the video cannot be loaded, onSplashEnd is called
 * at once from onCreate.
 */
package com.zentenix.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.help.UGHelperManager;

import java.io.IOException;
import java.lang.reflect.Field;

public abstract class UGPortraitSplashActivity extends Activity implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private MediaPlayer player;
    private SurfaceView svStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requestWindowFeature is only accepted before
        // content is added.
        openFullScreenModel(this);
        final Intent intent = getIntent();

        setContentView(ResourceUtils.getResourceID(this,"R.layout.ug_layout_splash"));

        // Both the layout and this view ID are looked up by name at runtime rather than through
        // generated R constants.
        svStart=findViewById(getResources().getIdentifier("sv_start", "id", getPackageName()));
        holder = svStart.getHolder();
        holder.addCallback(this);
        holder.setKeepScreenOn(true);

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starting is guarded by isPlaying, so playback begins only once.
                if (!player.isPlaying()) {
                    player.start();
                }
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The subclass hook runs before the player is released and before the intent
                // extras are read.
                onSplashEnd();

                player.stop();
                player.release();

                if (intent != null && intent.getExtras() != null) {

                    // The customer-service path runs only when extra "elva" equals "yes" and a
                    // "uid" extra exists; the unread message is then shown for that uid.
                    if (intent.hasExtra("elva")) {
                        if ("yes".equals(intent.getStringExtra("elva"))) {
                            if (intent.hasExtra("uid")) {
                                Log.d("FirebaseMessaging", "remoteMessage uid: " + intent.getStringExtra("uid"));
                                UGHelperManager.getInstance().onUnReadMessageArrivedAndShowCS(intent.getStringExtra("uid"));
                            }
                        }
                    }

                    // The deep link is stored only if both the UGDeepLink and UGPushMessageID
                    // extras are present.
                    if (intent.hasExtra("UGDeepLink")) {
                        if(intent.hasExtra("UGPushMessageID")) {
                            Log.d("FirebaseMessaging", "remoteMessage UGDeepLink data: " + intent.getStringExtra("UGDeepLink"));
                            SDKManager.getInstance().setDeepLinkString(intent.getStringExtra("UGDeepLink"),
                                    intent.getStringExtra("UGPushMessageID"));
                        }
                    }
                }
            }
        });

        try {
            // On failure playback never starts and onCompletion never runs, so the splash ends
            // here instead.
            AssetFileDescriptor afd = getResources().openRawResourceFd(ResourceUtils.getResourceID(this,"R.raw.splash"));
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),afd.getLength());
            afd.close();
            // Fills the surface while keeping the aspect ratio, cropping whatever overflows.
            player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            // Synchronous prepare: onCreate blocks until the player is ready or throws.
            player.prepare();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            onSplashEnd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing again after the completion handler has released it does nothing.
        player.release();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Video frames have nowhere to render until the surface exists, so the display is attached
        // here rather than in onCreate.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Hides the title bar, sets the window fullscreen, lets content extend into a display cutout
     * on API 28 and up, and hides the status and navigation bars.
     */
    public void openFullScreenModel(Activity activity) {
        Log.d("cocos", "requestWindowFeature requestWindowFeature  ");
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);  // 隐藏标题
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();//这里需要使用到反射
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // layoutInDisplayCutoutMode and its SHORT_EDGES constant are reached by name; if
            // either is missing, the error is printed and the window keeps its current cutout
            // mode.
            try {
                Class<WindowManager.LayoutParams> cls = WindowManager.LayoutParams.class;
                Field cutoutModeField = cls.getField("layoutInDisplayCutoutMode");
                Field shortEdgesField = cls.getField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");

                Object value = shortEdgesField.get(WindowManager.LayoutParams.class);
                if (value != null) {
                    // shortEdgesField.get returns a boxed value, which is turned back into an int
                    // through its text form.
                    cutoutModeField.set(lp, Integer.parseInt(String.valueOf(value)));
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Written back whether or not the cutout mode was changed.
        activity.getWindow().setAttributes(lp);

        // Added to the existing flags to hide the status and navigation bars.
        int systemUiFlags = activity.getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
    }

    /**
     * Called when the video finishes or fails to load; subclasses decide what comes next.
     */
    public abstract void onSplashEnd();
}
