package com.cylenex.yandex;

import java.util.Map;

import app.core.TypeTokenBase;

/**
 * Carries the Map<String, ?> type that fetchUserInfo passes to Gson with the JSON body. A subclass
 * keeps the generic type available at runtime.
 */
public final class MapTypeToken extends TypeTokenBase<Map<String, ? extends Object>> {
    MapTypeToken() {
    }
}
