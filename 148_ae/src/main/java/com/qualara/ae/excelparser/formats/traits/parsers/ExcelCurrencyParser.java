/*
 * Parses a currency format in two stages: the shared number parsing runs first, then the first
 * format section is searched for a currency symbol. The three patterns are tried in a fixed order.
 * The decorators handed to callers have Excel's bracketed currency markers stripped each time they
 * are read.
 */
package com.qualara.ae.excelparser.formats.traits.parsers;

import com.qualara.ae.excelparser.formats.CellContext;
import com.qualara.ae.excelparser.formats.traits.ExcelCellFormat;
import com.qualara.ae.excelparser.formats.traits.ExcelCurrencyFormat;
import com.qualara.ae.excelparser.formats.traits.ExcelNumberDecorator;
import com.qualara.utilities.strings.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExcelCurrencyParser extends ExcelNumberParserSupport implements ExcelCurrencyFormat {

  /**
   * Stays null when none of the three patterns matches.
   */
  private String currencySymbol = null;

  private static final Pattern CURRENCY_DOLLAR = Pattern.compile("\"\\$\"");
  private static final Pattern CURRENCY_LOCALE = Pattern.compile("\\[\\$([^-]+)-[0-9a-fA-F]+\\]");
  private static final Pattern CURRENCY_SYMBOL = Pattern.compile("\\[\\$[a-zA-Z]+\\]");
  private static final String LOCALE_US = "0409";

  @Override
  public ExcelCellFormat parse(CellContext cellContext) {
    super.parse(cellContext);
    String positive = getPositiveFormat();
    Matcher matcher = CURRENCY_DOLLAR.matcher(positive);
    if (matcher.find()) {
      // A quoted "$" is resolved through the US locale code rather than taken literally.
      this.currencySymbol = ExcelLocale.getCurrencySymbol(LOCALE_US);
    } else {
      matcher = CURRENCY_LOCALE.matcher(positive);
      if (matcher.find()) {
        // Group 1 is the text between "[$" and the locale dash, e.g. "€" from "[$€-407]".
        this.currencySymbol = matcher.group(1);
      } else {
        matcher = CURRENCY_SYMBOL.matcher(positive);
        if (matcher.find()) {
          int startIndex = matcher.start();
          int endIndex = matcher.end();
          // Skips the two characters "[$" and the closing "]", so "[$USD]" gives "USD".
          this.currencySymbol = positive.substring(startIndex + 2, endIndex - 1);
        }
      }
    }
    return this;
  }

  @Override
  public Category getCategory() {
    return Category.CURRENCY;
  }

  @Override
  public String getCurrencySymbol() {
    return currencySymbol;
  }

  @Override
  public ExcelNumberDecorator getPositiveDecorator() {
    return getNumberDecorator(super.getPositiveDecorator());
  }

  @Override
  public ExcelNumberDecorator getNegativeDecorator() {
    return getNumberDecorator(super.getNegativeDecorator());
  }

  /**
   * The wrapper reads the underlying decorator on every call rather than copying its values.
   */
  private ExcelNumberDecorator getNumberDecorator(final ExcelNumberDecorator original) {
    return new ExcelNumberDecorator() {
      @Override
      public String getPrefix() {
        return fixISO4217Value(original.getPrefix());
      }

      @Override
      public String getSuffux() {
        return fixISO4217Value(original.getSuffux());
      }
    };
  }

  private String fixISO4217Value(String value) {
    if (!StringUtils.isEmpty(value)) {
      // Removes every "[$" and every "]", so "[$USD] " becomes "USD "; null and empty values are
      // returned unchanged.
      return value.replaceAll("\\[\\$", "").replaceAll("\\]", "");
    }
    return value;
  }

}
