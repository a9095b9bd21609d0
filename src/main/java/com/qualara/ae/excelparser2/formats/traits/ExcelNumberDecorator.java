package com.qualara.ae.excelparser2.formats.traits;

/**
 * The text Excel shows before (prefix) and after (suffix) a formatted number.
 */
public interface ExcelNumberDecorator
{
  String getPrefix();

  String getSuffux();
}
