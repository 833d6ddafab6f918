/*
 * Under Robolectric, SoundPool loads and plays are recorded instead of producing audio: load keeps
 * each asset's byte length, and its 1-based position in that list is the sound id that the
 * listener and _play use.
 */
package com.fenrotor.demonghunter2;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/** The device's audio for runs: a sound loaded from an asset finishes loading, and each play is recorded. */
@Implements(SoundPool.class)
public class ShadowBellSoundPool extends ShadowSoundPool {
    /**
     * Static and not cleared in this class, so lines from every pool in the run collect here.
     */
    public static final List<String> played = new ArrayList<String>();
    @RealObject SoundPool pool;
    private final List<Long> loadedLengths = new ArrayList<Long>();

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        loadedLengths.add(afd.getLength());
        return loadedLengths.size();
    }

    @Implementation
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        // Only sounds loaded before the listener is set are reported, each with status 0.
        for (int id = 1; id <= loadedLengths.size(); id++) listener.onLoadComplete(pool, id, 0);
    }

    @Implementation
    protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
        // An id outside 1 to the loaded count throws IndexOutOfBoundsException.
        played.add("asset sound of " + loadedLengths.get(soundId - 1) + " bytes");
        return soundId;
    }
}
