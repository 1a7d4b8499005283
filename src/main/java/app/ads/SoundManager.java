/*
 * Plays one of two roles, picked by constructor and recorded in mode. Built from an AdHost (mode
 * 0), its untyped fields carry ad state. soundPool is an AtomicBoolean that lets initAds run once,
 * players is the host, and this constructor leaves sounds unset, though ConsentBridge reads it as
 * consent information. Built from an activity (mode 1), it creates a SoundPool of up to 20
 * streams, registers eleven sounds by key and keeps a MediaPlayer list. reloadSounds loads the
 * sounds into the pool and release unloads them. initAds builds the AdManager, its interstitial
 * slots and banner manager, sizes the banner from the display and posts BannerResizeTask.
 */
package app.ads;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AdHost;
import app.graphics.GridSize;

import com.google.android.gms.ads.AdSize;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SoundManager {
    /**
     * 0 for the host constructor and 1 for the activity constructor. release and finalize branch
     * on it.
     */
    public final int mode;
    public AppCompatActivity activity;
    public Object sounds;
    public Object soundPool;
    public final Object players;

    public SoundManager(AdHost host) {
        this.mode = 0;
        // In mode 0 this AtomicBoolean is the once-only guard read by initAds. The sound methods
        // cast the same field to SoundPool, so they apply to mode 1.
        this.soundPool = new AtomicBoolean(false);
        activity = host.activity;
        // Holds the host, which initAds casts back to AdHost.
        this.players = host;
    }

    /**
     * Casts sounds to a map, so it needs the activity constructor. Each entry's resource, kept in
     * width, is loaded into the pool, and the returned sample id is stored in height.
     */
    public void reloadSounds() {
        for (Map.Entry<Integer, GridSize> soundEntry : ((ConcurrentHashMap<Integer, GridSize>) sounds).entrySet()) {
            final GridSize sound = soundEntry.getValue();
            // Locks once per entry, so release and pauseSounds can run between two loads but not
            // during one.
            synchronized (this) {
                if (sound != null && soundPool != null) {
                    try {
                        // On failure the id is reset to 0, so release skips unloading it.
                        sound.height = ((SoundPool) soundPool).load(activity, sound.width, 1);
                    } catch (Exception e) {
                        sound.height = 0;
                    }
                }
            }
        }
    }

    public SoundManager(final AppCompatActivity activity) {
        this.mode = 1;
        this.activity = activity;
        // The volume keys then adjust the music stream while this activity is in front.
        this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        soundPool = null;
        try {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .build();
            // Tries the builder first, then the older constructor with the same 20-stream limit.
            // If both fail, soundPool stays null, and reloadSounds, release and pauseSounds all
            // check for that.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(20)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } catch (Exception e) {
            soundPool = null;
        }
        if (soundPool == null) {
            try {
                soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
            } catch (Exception e) {
                soundPool = null;
            }
        }
        // Every entry keeps sample id 0 until reloadSounds loads it.
        sounds = new ConcurrentHashMap<>();
        registerSound(1, 2131755014);
        registerSound(2, 2131755015);
        registerSound(3, 2131755018);
        registerSound(4, 2131755009);
        registerSound(5, 2131755008);
        registerSound(6, 2131755010);
        registerSound(7, 2131755011);
        registerSound(8, 2131755013);
        registerSound(9, 2131755012);
        registerSound(10, 2131755017);
        registerSound(11, 2131755016);
        // pauseSounds stops, releases and empties whatever MediaPlayers this list holds.
        players = new CopyOnWriteArrayList<>();
    }

    /**
     * A later call with the same key replaces the earlier entry. Registering does not load the
     * sound; reloadSounds does.
     */
    public void registerSound(int key, int resource) {
        if (sounds != null) {
            try {
                GridSize sound = new GridSize();
                sound.width = resource;
                sound.height = 0;
                ((ConcurrentHashMap<Integer, GridSize>) sounds).put(key, sound);
            } catch (Exception | OutOfMemoryError e) {
                // ignore
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Mode 1 swallows a TimeoutException from the superclass finalizer. Mode 0 lets any
        // throwable pass through.
        switch (mode) {
            case 1:
                try {
                    super.finalize();
                } catch (TimeoutException e) {
                    // sink
                }
                break;
            default:
                super.finalize();
                break;
        }
    }

    /**
     * Does nothing in mode 0. Otherwise it pauses all playback, unloads each sample with a
     * non-zero id, empties the map and releases the pool.
     */
    public void release() {
        switch (mode) {
            case 0:
                // ignore
                break;
            default:
                pauseSounds();
                synchronized (this) {
                    try {
                        // An exception while unloading skips the rest of the map and the clear,
                        // but the pool is still released below.
                        try {
                            for (Map.Entry<Integer, GridSize> soundMapEntry : ((ConcurrentHashMap<Integer, GridSize>) sounds).entrySet()) {
                                GridSize sound = soundMapEntry.getValue();
                                if (soundPool != null && sound.height != 0) {
                                    ((SoundPool) soundPool).unload(sound.height);
                                }
                            }
                            ((ConcurrentHashMap<Integer, GridSize>) sounds).clear();
                        } catch (Exception e) {
                            // ignore
                        }
                        if (soundPool != null)
                            ((SoundPool) soundPool).release();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                break;
        }
    }

    /**
     * autoPause pauses all active pool streams, which can be resumed. MediaPlayers are stopped and
     * released outright, so they cannot be reused and the list is emptied.
     */
    public void pauseSounds() {
        synchronized (this) {
            try {
                if (soundPool != null)
                    ((SoundPool) soundPool).autoPause();
            } catch (Exception e) {
                // ignore
            }
            if (players != null) {
                if (!((CopyOnWriteArrayList) players).isEmpty()) {
                    try {
                        for (MediaPlayer mp : (CopyOnWriteArrayList<MediaPlayer>) players) {
                            if (mp != null) {
                                mp.stop();
                                mp.release();
                            }
                        }
                        ((CopyOnWriteArrayList) players).clear();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Only the first call goes on. getAndSet flips the guard, so a later call finds it already
     * true and returns. The guard is the AtomicBoolean held in soundPool by a mode 0 instance.
     */
    public void initAds()  {
        if (((AtomicBoolean) soundPool).getAndSet(true)) {
            return;
        }
        final AdHost host = ((AdHost) players);
        // The new AdManager's constructor leaves both managers null, so the null checks below
        // create them on this path.
        host.adManager = new AdManager(host);
        if (host.adManager.interstitialManager == null) {
            // Interstitial Ad handler
            host.adManager.interstitialManager = new InterstitialManager(host, host.adManager);
        }
        final InterstitialManager interstitialManager = host.adManager.interstitialManager;
        // Slot types 1, 2 and 3 go to A, B and C. showInterstitial prefers C, and the loads
        // started in AdManager and AdInitListener all target C.
        interstitialManager.slotA = new InterstitialSlot(interstitialManager, 2131820582, 1);
        interstitialManager.slotB = new InterstitialSlot(interstitialManager, 2131820581, 2);
        interstitialManager.slotC = new InterstitialSlot(interstitialManager, 2131820580, 3);
        if (host.adManager.interstitialManager != null)
            host.adManager.interstitialManager.maxShows = 2;
        // The height cap is 30% of the board template's ratio. A cap of 0 skips the inline
        // adaptive size.
        final float maxHeight = host.boardView.getPlantilla().getRatio() * 0.3f;
        final Activity hostActivity = host.activity;
        AdSize bannerSize = null;
        try {
            Display display;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = hostActivity.getDisplay();
            } else {
                display = hostActivity.getWindowManager().getDefaultDisplay();
            }
            if (display != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                // Width in dp. For example, 1080 px at density 2.625 gives 411.
                int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
                if (maxHeight != 0.0f) {
                    // maxHeight is converted the same way as pixels. For example, a ratio of 1000
                    // gives 300 px, which is 114 dp at density 2.625.
                    int adHeight = (int) (maxHeight / displayMetrics.density);
                    bannerSize = AdSize.getInlineAdaptiveBannerAdSize(adWidth, adHeight);
                }
                // Falls back to an anchored adaptive banner for the current orientation. If that
                // is also invalid, or there is no display, FULL_BANNER is used below.
                if (bannerSize == null || bannerSize.equals(AdSize.INVALID)) {
                    bannerSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(hostActivity, adWidth);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        if (bannerSize == null || bannerSize.equals(AdSize.INVALID)) {
            // default banner size
            bannerSize = AdSize.FULL_BANNER;
        }
        if (host.adManager.bannerManager == null) {
            // Banner Ad handler
            host.adManager.bannerManager = new BannerManager(host, host.adManager);
        }
        // Posted to the UI thread because the task creates and destroys views. Its wait loop ends
        // at once here, since bannerManager was just set and ready is true from the AdManager
        // constructor.
        host.activity.runOnUiThread(new BannerResizeTask(
                host.adManager,
                bannerSize
        ));
    }
}
