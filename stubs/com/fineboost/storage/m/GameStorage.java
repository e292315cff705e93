// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): a game archive (string values and the time it was last saved).
package com.fineboost.storage.m;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class GameStorage {
    private final JSONObject data;
    private long time;
    private boolean changed;

    public GameStorage() {
        this(new JSONObject(), 0);
    }

    private GameStorage(JSONObject data, long time) {
        this.data = data;
        this.time = time;
    }

    public String getStringValue(String key) {
        return data.has(key) ? data.optString(key) : null;
    }

    public String getStringValue(String key, String defaultValue) {
        String value = getStringValue(key);
        return value == null ? defaultValue : value;
    }

    public void putArchive(String key, String value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        changed = true;
    }

    // Milliseconds of the last save; 0 for an archive never saved.
    public long getTime() {
        return time;
    }

    public void resetStorageState2Chanded() {
        changed = true;
    }

    // The saved form {"time":ms,"data":{...}}; a changed or never-saved archive takes the current time.
    public String commit() {
        if (changed || time == 0) {
            time = System.currentTimeMillis();
            changed = false;
        }
        try {
            return new JSONObject().put("time", time).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static GameStorage fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            return new GameStorage(o.getJSONObject("data"), o.getLong("time"));
        } catch (JSONException e) {
            return null;
        }
    }

    // Same keys and values; a missing archive counts as empty.
    public boolean sameData(GameStorage other) {
        JSONObject o = other == null ? new JSONObject() : other.data;
        if (o.length() != data.length()) {
            return false;
        }
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!data.optString(key).equals(o.optString(key, null))) {
                return false;
            }
        }
        return true;
    }
}
