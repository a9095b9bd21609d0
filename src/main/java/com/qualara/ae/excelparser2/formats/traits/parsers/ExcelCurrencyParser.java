/*
 * Parses an Excel currency format. After the shared number parsing (decimal places, alignment,
 * positive and negative decorators), it extracts the currency symbol from the positive section. It
 * then serves prefix/suffix decorators with the "[$" and "]" markers removed. FormatParser creates
 * an instance per cell when the positive section contains one of the currency markers checked
 * here.
 */
package com.qualara.ae.excelparser2.formats.traits.parsers;

import com.qualara.ae.excelparser2.formats.CellContext;
import com.qualara.ae.excelparser2.formats.traits.ExcelCellFormat;
import com.qualara.ae.excelparser2.formats.traits.ExcelCurrencyFormat;
import com.qualara.ae.excelparser2.formats.traits.ExcelNumberDecorator;
import com.qualara.utilities.strings.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the Excel Currency Format
 * 
 * @see ExcelCurrencyFormat
 * 
 *
 */
public class ExcelCurrencyParser
  extends ExcelNumberParserSupport
  implements ExcelCurrencyFormat
{
  /**
   * Stays null when none of the three patterns matches the positive format.
   */
  private String currencySymbol = null;

  private static final Pattern CURRENCY_DOLLAR = Pattern.compile("\"\\$\"");
  private static final Pattern CURRENCY_LOCALE = Pattern
    .compile("\\[\\$([^-]+)-[0-9a-fA-F]+\\]");
  private static final Pattern CURRENCY_SYMBOL = Pattern
    .compile("\\[\\$[a-zA-Z]+\\]");

  /**
   * Locale id passed to ExcelLocale when the format uses a quoted dollar literal.
   */
  private static final String LOCALE_US = "0409";

  /**
   * Checks in order: a quoted "$" literal, then "[$symbol-hex digits]", then "[$letters]". The first
   * hit decides the symbol.
   */
  @Override
  public ExcelCellFormat parse(CellContext context)
  {
    // Must run first: it fills the format sections read below and builds the decorators this class
    // wraps.
    super.parse(context);

    String formatString = getPositiveFormat();
    Matcher matcher = CURRENCY_DOLLAR.matcher(formatString);
    if (matcher.find())
    {
      currencySymbol = ExcelLocale.getCurrencySymbol(LOCALE_US);
    }
    else
    {
      matcher = CURRENCY_LOCALE.matcher(formatString);
      if (matcher.find())
      {
        // Group 1 is the text between "[$" and "-", e.g. "€" from "[$€-407]".
        currencySymbol = matcher.group(1);
      }
      else
      {
        matcher = CURRENCY_SYMBOL.matcher(formatString);
        if (matcher.find())
        {
          // Example: "[$USD]" matches at 0..6, and substring(2, 5) gives "USD".
          int start = matcher.start();
          int end = matcher.end();
          // START + 2 means we also omit the [$ character
          // END - 1 means we don't take the ] character
          currencySymbol = formatString.substring(start + 2, end - 1);
        }
      }
    }

    return this;
  }

  @Override
  public Category getCategory()
  {
    return Category.CURRENCY;
  }

  @Override
  public String getCurrencySymbol()
  {
    return currencySymbol;
  }
  
  @Override
  public ExcelNumberDecorator getPositiveDecorator()
  {
    // Wraps the stored decorator afresh on every call; the wrapper strips the markers only when
    // the prefix or suffix is read.
    return getNumberDecorator(super.getPositiveDecorator());
  }
  
  @Override
  public ExcelNumberDecorator getNegativeDecorator()
  {
    return getNumberDecorator(super.getNegativeDecorator());
  }
  
  private ExcelNumberDecorator getNumberDecorator(final ExcelNumberDecorator original)
  {
    return new ExcelNumberDecorator()
    {
      @Override
      public String getPrefix()
      {
        return fixISO4217Value(original.getPrefix());
      }
      
      @Override
      public String getSuffux()
      {
        return fixISO4217Value(original.getSuffux());
      }
    };
  }
  
  private String fixISO4217Value(final String value)
  {
    if (!StringUtils.isEmpty(value))
    {
      // Removes every "[$" and every "]", e.g. "[$USD] " becomes "USD "; null and empty values
      // pass through unchanged.
      return value.replaceAll("\\[\\$", "")
        .replaceAll("\\]", "");
    }
    return value;
  }
}
