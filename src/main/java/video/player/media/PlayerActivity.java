/*
 * Plays a single video with LibVLC, taken either from a content URI in the launching intent or
 * from a folder list passed as extras, with previous and next navigation through that list.
 * onCreate reads the intent, builds every control and creates the player, onStart attaches the
 * surfaces, loads the media and requests one interstitial ad whose listener starts playback, and
 * onDestroy releases the descriptor, the handlers and the native player. Touch gestures from
 * TouchView drive volume, brightness, seeking, zoom and bar visibility. Three Handlers run
 * three-second auto-hide tasks whose timing rests on the last touch time kept by TouchView.
 */
package video.player.media;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;

import vlc.video.output.api.VlcVout;

import app.explorer.model.ExplorerItem;

import app.media.store.util.MediaStoreHelper;

import video.player.media.control.BrightnessController;
import video.player.media.control.VideoLayout;
import video.player.media.control.VolumeController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import video.player.media.util.TouchView;
import video.player.media.util.VerticalProgressBar;

/**
 * Also receives video size changes from the output, storing them so the layout listener can refit
 * the surfaces after later frame size changes.
 */
public class PlayerActivity extends AppCompatActivity implements VlcVout.OnNewVideoLayoutListener {
    /**
     * Set only when the activity is opened with intent data, and then always preferred over
     * mediaId in loadMedia.
     */
    public Uri mediaUri;
    /**
     * Row id appended to defaultMediaUri when no mediaUri is set, and updated from the list item
     * on previous or next.
     */
    public int mediaId;
    /**
     * Stays null unless a bucketID extra was given, in which case navigation buttons stay
     * disabled.
     */
    public List<ExplorerItem> mediaItems;
    /**
     * Position of the current video in mediaItems, and 0 when the list is missing or the id was
     * not found.
     */
    public int mediaIndex = 0;
    public final Uri defaultMediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    public RelativeLayout volumeContainer;
    public RelativeLayout brightnessContainer;
    public RelativeLayout unlockContainer;
    public LinearLayout bottomBar;
    public ImageButton prevButton;
    public ImageButton nextButton;
    public ImageButton playPauseButton;
    public Drawable playDrawable;
    public Drawable pauseDrawable;
    public SeekBar seekBar;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public Runnable hideToolbarTask;
    public Runnable hideOverlaysTask;
    public Runnable hideUnlockTask;

    /**
     * Separate handlers per auto-hide task, so cancelling one pending task never cancels another.
     */
    public final Handler overlayHandler = new Handler();
    public final Handler hideHandler = new Handler();
    public final Handler unlockHandler = new Handler();

    public ProgressDialog loadingDialog;
    public TouchView touchView;
    public ProgressBar progressBar;

    public VolumeController volumeController;
    public BrightnessController brightnessController;

    public Toolbar toolbar;
    public ActionBar actionBar;

    public ParcelFileDescriptor fileDescriptor;

    public LibVLC libVlc;
    public SurfaceView videoView;
    public SurfaceView subtitleView;
    public org.videolan.libvlc.MediaPlayer mediaPlayer;
    public FrameLayout frameLayout;
    public View.OnLayoutChangeListener layoutListener;
    /**
     * Last dimensions reported by onNewVideoLayout, and 0 until the first report arrives.
     */
    public int videoHeight = 0;
    public int videoWidth = 0;
    public int visibleHeight = 0;
    public int visibleWidth = 0;
    public int sarNum = 0;
    public int sarDen = 0;
    /**
     * Posts the refit runnable from the layout listener and is cleared of all messages in
     * onDestroy.
     */
    public final Handler uiHandler = new Handler();
    /**
     * While true, PositionChanged events leave the seek bar alone so the user's drag is not
     * overwritten.
     */
    public boolean isSeeking = false;
    /**
     * While locked, taps only toggle the unlock button and position updates of the bar are
     * skipped.
     */
    public boolean isLocked = false;

