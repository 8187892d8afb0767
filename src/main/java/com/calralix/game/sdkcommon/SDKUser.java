/*
 * The channel's account as the game sees it: the token its server checks, and the TalkingData
 * channel it reports under.
 */
package com.calralix.game.sdkcommon;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUser {
    public String token;
    public String tdChannelID;

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("tdChannelID", tdChannelID);
        return object;
    }
}
