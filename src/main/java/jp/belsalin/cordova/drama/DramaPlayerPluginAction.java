/*
 * Action names a JavaScript call passes to execute to choose which playback operation runs.
 */
package jp.belsalin.cordova.drama;

public interface DramaPlayerPluginAction {
    String ACTION_PLAY_DRAMA = "playDrama";
    String ACTION_PLAY = "play";
    String ACTION_PAUSE = "pause";
    String ACTION_STOP = "stop";
    String ACTION_DRAMA_ALLOW_TO_PLAY = "isDramaAllowToPlay";
}
