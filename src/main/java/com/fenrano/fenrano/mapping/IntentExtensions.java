/*
 * Copies an intent's extras into a map keyed by extra name, logging each value and its class at
 * error level through Timber.
 */
package com.fenrano.fenrano.mapping;

import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public final class IntentExtensions {
   /**
    * Copies every extra into an insertion-ordered map. An intent without extras gives an empty
    * map.
    */
   public static final Map<String, Object> extrasToMap(Intent intent){
      Map<String, Object> map = new LinkedHashMap<>();
      if(intent.getExtras() != null) {
         Set<String> keys = intent.getExtras().keySet();
         for (String key : keys) {
            // A null value is logged with class null and still goes into the map.
            Timber.e(intent.getExtras().get(key) + " -> "
                  + String.valueOf(intent.getExtras().get(key) != null ? intent.getExtras().get(key).getClass() : null));
            Object value = intent.getExtras().get(key);
            map.put(key, value);
         }
      }

      return map;
   }
}
