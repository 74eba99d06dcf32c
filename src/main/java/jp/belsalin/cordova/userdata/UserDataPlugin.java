/*
 * Runs the page's user-data actions. Each call first checks that enough arguments were passed,
 * then goes to the matching UserDataService method and replies with a string. Action methods with
 * no result reply "success". The get methods reply with a flag value, a number as text, or JSON.
 * Argument errors and app exceptions become an ERROR result built by CordovaExceptionHandler, so
 * the page always gets a result instead of an exception.
 */
package jp.belsalin.cordova.userdata;

import java.util.List;

import jp.belsalin.cordova.exception.CordovaException;
import jp.belsalin.cordova.exception.CordovaExceptionHandler;
import jp.belsalin.cordova.userdata.service.UserDataService;
import jp.belsalin.cordova.userdata.vo.Character;
import jp.belsalin.cordova.userdata.vo.Drama;
import jp.belsalin.cordova.userdata.vo.Likeability;
import jp.belsalin.cordova.userdata.vo.Scenario;
import jp.belsalin.cordova.userdata.vo.Still;
import jp.belsalin.exception.BaseException;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the player's saved progress ({@link UserDataService}) to the pages; each action is named
 * after the service method that it runs.
 */
public class UserDataPlugin extends Plugin {
    /**
     * These strings must match exactly the action names the page sends. A mismatch falls through
     * to the unknown-action error.
     */
    static final String ACTION_ENABLE_STILL_FLAG = "enableStillFlag";
    static final String ACTION_GET_STILL_FLAG = "getStillFlag";
    static final String ACTION_ENABLE_DRAMA_FLAG = "enableDramaFlag";
    static final String ACTION_GET_DRAMA_FLAG = "getDramaFlag";
    static final String ACTION_ENABLE_SCENARIO_FLAG = "enableScenarioFlag";
    static final String ACTION_GET_SCENARIO_FLAG = "getScenarioFlag";
    static final String ACTION_SET_LIKEABILITY = "setLikeability";
    static final String ACTION_GET_LIKEABILITY = "getLikeability";
    static final String ACTION_GET_CHOICE_LIKEABILITY = "getChoiceLikeability";
    static final String ACTION_GET_USER_DATA = "getUserData";
    static final String ACTION_CLEAR_USER_DATA = "clearUserData";

    @Override
    public PluginResult execute(String _action, JSONArray _args, String _callbackId) {
        CordovaException exception = null;
        // This is the reply for the enable, set and clear actions, which produce no value of their
        // own.
        String returnValue = "success";
        UserDataService userDataService = UserDataService.getInstance();
        try {
            // The count check runs before any argument is read. Too few arguments therefore give a
            // param-invalid error with no cause, instead of a JSONException from getString.
            if (_args.length() < getRequiredArgumentCount(_action)) {
                exception = CordovaException.getPluginParamInvalidException(null);
                // This returns from inside the try. No service method runs.
                return new PluginResult(PluginResult.Status.ERROR, CordovaExceptionHandler.handleException(exception));
            }
            if (ACTION_ENABLE_STILL_FLAG.equals(_action)) {
                userDataService.enableStillFlag(_args.getString(0), _args.getString(1));
            } else if (ACTION_GET_STILL_FLAG.equals(_action)) {
                returnValue = userDataService.getStillFlag(_args.getString(0), _args.getString(1));
            } else if (ACTION_ENABLE_DRAMA_FLAG.equals(_action)) {
                userDataService.enableDramaFlag(_args.getString(0), _args.getString(1));
            } else if (ACTION_GET_DRAMA_FLAG.equals(_action)) {
                returnValue = userDataService.getDramaFlag(_args.getString(0), _args.getString(1));
            } else if (ACTION_ENABLE_SCENARIO_FLAG.equals(_action)) {
                userDataService.enableScenarioFlag(_args.getString(0), _args.getString(1));
            } else if (ACTION_GET_SCENARIO_FLAG.equals(_action)) {
                returnValue = userDataService.getScenarioFlag(_args.getString(0), _args.getString(1));
            } else if (ACTION_SET_LIKEABILITY.equals(_action)) {
                // getInt(3) throws JSONException when the fourth argument cannot be read as an
                // int. That exception becomes the same param-invalid error as a missing argument.
                userDataService.setLikeability(_args.getString(0), _args.getString(1), _args.getString(2), _args.getInt(3));
            } else if (ACTION_GET_LIKEABILITY.equals(_action)) {
                returnValue = String.valueOf(userDataService.getLikeability(_args.getString(0)));
            } else if (ACTION_GET_CHOICE_LIKEABILITY.equals(_action)) {
                Likeability likeability = userDataService.getChoiceLikeability(_args.getString(0));
                // When the service finds no likeability for the id, the page gets an empty string
                // rather than JSON.
                returnValue = likeability != null ? convertLikeability2Json(likeability).toString() : "";
            } else if (ACTION_GET_USER_DATA.equals(_action)) {
                returnValue = convertUserData2Json(userDataService.getUserData()).toString();
            } else if (ACTION_CLEAR_USER_DATA.equals(_action)) {
                userDataService.clearUserData();
            } else {
                // No exception is thrown here. The flag is checked after the try and produces an
                // ERROR result.
                exception = CordovaException.getPluginUnknowActionException();
            }
        } catch (JSONException e) {
            exception = CordovaException.getPluginParamInvalidException(e);
        } catch (BaseException e) {
            // The service's code and message are copied, so the page sees the same error code the
            // service raised.
            exception = new CordovaException(e.getCode(), e.getMessage(), e);
        }
        if (exception != null) {
            return new PluginResult(PluginResult.Status.ERROR, CordovaExceptionHandler.handleException(exception));
        }
        return new PluginResult(PluginResult.Status.OK, returnValue);
    }

