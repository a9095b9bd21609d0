package com.qualara.ae.excelparser2.formats.traits.parsers;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Excel locale ids (LCID, hexadecimal as in "[$-409]") of the common currency locales.
 */
final class ExcelLocale
{
  private static final Map<String, Locale> LOCALES = new HashMap<String, Locale>();
  static
  {
    LOCALES.put("0409", Locale.US);
    LOCALES.put("0809", Locale.UK);
    LOCALES.put("0407", Locale.GERMANY);
    LOCALES.put("040C", Locale.FRANCE);
    LOCALES.put("0410", Locale.ITALY);
    LOCALES.put("0411", Locale.JAPAN);
    LOCALES.put("0804", Locale.CHINA);
    LOCALES.put("1009", Locale.CANADA);
  }

  private ExcelLocale()
  {
  }

  /**
   * @return the currency symbol of the locale, e.g. "$" for "0409"; null for an unknown id
   */
  static String getCurrencySymbol(String lcid)
  {
    Locale locale = lcid == null ? null : LOCALES.get(lcid.toUpperCase(Locale.ROOT));
    return locale == null ? null : Currency.getInstance(locale).getSymbol(locale);
  }
}
