/*
 * Fetches key-value settings from Umeng's remote config parameters, falling back to a stored
 * preferences entry, and parses the brace-delimited text into a map. getInt and getString then
 * pull typed values out of such a map and fall back to a default for anything missing or unusable.
 * An instance holds five groups of public mutable fields, each created along with the instance so
 * none starts null.
 */
package ads.core;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class GameConfig {
   public ConfigStrings strings = new ConfigStrings();
   public Window window = new Window();
   public Limits limits = new Limits();
   public Retry retry = new Retry();
   public Counters counters = new Counters();

   /**
    * Any failure keeps the default. A missing key gives null, which parseInt rejects; non-numeric
    * text such as "5x" fails to parse; and a non-String value fails the cast. Parsing "{n=5}" and
    * reading key n gives 5.
    */
   public static int getInt(HashMap map, String key, int defaultValue) {
      try {
         defaultValue = Integer.parseInt((String)map.get(key));
      } catch (Exception e) {
         // missing or malformed value: keep the default
      }

      return defaultValue;
   }

   /**
    * Any String present for the key, even an empty one, replaces the default; a non-String value
    * fails the cast and keeps the default.
    */
   public static String getString(HashMap map, String key, String defaultValue) {
      try {
         String value = (String)map.get(key);
         if(value != null) {
            defaultValue = value;
         }
      } catch (Exception e) {
         // keep the default
      }

      return defaultValue;
   }

   /**
    * An empty or null remote value falls back to the text stored under the same key in the private
    * preferences file; a missing local entry reads as an empty string and yields an empty map.
    */
   public static HashMap<String, String> loadConfig(Context context, String key) {
      String params = UMGameAgent.getConfigParams(context, key);
      HashMap<String, String> result;
      if(TextUtils.isEmpty(params)) {
         result = parseConfig(context.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE).getString(key, ""));
      } else {
         result = parseConfig(params);
      }

      return result;
   }

   // Parses entries of the form "{key=value}{key=value}..."
   private static HashMap parseConfig(String text) {
      HashMap map = new HashMap();
      // Only the first '=' splits an entry, so "{k=a=b}" maps k to "a=b". Keys and values are
      // trimmed, entries with no '=' or starting with '=' are skipped, a later duplicate key
      // overwrites an earlier one, and text outside braces is ignored.
      if(text != null && !"".equals(text.trim())) {
         String rest = text.trim();
         // For "{a=1}{b = 2}", the first pass stores a as "1" and leaves "{b = 2}"; the second
         // pass stores b as "2"; then no '{' remains and the loop stops.
         while(true) {
            int open = rest.indexOf('{');
            if(open < 0) {
               break;
            }

            // The search for '}' starts at the front of the remaining text, and a '}' at its very
            // start ends parsing.
            int close = rest.indexOf('}');
            if(close <= 0) {
               break;
            }

            String entry = rest.substring(open + 1, close);
            if(entry != null && entry.indexOf("=") > 0) {
               int separator = entry.indexOf("=");
               map.put(entry.substring(0, separator).trim(), entry.substring(separator + 1).trim());
            }

            rest = rest.substring(close + 1);
         }
      }

      return map;
   }

   public static class ConfigStrings {
      public String appKey = "";
      public String channel = "";
      public String version = "";
      public String userId = "";
      public String gameId = "";
      public String sdk = "";
      public String model = "";
      public String region = "";
   }

   public static class Counters {
      public int requests;
      public long requestTime;
      public int loads;
      public int failures;
      public int opens;
      public int closes;
      public int timeouts;
      public int retries;
      public int errors;
      public int impressions;
      public long impressionTime;
      public int clicks;
      public long clickTime;
      public int shows;
   }

   public static class Limits {
      public int minWidth;
      public int maxWidth;
      public int minHeight;
      public int maxHeight;
   }

   public static class Retry {
      public int maxRetries;
      public int retryCount;
      public int delayMs;
   }

   public static class Window {
      public int startX;
      public int startY;
      public int endX;
      public int endY;
   }
}
