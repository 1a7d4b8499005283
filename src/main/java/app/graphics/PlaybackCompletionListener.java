/*
 * Cleans up a MediaPlayer once it finishes: it stops and releases the player, ignoring failures,
 * then removes it from the SoundManager's players collection.
 */
package app.graphics;

import android.media.MediaPlayer;

import app.ads.SoundManager;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final SoundManager activePlayers;

    public PlaybackCompletionListener(SoundManager activePlayers) {
        this.activePlayers = activePlayers;
    }

    @Override
    public final void onCompletion(MediaPlayer finishedPlayer) {
        SoundManager players = this.activePlayers;
        if (finishedPlayer == null) {
            return;
        }

        // Failures here are swallowed so the removal in finally still runs; a null player returns
        // earlier and touches nothing.
        try {
            finishedPlayer.stop();
            finishedPlayer.release();
        } catch (Exception ignored) {
        } finally {
            // The finished player is always dropped from the active list
            if (players.players != null) {
                // Removal needs players to be a mutable List; otherwise the exception is ignored
                // and the player stays listed.
                try {
                    ((java.util.List<?>) players.players).remove(finishedPlayer);
                } catch (UnsupportedOperationException | ClassCastException | NullPointerException ignored) {
                }
            }
        }
    }
}
