/*
 * Wraps one Android MediaPlayer loaded from a single decrypted file and turns its lifecycle
 * exceptions into DramaPlayerException codes. The constructor leaves the player prepared, so play,
 * pause and stop can be called right away in any order.
 */
package jp.belsalin.cordova.drama.service;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.belsalin.cordova.drama.service.exception.DramaPlayerException;

public class DramaPlayer {

    private MediaPlayer mediaPlayer;

    /**
     * Reads the file through a descriptor and closes the stream once setDataSource returns;
     * MediaPlayer keeps its own reference, so playback still works after the close.
     */
    public DramaPlayer(File _file) throws DramaPlayerException {
        mediaPlayer = new MediaPlayer();
        try {
            FileInputStream fis = new FileInputStream(_file);
            try {
                mediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
        } catch (IllegalArgumentException e) {
            throw DramaPlayerException.getPlayFailedException(e);
        } catch (IllegalStateException e) {
            throw DramaPlayerException.getPlayFailedException(e);
        } catch (IOException e) {
            throw DramaPlayerException.getPlayFailedException(e);
        }
        try {
            // Prepares synchronously, so construction blocks until the file is ready and a prepare
            // failure surfaces as an exception here.
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            throw DramaPlayerException.getPlayFailedException(e);
        } catch (IOException e) {
            throw DramaPlayerException.getPlayFailedException(e);
        }
    }

    public void play() throws DramaPlayerException {
        try {
            // Skips start when already playing, so repeated play calls do not restart or raise
            // errors.
            if(!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (IllegalStateException e) {
            throw DramaPlayerException.getPlayFailedException(e);
        }
    }

    public void pause() throws DramaPlayerException{
        try {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            throw DramaPlayerException.getPauseFailedException(e);
        }
    }

    /**
     * Pauses and rewinds instead of calling MediaPlayer.stop, which keeps the player prepared so a
     * later play starts again from the beginning without another prepare.
     */
    public void stop() throws DramaPlayerException {
        try {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        } catch (IllegalStateException e) {
            throw DramaPlayerException.getStopFailedException(e);
        }
    }

    public boolean isPlaying(){
        return mediaPlayer.isPlaying();
    }

    /**
     * Applies the same level to both channels; MediaPlayer expects 0.0 for silence up to 1.0 for
     * full volume.
     */
    public void setVolume(float _volume) {
        mediaPlayer.setVolume(_volume,_volume);
    }
}
