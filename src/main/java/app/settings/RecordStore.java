/*
 * Reads best scores from the records preferences file, one int per key built from a RecordKey's
 * size and flags. Mastermind.evaluate also uses keyFor when writing, so reads and writes share the
 * same key text.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import util.MathUtil;

public final class RecordStore
{
  public final SharedPreferences prefs;
  
  public RecordStore(AppCompatActivity activity)
  {
    this.prefs = activity.getSharedPreferences("recordsMastermind", Context.MODE_PRIVATE);
  }
  
  public static String keyFor(RecordKey key)
  {
    // Size picks a prefix from C4 to C9. MI or MC for initiationMode, CLR or CLNR for
    // repeatedColors, and CEX or CNEX for allowExtra are then added in that order; score is not
    // part of the key.
    String str;
    int i = key.size;
    if (i == 4) {
      str = "C4";
    } else if (i == 5) {
      str = "C5";
    } else if (i == 6) {
      str = "C6";
    } else if (i == 7) {
      str = "C7";
    } else if (i == 8) {
      str = "C8";
    } else if (i == 9) {
      str = "C9";
    } else {
      // Sizes outside 4 to 9 have no key.
      return null;
    }
    if (key.initiationMode) {
      str = str.concat("MI");
    } else {
      str = str.concat("MC");
    }
    StringBuilder builder = MathUtil.newBuilder(str);
    if (key.repeatedColors) {
      builder.append("CLR");
    } else {
      builder.append("CLNR");
    }
    builder = MathUtil.newBuilder(builder.toString());
    if (key.allowExtra) {
      builder.append("CEX");
    } else {
      builder.append("CNEX");
    }
    return builder.toString();
  }
  
  public final synchronized int bestFor(RecordKey key)
  {
    int i;
    try
    {
      // -1 means no record is stored under this key.
      i = this.prefs.getInt(keyFor(key), -1);
    }
    catch (Exception e)
    {
      // A failed read, such as a non-int value stored under the key, removes that entry, so later
      // reads return -1.
      SharedPreferences.Editor editor = this.prefs.edit();
      if (editor != null) {
        try
        {
          editor.remove(keyFor(key));
          i = -1;
          editor.apply();
        }
        catch (Exception e1)
        {
          i = -1;
        }
      } else {
        i = -1;
      }
    }
    return i;
  }
}
