/*
 * Captures the generic Map<String, ?> type so Gson can parse a JSON object into a map.
 */
package com.cylenex.yandex;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

public final class MapTypeToken extends TypeToken<Map<String, ? extends Object>> {
    MapTypeToken() {
    }
}
