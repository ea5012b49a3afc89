package com.umeng.analytics;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent, which Maven does not serve. It is not the
 * SDK: it sends nothing anywhere. It has only the members UmengHelper calls, under the names it
 * calls them by, and keeps in memory the configuration it is started with and every event it is
 * given (event id with its key/value map, or with null when the event has none).
 */
public class MobclickAgent {

    public static a config;
    public static final List<Map.Entry<String, Map>> EVENTS =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Map>>());

    /** Starts the agent with its configuration. */
    public static void a(a configuration) {
        config = configuration;
    }

    /** An event with key/value pairs. */
    public static void a(Context context, String eventId, Map map) {
        EVENTS.add(new AbstractMap.SimpleEntry<String, Map>(eventId, map));
    }

    /** An event with its id alone. */
    public static void a(Context context, String eventId) {
        EVENTS.add(new AbstractMap.SimpleEntry<String, Map>(eventId, null));
    }

    /** The configuration: app key and channel. */
    public static class a {
        public final String appKey;
        public final String channel;

        public a(Context context, String appKey, String channel) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }
}
