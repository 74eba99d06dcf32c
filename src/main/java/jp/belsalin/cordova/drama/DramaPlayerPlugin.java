/*
 * Serves Cordova calls for drama playback by mapping an action name to a call on the shared
 * DramaPlayerService and turning the outcome into a PluginResult. Parameter errors, unknown
 * actions and any BaseException from the service all become a CordovaException, which
 * CordovaExceptionHandler turns into the ERROR payload. While a drama is being prepared, a
 * progress dialog is shown from a separate HandlerThread and dismissed in a finally block, so it
 * is torn down whether preparation succeeds or throws. The allow-to-play action returns "1" or "0"
 * instead of the default "success".
 */
package jp.belsalin.cordova.drama;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import jp.belsalin.cordova.drama.service.DramaPlayerService;
import jp.belsalin.cordova.exception.CordovaException;
import jp.belsalin.cordova.exception.CordovaExceptionHandler;
import jp.belsalin.exception.BaseException;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class DramaPlayerPlugin extends Plugin implements DramaPlayerPluginAction {

    @Override
    public PluginResult execute(String _action, JSONArray _args, String _callbackId) {
        CordovaException exception = null;
        // Returned with OK for every successful action except the allow-to-play check, which
        // replaces it with a flag.
        String returnValue = "success";
        DramaPlayerService playerService = DramaPlayerService.getInstance();
        try {
            if (ACTION_PLAY_DRAMA.equals(_action)) {
                // Both the character id and the drama order are required; with fewer arguments the
                // call fails at once, before the dialog is shown.
                if (_args.length() < 2) {
                    exception = CordovaException.getPluginParamInvalidException(null);
                    return new PluginResult(PluginResult.Status.ERROR, CordovaExceptionHandler.handleException(exception));
                }
                try {
                    showLoadingProcessDialog(cordova.getActivity());
                    String characterId = _args.getString(0);
                    String dramaOrder = _args.getString(1);
                    playerService.playDrama(characterId, dramaOrder, cordova.getActivity().getCacheDir());
                } finally {
                    dismissLoadingProcessDialog();
                }
            } else if (ACTION_PLAY.equals(_action)) {
                playerService.play();
            } else if (ACTION_PAUSE.equals(_action)) {
                playerService.pause();
            } else if (ACTION_STOP.equals(_action)) {
                playerService.stop();
            } else if (ACTION_DRAMA_ALLOW_TO_PLAY.equals(_action)) {
                if (_args.length() < 2) {
                    exception = CordovaException.getPluginParamInvalidException(null);
                    return new PluginResult(PluginResult.Status.ERROR, CordovaExceptionHandler.handleException(exception));
                }
                String characterId = _args.getString(0);
                String dramaOrder = _args.getString(1);
                boolean allowToPlayFlag = playerService.isDramaAllowToPlay(characterId, dramaOrder);
                if (allowToPlayFlag) {
                    returnValue = FLAG_ALLOW_TO_PLAY;
                } else {
                    returnValue = FLAG_DONT_ALLOW_TO_PLAY;
                }
            } else {
                // An unrecognised action name reaches the error result below rather than returning
                // OK.
                exception = CordovaException.getPluginUnknowActionException();
            }
        } catch (JSONException e) {
            exception = CordovaException.getPluginParamInvalidException(e);
        } catch (BaseException e) {
            // Keeps the original code and message so the JavaScript side sees the billing or
            // player error code unchanged.
            exception = new CordovaException(e.getCode(), e.getMessage(), e);
        }
        if (exception != null) {
            return new PluginResult(PluginResult.Status.ERROR, CordovaExceptionHandler.handleException(exception));
        }
        return new PluginResult(PluginResult.Status.OK, returnValue);
    }

    private ProgressDialog progressDialog;
    private HandlerThread dialogThread;

    /**
     * Starts a new HandlerThread on every call and overwrites the field, so each dialog's
     * dismissal goes to the thread that showed it only if calls do not overlap.
     */
    private void showLoadingProcessDialog(Context context) {
        dialogThread = new HandlerThread("dialogThread");
        dialogThread.start();
        Handler h = new Handler(dialogThread.getLooper());
        h.post(new Runnable() {
            public void run() {
                progressDialog = ProgressDialog.show(context, "", "再生準備中");
            }
        });
    }

    /**
     * Does nothing if no dialog thread was ever started.
     */
    private void dismissLoadingProcessDialog() {
        if (dialogThread != null) {
            Handler h = new Handler(dialogThread.getLooper());
            h.post(new Runnable() {
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Runs on the dialog thread, so quitting its own looper ends that thread once
                    // the dialog is gone.
                    Looper.myLooper().quit();
                }
            });
        }
    }

    static final String FLAG_ALLOW_TO_PLAY = "1";
    static final String FLAG_DONT_ALLOW_TO_PLAY = "0";
}
