/*
 * Percent variant of the number parser: parsing, decimal places and decorators are all inherited,
 * and this class adds only the category and the fixed "%" sign.
 */
package com.qualara.ae.excelparser.formats.traits.parsers;

import com.qualara.ae.excelparser.formats.traits.ExcelCellFormat;
import com.qualara.ae.excelparser.formats.traits.ExcelPercentFormat;

public class ExcelPercentParser extends ExcelNumberParserSupport implements ExcelPercentFormat {

  private static final String PERCENT = "%";

  @Override
  public ExcelCellFormat.Category getCategory() {
    return ExcelCellFormat.Category.PERCENT;
  }

  @Override
  public String getPercentSign() {
    return PERCENT;
  }

}
