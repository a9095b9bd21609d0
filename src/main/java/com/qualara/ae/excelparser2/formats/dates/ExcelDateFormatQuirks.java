/*
 * Recognises a fixed set of unusual Excel date and time format strings by whole-string regex match
 * and maps each to one of three standard SimpleDateFormat patterns (date, time or date-time).
 * getDateFormat checks a per-instance cache first, then tries the QUIRKS list in order and caches
 * the first hit. Strings that match nothing give null and are not cached, so they are scanned
 * again on every call. The returned objects are the instance's three shared fields, not copies.
 */
package com.qualara.ae.excelparser2.formats.dates;

import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.strings.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Maps Excel date/datetime/time format strings matching the following
 * patterns to default formats:
 * <p>
 * <pre>
 * [${LOCALE}]AM/PM\ hh:mm:ss;@
 * h"{STRING}"mm"{STRING}"ss"{STRING}";@
 * [DBNum{NUMBER}][$-{NUMBER}]m"{STRING}"d"{STRING}";@
 * [${LOCALE}]yy"-"m"-"d\ AM/PM\ h:mm;@
 * [${LOCALE}]d\ "{STRING}"\ mmmm\ "{STRING}"\ yyyy;@
 * [${LOCALE}]dd\ mmmm\ yyyy\ {STRING};@
 * [${LOCALE}]ge\[.]m\[.]d;@
 * </pre>
 *
 */
public class ExcelDateFormatQuirks
{

  /**
   * UNKNOWN has no quirk pattern, and getFormat rejects it.
   */
  enum Type
  {
    UNKNOWN, DATE, TIME, TIMESTAMP;
  }

  /**
   * Keyed by the exact format string; holds only successful matches.
   */
  private Map<String, SimpleDateFormat> cache = new HashMap<String, SimpleDateFormat>();
  
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
  private SimpleDateFormat timeFormat = new SimpleDateFormat("HH':'mm':'ss");
  private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  public SimpleDateFormat getDateFormat(String formatString)
  {
    SimpleDateFormat format = null;
    // Null or empty input skips both the cache and the patterns and returns null.
    if (!StringUtils.isEmpty(formatString))
    {
      // Let's see if we can find it in cache
      format = cache.get(formatString);
      if (format == null)
      {
        for (Tuple2<Pattern, Type> quirk : QUIRKS)
        {
          Pattern pattern = quirk._1();
          // matches() requires the whole string to fit, so extra text around a known shape is not
          // recognised; e.g. "[$-409]AM/PM\ hh:mm:ss;@" fits the first pattern and yields the
          // HH':'mm':'ss format.
          if (pattern.matcher(formatString).matches())
          {
            format = getFormat(quirk._2());
            cache.put(formatString, format);
            break;
          }
        }
      }

    }
    return format;
  }

  private SimpleDateFormat getFormat(Type type)
  {
    switch(type)
    {
      case DATE:
      {
        return dateFormat;
      }
      case TIME:
      {
        return timeFormat;
      }
      case TIMESTAMP:
      {
        return timestampFormat;
      }
      default:
      {
        // Reached only for UNKNOWN, which no registered quirk uses.
        throw new IllegalStateException(type.toString());
      }
    }
  }

  /**
   * Excel escapes literal text either with a " character or with a \
   * character; the patterns below match these escaped forms.
   */
  private static final List<Tuple2<Pattern, Type>> QUIRKS = new ArrayList<Tuple2<Pattern, Type>>();
  /**
   * Order matters, because getDateFormat stops at the first pattern that matches. A bracketed
   * "[$...]" group stands for a locale tag, and quoted or backslash-escaped parts stand for
   * literal text.
   */
  static
  {
    QUIRKS.add(new Tuple2<Pattern, Type>(Pattern
      .compile("\\[\\$([^]]+)\\]AM\\/PM\\\\ hh:mm:ss;@"), Type.TIME));
    QUIRKS.add(new Tuple2<Pattern, Type>(Pattern
      .compile("h\"([^\"]+)\"mm\"([^\"]+)\"ss\"([^\"]+)\";@"), Type.TIME));
    QUIRKS.add(new Tuple2<Pattern, Type>(Pattern
      .compile("\\[DBNum\\d+\\]\\[\\$-\\d+\\]m\"([^\"]+)\"d\"([^\"]+)\";@"),
      Type.DATE));
    QUIRKS.add(new Tuple2<Pattern, Type>(Pattern
      .compile("\\[\\$([^]]+)\\](yy|yyyy)\"-\"m\"-\"d\\\\ AM\\/PM\\\\ h:mm;@"),
      Type.TIMESTAMP));
    QUIRKS.add(new Tuple2<Pattern, Type>(Pattern
      .compile("\\[\\$([^]]+)\\]d\\\\ \"([^\"]+)\"\\\\ mmmm\\\\ \"([^\"]+)\"\\\\ yyyy;@"),
      Type.DATE));
    QUIRKS.add(new Tuple2<Pattern, Type>(Pattern
      .compile("\\[\\$([^]]+)\\]dd\\\\ mmmm\\\\ yyyy\\\\ ([^;]+);@"), Type.DATE));
    QUIRKS.add(new Tuple2<Pattern, Type>(Pattern
      .compile("\\[\\$([^]]+)\\]ge\\\\[.]m\\\\[.]d;@"), Type.DATE));
  }

}