    /**
     * Drives playback around the interstitial: the loading dialog stays up until the ad shows,
     * fails or closes, and playback starts only on failure or close.
     */
    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // Keeps the dialog up at least three seconds after the request, for example a load
            // after 1400 ms truncates to 1 s and waits (3 - 1) * 1000 = 2000 ms before showing.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                // Calc delay time for showing ad
                long currentTime = System.currentTimeMillis();
                long delayInMillis = currentTime - adRequestTime;
                long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(delayInMillis);
                long delaySeconds = 3;
                if (diffInSeconds < delaySeconds) {
                    adHandler = new Handler();
                    adHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            interstitialAd.show(PlayerActivity.this);
                        }
                    }, (delaySeconds - diffInSeconds) * 1000);
                } else {
                    loadingDialog.dismiss();
                    interstitialAd.show(PlayerActivity.this);
                }
            }
        }

        @Override
        public void onAdFailed(int i) {
            loadingDialog.dismiss();
            mediaPlayer.play();
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdLeave() {
        }

        @Override
        public void onAdClosed() {
            loadingDialog.dismiss();
            mediaPlayer.play();
        }

        @Override
        public void onAdImpression() {
        }
    };
    public InterstitialAd interstitialAd;
    public Handler adHandler;
    /**
     * Set on the first onStart so later restarts resume playback directly instead of requesting
     * another ad.
     */
    public boolean adShown = false;
    /**
     * Request timestamp in ms, read by onAdLoaded to compute the remaining delay.
     */
    public long adRequestTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        touchView = findViewById(R.id.container);

        Intent startingIntent = getIntent();
        String title = null;
        // With intent data, the title comes from the provider, then from its data column, then
        // from the last URI segment, and finally an empty string.
        if ((mediaUri = startingIntent.getData()) != null) {
            startingIntent.setData(null);
            // take the title from the content provider, falling back to the uri
            String[] projection = {"_data", "_display_name"};
            Cursor cursor = getContentResolver().query(mediaUri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex("_display_name");
                        if (nameIndex != -1) {
                            title = cursor.getString(nameIndex);
                        }
                        // Falls back when the column is absent or holds null.
                        if (nameIndex == -1 || title == null) {
                            int dataIndex = cursor.getColumnIndex("_data");
                            if (dataIndex != -1) {
                                title = cursor.getString(dataIndex);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            if (title == null) {
                title = mediaUri.getLastPathSegment();
            }
            if (title == null) {
                title = "";
            }
        } else {
            // Without intent data the video is identified by extras, where ID defaults to 0 and
            // filesSorting to 3.
            mediaId = startingIntent.getIntExtra("ID", 0);
            title = startingIntent.getStringExtra("title");
            //get the list of videos of a folder
            String bucketID = startingIntent.getStringExtra("bucketID");
            int sort = startingIntent.getIntExtra("filesSorting", 3);
            if (bucketID != null) {
                // Loads and sorts the folder list, then scans it for the item whose bucketId
                // matches ID, and with no match mediaIndex keeps 0.
                mediaItems = MediaStoreHelper.loadFolderItems(this, bucketID);
                MediaStoreHelper.sort(mediaItems, sort);
                //get the video position in the list
                if (mediaItems.size() > 0) {
                    int posi = 0;
                    for (ExplorerItem item : mediaItems) {
                        if (item.bucketId == mediaId) {
                            mediaIndex = posi;
                            break;
                        }
                        posi++;
                    }
                }
            }
        }
        setIntent(null);

        //toolbar
        toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(title);
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdId("YOUR_AD_SLOT_ID");
        interstitialAd.setAdListener(adListener);

        // Hides both bars once three seconds have passed since the last touch, but only while
        // playing, and otherwise re-posts itself every three seconds.
        hideToolbarTask = new Runnable() {
            @Override
            public void run() {
                hideHandler.removeCallbacks(this);
                long currentTime = System.currentTimeMillis();
                // Example: a touch 1.8 s before the run gives diffInSeconds 1, so the task is
                // re-posted rather than hiding anything.
                long delayInMillis = currentTime - touchView.getLastTouchTime();
                long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(delayInMillis);
                // hide the bars while playing once the screen was not touched for 3 seconds
                if (diffInSeconds >= 3) {
                    // When paused, nothing hides and the task is not re-posted; a later tap or
                    // unlock schedules it again.
                    if (!isFinishing() && toolbar.getVisibility() == View.VISIBLE) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            // Slides the toolbar up by its own height over 500 ms and only makes
                            // it GONE at the end, so it stays visible during the slide.
                            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -toolbar.getHeight());
                            animate.setDuration(500);
                            animate.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    toolbar.setVisibility(View.GONE);
                                }
                            });
                            toolbar.startAnimation(animate);
                        }
                    }
                    if (!isFinishing() && bottomBar.getVisibility() == View.VISIBLE) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            // Slides the bottom bar down by its height, the mirror of the toolbar
                            // slide.
                            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, bottomBar.getHeight());
                            animate.setDuration(500);
                            animate.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    bottomBar.setVisibility(View.GONE);
                                }
                            });
                            bottomBar.startAnimation(animate);
                        }
                    }
                } else {
                    hideHandler.postDelayed(this, 3000);
                }
            }
        };

        // Closes the brightness and volume overlays, scheduled three seconds after a swipe is
        // released.
        hideOverlaysTask = new Runnable() {
            @Override
            public void run() {
                if (brightnessContainer.getVisibility() == View.VISIBLE) {
                    brightnessContainer.setVisibility(View.GONE);
                }
                if (volumeContainer.getVisibility() == View.VISIBLE) {
                    volumeContainer.setVisibility(View.GONE);
                }
            }
        };

        hideUnlockTask = new Runnable() {
            @Override
            public void run() {
                if (unlockContainer.getVisibility() == View.VISIBLE) {
                    unlockContainer.setVisibility(View.GONE);
                }
            }
        };

        // Setup bottom bar
        bottomBar = findViewById(R.id.bottom_bar);
        currentTimeText = findViewById(R.id.current_time);
        totalTimeText = findViewById(R.id.total_time);
        seekBar = findViewById(R.id.seek_bar);

        // Setup seekbar position
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!isFinishing()) {
                    if (fromUser) {
                        isSeeking = true;
                        touchView.lastTouchTime = System.currentTimeMillis();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
                touchView.lastTouchTime = System.currentTimeMillis();
            }

            // Playback resumes first, then the player jumps to the progress value, which is in
            // milliseconds because PositionChanged sets the max to the media length in ms.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.play();
                }
                if (!isFinishing()) {
                    if (mediaPlayer.isSeekable()) {
                        int bmf = seekBar.getProgress();
                        mediaPlayer.setTime(bmf);
                    }
                }
            }

        });

        //unlock button
        ImageButton btnUnlock = findViewById(R.id.btn_unlock);
        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores both bars and restarts their three-second auto-hide.
                isLocked = false;
                unlockContainer.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                hideHandler.removeCallbacks(hideToolbarTask);
                hideHandler.postDelayed(hideToolbarTask, 3000);
            }
        });

        //lock button
        ImageButton btnLock = findViewById(R.id.btn_lock);
        btnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locking hides every control and overlay and shows only the unlock button, which
                // hides itself after three seconds.
                isLocked = true;
                unlockContainer.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                volumeContainer.setVisibility(View.GONE);
                brightnessContainer.setVisibility(View.GONE);

                unlockHandler.removeCallbacks(hideUnlockTask);
                unlockHandler.postDelayed(hideUnlockTask, 3000);
            }
        });

        playDrawable = ContextCompat.getDrawable(this, R.drawable.ic_play);
        pauseDrawable = ContextCompat.getDrawable(this, R.drawable.ic_pause);

        playPauseButton = findViewById(R.id.btn_play_pause);
        // The icon is not changed here; the Playing and Paused events swap it once the player
        // changes state.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.play();
                }
            }
        });

        unlockContainer = findViewById(R.id.unlock_container);

        //brightness container
        brightnessContainer = findViewById(R.id.brightness_container);
        final VerticalProgressBar brightProgress = findViewById(R.id.brightness_progress);
        final TextView brightValue = findViewById(R.id.brightness_value);
        // Both controllers get their bar and text views here, so gestures below only pass a
        // direction.
        brightnessController = new BrightnessController(this, getWindow(), brightProgress, brightValue);

        //volume container
        volumeContainer = findViewById(R.id.volume_container);
        final VerticalProgressBar volumeProgress = findViewById(R.id.volume_progress);
        final TextView volumeValue = findViewById(R.id.volume_value);
        volumeController = new VolumeController(this, volumeProgress, volumeValue);

        // Horizontal swipes change volume, and vertical swipes change brightness with the
        // direction flipped between the left and right halves: up-left and down-right raise it,
        // while up-right and down-left lower it.
        touchView.setTouchListener(new TouchHandler() {
            @Override
            public void onLeftSwipe() {
                volumeController.changeVolume(false);
            }

            @Override
            public void onRightSwipe() {
                volumeController.changeVolume(true);
            }

            @Override
            public void onUpLeftSwipe() {
                brightnessController.changeBrightness(true);
            }

            @Override
            public void onUpRightSwipe() {
                brightnessController.changeBrightness(false);
            }

            @Override
            public void onDownLeftSwipe() {
                brightnessController.changeBrightness(false);
            }

            @Override
            public void onDownRightSwipe() {
                brightnessController.changeBrightness(true);
            }

            @Override
            public void onLeftSwipeReleased() {
                // Removing before posting keeps a single pending hide, so the overlay stays three
                // seconds after the last release.
                overlayHandler.removeCallbacks(hideOverlaysTask);
                overlayHandler.postDelayed(hideOverlaysTask, 3000);
            }

            @Override
            public void onRightSwipeReleased() {
                overlayHandler.removeCallbacks(hideOverlaysTask);
                overlayHandler.postDelayed(hideOverlaysTask, 3000);
            }

            @Override
            public void onTap() {
                // In locked mode a tap only toggles the unlock button and restarts its
                // three-second timeout.
                if (isLocked) {
                    if (unlockContainer.getVisibility() == View.VISIBLE) {
                        unlockContainer.setVisibility(View.GONE);
                    } else {
                        unlockContainer.setVisibility(View.VISIBLE);
                    }
                    unlockHandler.removeCallbacks(hideUnlockTask);
                    unlockHandler.postDelayed(hideUnlockTask, 3000);
                } else {
                    //show or hide toolbar
                    if (toolbar.getVisibility() == View.VISIBLE) {
                        // Each bar toggles on its own visibility, so the toolbar and the bottom
                        // bar are shown or hidden independently.
                        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -toolbar.getHeight());
                        animate.setDuration(500);
                        animate.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                toolbar.setVisibility(View.GONE);
                            }
                        });
                        toolbar.startAnimation(animate);
                    } else {
                        // Revealed bars hide again after 3 s without a touch.
                        hideHandler.removeCallbacks(hideToolbarTask);
                        hideHandler.postDelayed(hideToolbarTask, 3000);
                        // The slide-in starts one toolbar height above and sets VISIBLE at the
                        // start so the bar is drawn while moving.
                        TranslateAnimation animate = new TranslateAnimation(0, 0, -toolbar.getHeight(), 0);
                        animate.setDuration(500);
                        animate.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                toolbar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });
                        toolbar.startAnimation(animate);
                    }
                    //show or hide bottom bar
                    if (bottomBar.getVisibility() == View.VISIBLE) {
                        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, bottomBar.getHeight());
                        animate.setDuration(500);
                        animate.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bottomBar.setVisibility(View.GONE);
                            }
                        });
                        bottomBar.startAnimation(animate);
                    } else {
                        TranslateAnimation animate = new TranslateAnimation(0, 0, bottomBar.getHeight(), 0);
                        animate.setDuration(500);
                        animate.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                bottomBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }
                        });
                        bottomBar.startAnimation(animate);
                    }
                }
            }

            @Override
            public void onDoubleTap(boolean front, float xPerc, float yPerc) {
                // Each double tap jumps by one fiftieth of the length, for example a 600000 ms
                // video gives 12000 ms, and a backward jump is clamped at 0.
                int controlSize = (int) (mediaPlayer.getLength() / 50f);
                if (front) {
                    int newTime = (int) (mediaPlayer.getTime() + controlSize);
                    mediaPlayer.setTime(newTime);
                } else {
                    int newTime = (int) (mediaPlayer.getTime() - controlSize);
                    mediaPlayer.setTime(newTime < 0 ? 0 : newTime);
                }
            }

            @Override
            public void onZoom(float scale) {
                // The pinch factor multiplies the current scale, so scale 2.0 times 1.5 gives 3.0,
                // clamped to 2.5, while results below 1.01 reset the scale to 1.
                float scaleFactor = mediaPlayer.getScale() * scale;
                float maxZoom = 2.5f;
                if (scaleFactor < 1.01) {
                    mediaPlayer.setScale(1f);
                    mediaPlayer.setAspectRatio("");
                } else if (scaleFactor > maxZoom) {
                    mediaPlayer.setScale(maxZoom);
                } else {
                    mediaPlayer.setScale(scaleFactor);
                }
            }
        });

        progressBar = findViewById(R.id.progress_bar);

        //hide toolbar and media control after 3 seconds
        hideHandler.removeCallbacks(hideToolbarTask);
        // The first auto-hide is scheduled on creation, so the bars vanish three seconds in if
        // playback has started by then.
        hideHandler.postDelayed(hideToolbarTask, 3000);

        //rotate screen button
        ImageButton btnRotateScreen = findViewById(R.id.btn_rotate_screen);
        btnRotateScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //change orientation to portrait or landscape
                int rotation;
                // Flips between portrait and landscape based on the current configuration, and the
                // requested orientation then stays fixed.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    rotation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                setRequestedOrientation(rotation);
            }
        });

        //previous button
        prevButton = findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index moves first; prevItem still holds the item computed for the old index,
                // which is exactly the new current item.
                if (mediaItems != null && mediaItems.size() > 0 && mediaIndex > 0) {
                    mediaIndex--;
                }
                // The id and title switch to that item, and updateNavButtons must run before
                // loadMedia so prevItem and nextItem match the new index.
                if (prevItem != null) {
                    mediaId = prevItem.bucketId;
                    actionBar.setTitle(prevItem.title);
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    updateNavButtons();
                    loadMedia();
                    mediaPlayer.play();
                }
            }
        });

        //next button
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the previous button: nextItem, computed for the old index, is the item
                // now at the incremented index.
                if (mediaItems != null && mediaItems.size() > 0 && mediaIndex < mediaItems.size()) {
                    mediaIndex++;
                }
                if (nextItem != null) {
                    mediaId = nextItem.bucketId;
                    actionBar.setTitle(nextItem.title);
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    updateNavButtons();
                    loadMedia();
                    mediaPlayer.play();
                }
            }
        });

        final ArrayList<String> args = new ArrayList<>();
        args.add("-vvv");

        // One LibVLC instance backs the single player, and both are released together in
        // onDestroy.
        libVlc = new LibVLC(this, args);
        mediaPlayer = new org.videolan.libvlc.MediaPlayer(libVlc);
        mediaPlayer.setEventListener(new org.videolan.libvlc.MediaPlayer.EventListener() {
            @Override
            public void onEvent(org.videolan.libvlc.MediaPlayer.Event event) {
                switch (event.type) {

                    case org.videolan.libvlc.MediaPlayer.Event.Buffering:
                        break;
                    case org.videolan.libvlc.MediaPlayer.Event.EndReached:
                        break;
                    case org.videolan.libvlc.MediaPlayer.Event.EncounteredError:
                        // Only errors reset the renderer, while buffering, end and stop events are
                        // ignored.
                        mediaPlayer.setRenderer(null);
                        break;
                    case org.videolan.libvlc.MediaPlayer.Event.Opening:
                        //rotate to video orientation
                        if (Settings.isVideoAutoRotationEnabled()) {
                            int orientation;
                            if (PlayerActivity.this.videoHeight > PlayerActivity.this.videoWidth){
                                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            } else {
                                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            }
                            setRequestedOrientation(orientation);
                        }
                        break;
                    case org.videolan.libvlc.MediaPlayer.Event.Playing:
                        // Comparing drawable references avoids setting the icon again when it
                        // already matches.
                        if (playPauseButton.getDrawable() != pauseDrawable) {
                            playPauseButton.setImageDrawable(pauseDrawable);
                        }
                        break;
                    case org.videolan.libvlc.MediaPlayer.Event.Paused:
                        if (playPauseButton.getDrawable() != playDrawable) {
                            playPauseButton.setImageDrawable(playDrawable);
                        }
                        break;
                    case org.videolan.libvlc.MediaPlayer.Event.Stopped:
                        break;
                    case org.videolan.libvlc.MediaPlayer.Event.PositionChanged:
                        // The bar position is the length times the event fraction, for example
                        // 120000 ms at 0.25 gives progress 30000.
                        if (!isSeeking && !isLocked) {
                            long mediaLength = mediaPlayer.getLength();
                            long position = (long) (mediaLength * event.getPositionChanged());
                            long currentTime = mediaPlayer.getTime();
                            seekBar.setMax((int) mediaLength);
                            seekBar.setProgress((int) position);
                            currentTimeText.setText(Util.toHoursMinutesSeconds((int) (currentTime)));
                            totalTimeText.setText(Util.toHoursMinutesSeconds((int) mediaLength));
                        }
                        break;
                }
            }
        });
        frameLayout = findViewById(R.id.video_frame);

        videoView = findViewById(R.id.video_view);
        subtitleView = findViewById(R.id.subtitle_view);
        subtitleView.setZOrderMediaOverlay(true);
        subtitleView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.message_loading_ad));
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(true);

    }

    @Override
    public void onDestroy() {
        // Close errors are ignored so teardown continues.
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (Exception e) {
            }
        }
        // Detaches the layout listener so refits stop before the player is released.
        if (layoutListener != null) {
            frameLayout.removeOnLayoutChangeListener(layoutListener);
            layoutListener = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // Called from the main thread, runOnUiThread runs this at once, so the player and LibVLC
        // are released before super.onDestroy.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.detachViews();
                    mediaPlayer.release();
                    mediaPlayer.setEventListener(null);

                }
                libVlc.release();
            }
        });
        // Drops a pending delayed ad show so it cannot fire after destruction.
        if (adHandler != null) {
            adHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onNewVideoLayout(VlcVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Dimensions are kept so the layout listener can refit later with the same values.
        this.videoWidth = width;
        this.videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        VideoLayout.fitVideo(this, mediaPlayer, frameLayout, videoView, subtitleView, width, height, visibleWidth, visibleHeight, sarNum, sarDen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow acts as back.
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // Pausing here means onStart later resumes via play once the ad has been handled.
            mediaPlayer.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are attached only once, and a second attach is skipped when the activity restarts.
        final VlcVout vlcVout = mediaPlayer.getVLCVout();
        if (!vlcVout.areViewsAttached()) {
            vlcVout.setVideoView(videoView);
            if (subtitleView != null) {
                vlcVout.setSubtitlesView(subtitleView);
            }
            vlcVout.attachViews(this);
        }

        // Media is loaded only when the player has none, so a restart keeps the current video and
        // position.
        if (!mediaPlayer.hasMedia()) {
            updateNavButtons();
            loadMedia();
        }
        // One interstitial ad is requested per opening; its listener dismisses the dialog and
        // starts playback.
        if (!adShown) {
            adShown = true;
            loadingDialog.show();
            adRequestTime = System.currentTimeMillis();
            interstitialAd.loadAd(new AdParam.Builder().build());
        } else {
            mediaPlayer.play();
        }

        // A single listener coalesces bursts of layout changes into one queued refit, using the
        // last stored video dimensions.
        if (layoutListener == null) {
            layoutListener = new View.OnLayoutChangeListener() {
                private final Runnable updateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        VideoLayout.fitVideo(PlayerActivity.this, mediaPlayer, frameLayout, videoView, subtitleView, videoWidth, videoHeight, visibleWidth, visibleHeight, sarNum, sarDen);
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Unchanged bounds trigger nothing, so only real size or position changes
                    // refit the video.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        uiHandler.removeCallbacks(updateRunnable);
                        uiHandler.post(updateRunnable);
                    }
                }
            };
            frameLayout.addOnLayoutChangeListener(layoutListener);
        }
    }

    /**
     * Opens a read descriptor for the current video and hands it to the player, while any failure,
     * including a null descriptor, shows a toast with the exception message.
     */
    public final void loadMedia() {
        try {
            // The previous descriptor is closed before opening a new one, so at most one stays
            // open.
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
            if (mediaUri != null) {
                fileDescriptor = getContentResolver().openFileDescriptor(mediaUri, "r");
            } else {
                // The id is appended as a path segment, for example mediaId 42 yields the external
                // video content URI ending in 42.
                Uri contentUri = Uri.withAppendedPath(defaultMediaUri, mediaId + "");
                fileDescriptor = getContentResolver().openFileDescriptor(contentUri, "r");
            }
            if (fileDescriptor == null) {
                throw new Exception("Error");
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Media is built from the descriptor, which must stay open while playing, and the
            // local reference is released once the player holds it.
            final Media media = new Media(libVlc, fileDescriptor.getFileDescriptor());
            mediaPlayer.setMedia(media);
            media.release();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Filled only by updateNavButtons, and the click handlers read them before it runs again.
     */
    public ExplorerItem prevItem;
    public ExplorerItem nextItem;

    /**
     * The player's touch callbacks; TouchView reaches the activity through it.
     */
    public abstract class TouchHandler implements TouchView.TouchCallback {
        /**
         * Lets callback subclasses reach the outer activity through a field.
         */
        public final PlayerActivity activity = PlayerActivity.this;
    }

    /**
     * Recomputes the neighbours of mediaIndex and enables each button only when one exists, for
     * example index 0 of 3 gives no previous and item 1 as next.
     */
    public final void updateNavButtons() {
        prevItem = null;
        nextItem = null;

        if (mediaItems != null && mediaItems.size() > 0) {
            if (mediaIndex > 0) {
                prevItem = mediaItems.get(mediaIndex - 1);
                prevButton.setEnabled(true);
            } else {
                prevButton.setEnabled(false);
            }

            // At the last index, such as 2 of 3, no next item exists and the next button is
            // disabled.
            if ((mediaIndex + 1) < mediaItems.size()) {
                nextItem = mediaItems.get(mediaIndex + 1);
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else {
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
    }

}