    /**
     * Gives the minimum argument count for an action. For example, "setLikeability" needs 4,
     * "getChoiceLikeability" needs 1, "enableDramaFlag" needs 2 because it ends with Flag, and
     * "getUserData" or any unknown name needs 0.
     */
    private static int getRequiredArgumentCount(String _action) {
        if (ACTION_SET_LIKEABILITY.equals(_action)) {
            return 4;
        }
        if (ACTION_GET_LIKEABILITY.equals(_action) || ACTION_GET_CHOICE_LIKEABILITY.equals(_action)) {
            return 1;
        }
        // The suffix test covers the six flag actions. An unknown name such as "fooFlag" sent with
        // no arguments fails this count check as param-invalid before it can reach the
        // unknown-action branch.
        return _action.endsWith("Flag") ? 2 : 0;
    }

    /**
     * The JSON keys are the getter names. point is written as a number and the other values as
     * strings.
     */
    private JSONObject convertLikeability2Json(Likeability _likeability) throws JSONException {
        JSONObject likeabilityJsonObject = new JSONObject();
        likeabilityJsonObject.put("choiceOrder", _likeability.getChoiceOrder());
        likeabilityJsonObject.put("answer", _likeability.getAnswer());
        likeabilityJsonObject.put("point", _likeability.getPoint());
        likeabilityJsonObject.put("to", _likeability.getTo());
        return likeabilityJsonObject;
    }

    /**
     * Builds one JSON object per character, with four arrays: stills, dramas and scenarios (each
     * an order plus isReleased) and likeabilities. Characters keep their list order.
     */
    private JSONArray convertUserData2Json(List<Character> _characterList) throws JSONException {
        JSONArray characterListJsonArray = new JSONArray();
        for (Character character : _characterList) {
            JSONArray stillListJsonArray = new JSONArray();
            for (Still still : character.getStillList()) {
                stillListJsonArray.put(new JSONObject().put("stillOrder", still.getStillOrder()).put("isReleased", still.getIsReleased()));
            }
            JSONArray dramaListJsonArray = new JSONArray();
            for (Drama drama : character.getDramaList()) {
                dramaListJsonArray.put(new JSONObject().put("dramaOrder", drama.getDramaOrder()).put("isReleased", drama.getIsReleaed()));
            }
            JSONArray scenarioListJsonArray = new JSONArray();
            for (Scenario scenario : character.getScenarioList()) {
                scenarioListJsonArray.put(new JSONObject().put("scenarioOrder", scenario.getScenarioOrder()).put("isReleased", scenario.getIsReleased()));
            }
            JSONArray pointListJsonArray = new JSONArray();
            for (Likeability likeability : character.getPonitList()) {
                pointListJsonArray.put(convertLikeability2Json(likeability));
            }
            JSONObject characterJsonObject = new JSONObject();
            characterJsonObject.put("characterId", character.getCharacterId());
            characterJsonObject.put("stillList", stillListJsonArray);
            characterJsonObject.put("dramaList", dramaListJsonArray);
            characterJsonObject.put("scenarioList", scenarioListJsonArray);
            // The key is spelled "ponitList", so anything reading this JSON must use that
            // spelling.
            characterJsonObject.put("ponitList", pointListJsonArray);
            characterListJsonArray.put(characterJsonObject);
        }
        return characterListJsonArray;
    }
}
