/*
 * Stand-in for the TalkingData game analytics SDK, whose server isn't served here: it keeps in
 * memory what the game sends it, where a run can read it back.
 */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkingDataGA {
    public static class Event {
        public final String appId;
        public final String channelId;
        public final String id;
        public final Map<String, Object> data;

        Event(String appId, String channelId, String id, Map<String, Object> data) {
            this.appId = appId;
            this.channelId = channelId;
            this.id = id;
            this.data = data;
        }
    }

    private static String _mAppId;
    private static String _mChannelId;
    private static List<Event> _mEvents = new ArrayList<>();

    public static synchronized void init(Context context, String appId, String channelId) {
        _mAppId = appId;
        _mChannelId = channelId;
    }

    public static synchronized void onEvent(String eventId, Map<String, Object> data) {
        _mEvents.add(new Event(_mAppId, _mChannelId, eventId, data));
    }

    // every event sent so far, oldest first
    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(_mEvents);
    }
}
