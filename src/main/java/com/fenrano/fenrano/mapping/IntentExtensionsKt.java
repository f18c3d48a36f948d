package com.fenrano.fenrano.mapping;

import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class IntentExtensionsKt {
   /**
    * Copies every extra into an insertion-ordered map. An intent without extras gives an empty
    * map.
    */
   public static final Map<String, Object> extrasToMap(Intent $receiver){
      Map<String, Object> map = new LinkedHashMap<>();
      if($receiver.getExtras() != null) {
         Set<String> keys = $receiver.getExtras().keySet();
         for (String key : keys) {
            timber.log.Timber.e($receiver.getExtras().get(key) + " -> "
                  + String.valueOf($receiver.getExtras().get(key) != null ? $receiver.getExtras().get(key).getClass() : null));
            Object value = $receiver.getExtras().get(key);
            map.put(key, value);
         }
      }

      return map;
   }
}
