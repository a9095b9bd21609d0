/*
 * Shared number-format parsing. After the base class splits the format into sections, this class
 * counts the decimal places in the positive section. It then derives prefix and suffix decorators
 * by rendering the cell itself. To do that it sets the cell's value to 1 and then -1, formats it
 * with the context's DataFormatter, and afterwards puts the original value back. parse therefore
 * expects a numeric cell, which FormatParser only dispatches.
 */
package com.qualara.ae.excelparser.formats.traits.parsers;

import com.qualara.ae.excelparser.formats.CellContext;
import com.qualara.ae.excelparser.formats.traits.ExcelCellFormat;
import com.qualara.ae.excelparser.formats.traits.ExcelNumberDecorator;
import com.qualara.ae.excelparser.formats.traits.ExcelNumberFormat;
import com.qualara.utilities.strings.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;

abstract class ExcelNumberParserSupport extends ExcelParserSupport implements ExcelNumberFormat {

  private int decimalPlaces = 0;
  /**
   * Matches a whole section that contains a '.', capturing the run of '#', '0' or '?' after it,
   * e.g. "#,##0.00" captures "00".
   */
  private static final Pattern DECIMAL_PLACES = Pattern.compile("(?:(?>\\P{M}\\p{M}*)*)\\.([#0\\?]*)(?:(?>\\P{M}\\p{M}*)*)");
  /**
   * A digit run, or two digit runs joined by any single character, so "1.00" and "1,000" are each
   * one match.
   */
  private static final Pattern NUMBER = Pattern.compile("(\\d+(?:.?)\\d+|\\d+)");
  private static final String EMPTY = "";
  private ExcelNumberDecorator positiveDecorator = null;
  private ExcelNumberDecorator negativeDecorator = null;

  @Override
  public ExcelCellFormat parse(CellContext cellContext) {
    // Must run first so the section strings are available below.
    super.parse(cellContext);

    // Parsing the number of decimal places
    final String positiveFormat = getPositiveFormat();
    if (!StringUtils.isEmpty(positiveFormat)) {
      Matcher decimalPlacesMatcher = DECIMAL_PLACES.matcher(positiveFormat);
      if (decimalPlacesMatcher.matches()) {
        // Without a '.' the match fails and decimalPlaces stays 0.
        this.decimalPlaces = decimalPlacesMatcher.group(1).length();
      }
    }

    // Parsing the decorator
    Cell cell = cellContext.getCell();
    double oldNumericValue = cell.getNumericCellValue();
    cell.setCellValue(1d);
    this.positiveDecorator = createDecorator(cellContext, getPositiveFormat());
    cell.setCellValue(-1d);
    this.negativeDecorator = createDecorator(cellContext, getNegativeFormat());
    // Restores the value so that reading the format leaves the cell as it was.
    cell.setCellValue(oldNumericValue);

    return this;
  }

  /**
   * The number spans from the start of the first digit match to the end of the last, and
   * everything around it is decoration. For example, "$1.00" gives prefix "$" and an empty suffix,
   * and "(1.00)" gives "(" and ")". Text with no digits gives two empty strings.
   */
  private ExcelNumberDecorator createDecorator(CellContext cellContext, String positiveFormat) {
    String value = cellContext.getDataFormatter().formatCellValue(cellContext.getCell());
    Matcher matcher = NUMBER.matcher(value);
    int start = -1;
    int end = -1;
    if(matcher.find()) {
      start = matcher.start();
      end = matcher.end();
    }
    // Each further match pushes the end outward, so in "1,000.00" the trailing "00" is included.
    while(matcher.find()) {
      end = matcher.end();
    }
    String prefix = EMPTY;
    String suffix = EMPTY;
    if(start != -1 && end != -1) {
      prefix = value.substring(0, start);
      suffix = value.substring(end, value.length());
    }
    final String _prefix = prefix;
    final String _suffix = suffix;
    return new ExcelNumberDecorator() {
      @Override
      public String getSuffux() {
        return _suffix;
      }

      @Override
      public String getPrefix() {
        return _prefix;
      }
    };
  }

  @Override
  public int getDecimalPlaces() {
    return decimalPlaces;
  }

  @Override
  public ExcelNumberDecorator getPositiveDecorator() {
    return this.positiveDecorator;
  }

  @Override
  public ExcelNumberDecorator getNegativeDecorator() {
    return this.negativeDecorator;
  }

}
