/*
 * Singleton entry point that picks a parser for a cell from the cell's type and the first section
 * of its format code, then returns that parser's result. On a match, ClassLoadingUtils supplies a
 * parser instance by class name, and that instance parses the same context. Null is returned when
 * the context or cell is null or when no entry matches.
 */
package com.qualara.ae.excelparser.formats.traits.parsers;

import com.qualara.ae.excelparser.formats.CellContext;
import com.qualara.ae.excelparser.formats.traits.ExcelCellFormat;
import com.qualara.utilities.classloading.ClassLoadingUtils;
import com.qualara.utilities.functional.Tuple2;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;

public final class FormatParser implements ExcelFormatParser {

  private static final FormatParser instance = new FormatParser(); /*NOSONAR */
  private static final Map<Tuple2<Integer, Pattern>, Class<? extends ExcelFormatParser>> PARSERS = new HashMap<>();
  private static final String SEPARATOR = ";";
  static {
    // Matches a lone '%' not next to another '%', e.g. "0.00%" but not "%%"; the currency pattern
    // joins the three forms ExcelCurrencyParser looks for.
    PARSERS.put(new Tuple2(Cell.CELL_TYPE_NUMERIC, Pattern.compile("(?<!%)%(?!%)")), ExcelPercentParser.class);
    PARSERS.put(new Tuple2(Cell.CELL_TYPE_NUMERIC, Pattern.compile("(\\[\\$([^-]+)-[0-9a-fA-F]+\\]|\"\\$\"|\\[\\$[a-zA-Z]+\\])")), ExcelCurrencyParser.class);
  }

  private FormatParser() {}

  public static ExcelFormatParser getInstance() {
    return instance;
  }

  @Override
  public ExcelCellFormat parse(CellContext cellContext) {

    if (cellContext != null) {
      Cell cell = cellContext.getCell();
      if (cell != null) {
        String code = cell.getCellStyle().getDataFormatString();
        // HashMap iteration order is unspecified, and it decides which entry is tried first.
        for (Map.Entry<Tuple2<Integer, Pattern>, Class<? extends ExcelFormatParser>> entry : PARSERS.entrySet()) {
          // Limit -1 keeps trailing empty sections; only parts[0] is used.
          String[] parts = code.split(SEPARATOR, -1);
          String positive = parts[0];
          Matcher matcher = entry.getKey()._2().matcher(positive);
          int cellType = cell.getCellType();
          if (entry.getKey()._1().equals(cellType) && matcher.find()) {
            ExcelFormatParser excelFormatParser = (ExcelFormatParser) ClassLoadingUtils.makeInstance(ExcelFormatParser.class, entry.getValue().getName());
            return excelFormatParser.parse(cellContext);
          }
        }
      }
    }

    return null;
  }

}
