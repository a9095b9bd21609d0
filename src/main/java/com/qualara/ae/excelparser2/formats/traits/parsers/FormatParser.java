/*
 * Picks a specific format parser for a cell. It takes the first section of the cell style's format
 * string and tests it against registered (cell type, pattern) pairs. On the first pair whose type
 * equals the cell's and whose pattern is found, it instantiates the registered parser class by
 * name and returns that parser's result. The singleton keeps no per-cell state, since each match
 * gets a fresh parser. Null comes back when the context, cell, style or format string is missing,
 * or when nothing matches.
 */
package com.qualara.ae.excelparser2.formats.traits.parsers;

import com.qualara.ae.excelparser2.SSCell;
import com.qualara.ae.excelparser2.formats.CellContext;
import com.qualara.ae.excelparser2.formats.traits.ExcelCellFormat;
import com.qualara.utilities.classloading.ClassLoadingUtils;
import com.qualara.utilities.functional.Tuple2;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the cell style's format string to identify more specific formatting
 * 
 *
 */
public final class FormatParser
  implements ExcelFormatParser
{
  private static final FormatParser instance = new FormatParser();

  private FormatParser()
  {
    // intentionally empty
  }

  /**
   * Gets the singleton instance of the format parser
   * 
   * @return The format parser
   */
  public static ExcelFormatParser getInstance()
  {
    return instance;
  }

  /**
   * Register pattern to parser
   */
  private static final Map<Tuple2<SSCell.Type, Pattern>, Class<? extends ExcelFormatParser>> PARSERS = new HashMap<Tuple2<SSCell.Type, Pattern>, Class<? extends ExcelFormatParser>>();
  /**
   * PARSERS is a HashMap, so the order in which entries are tried is not guaranteed, and a section
   * matching both patterns may go to either parser. The percent pattern accepts a '%' that is not
   * next to another '%'.
   */
  static
  {
    PARSERS.put(new Tuple2<SSCell.Type, Pattern>(SSCell.Type.NUMERIC, Pattern
      .compile("(?<!%)%(?!%)")), ExcelPercentParser.class);
    PARSERS.put(new Tuple2<SSCell.Type, Pattern>(SSCell.Type.NUMERIC, Pattern
      .compile("(\\[\\$([^-]+)-[0-9a-fA-F]+\\]|\"\\$\"|\\[\\$[a-zA-Z]+\\])")),
      ExcelCurrencyParser.class);
  }

  /**
   * The separator between the sections of an Excel format string
   */
  private static final String SEPARATOR = ";";

  @Override
  public ExcelCellFormat parse(CellContext context)
  {
    if (context != null)
    {
      SSCell cell = context.getCell();
      if (cell != null && cell.getCellStyle() != null)
      {
        String formatString = cell.getCellStyle().getFormatString();
        if (formatString != null)
        {
          for (Map.Entry<Tuple2<SSCell.Type, Pattern>, Class<? extends ExcelFormatParser>> i : PARSERS
            .entrySet())
          {
            // The -1 limit keeps empty sections, and split always yields at least one element, so
            // formats[0] exists.
            String[] formats = formatString.split(SEPARATOR, -1);
            String positiveFormat = formats[0];
            Matcher matcher = i.getKey()._2().matcher(positiveFormat);
            SSCell.Type cellType = cell.getCellType();
            // Only NUMERIC cells can match; find() looks for the pattern anywhere in the positive
            // section.
            if (i.getKey()._1().equals(cellType) && matcher.find())
            {
              ExcelFormatParser parser = ClassLoadingUtils.makeInstance(
                ExcelFormatParser.class, i.getValue().getName());
              return parser.parse(context);
            }
          }
        }
      }
    }
    return null;
  }
}
