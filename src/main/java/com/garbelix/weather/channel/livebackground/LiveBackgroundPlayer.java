/*
 * Plays raw video resources from the app package as a silent, looping background in a VideoView.
 * start installs the prepare callback, showVideo either resumes the current clip or loads a new
 * one, and pause and resume forward to the view.
 */
package com.garbelix.weather.channel.livebackground;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

public class LiveBackgroundPlayer {
    private VideoView videoView;
    private String packageName;
    private int videoRes;

    public LiveBackgroundPlayer(VideoView videoView, String packageName) {
        this.videoView = videoView;
        this.packageName = packageName;
    }

    public void start() {
        videoView.setOnPreparedListener(this::onPrepared);
        videoView.start();
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0f, 0f);
    }

    public void resume() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void showVideo(int videoRes) {
        // videoRes starts at 0, so the first call with a real resource id always loads it.
        if (videoRes != this.videoRes) {
            changeVideo(videoRes);
        } else {
            videoView.start();
        }
    }

    public void changeVideo(int videoRes) {
        this.videoRes = videoRes;
        // Builds an android.resource URI from the package name and the numeric id.
        videoView.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + videoRes));
        videoView.start();
    }
}
