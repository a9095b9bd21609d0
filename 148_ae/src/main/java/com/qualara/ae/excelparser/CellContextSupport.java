/*
 * Holds the per-cell context that the format parser and format naming read: the current cell, its
 * index and an optional DataFormatter. reset lets one instance move from cell to cell and clears
 * the parsed flag, so the next getExcelCellFormat call parses the new cell. Each getFormatName
 * overload ignores its format argument and asks the matching FormatName kind for the next name for
 * the stored index.
 */
package com.qualara.ae.excelparser;

import com.qualara.ae.excelparser.formats.CellContext;
import com.qualara.ae.excelparser.formats.traits.ExcelCellFormat;
import com.qualara.ae.excelparser.formats.traits.parsers.FormatParser;
import com.qualara.datamodel.DateFormat;
import com.qualara.datamodel.DecoratedFormat;
import com.qualara.datamodel.NumberFormat;
import com.qualara.datamodel.StringFormat;
import com.qualara.datamodel.TimeFormat;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;

class CellContextSupport implements CellContext {
	private int index = 0;
	private Cell cell = null;
	private ExcelCellFormat excelCellFormat = null;
	private boolean formatParsed = false;
	private DataFormatter dataFormatter = null;

	CellContextSupport(final Cell cell, final int index) {
		this.cell = cell;
		this.index = index;
	}

	/**
	 * Leaves the old excelCellFormat in place, but dropping formatParsed makes it unreachable
	 * until it is reparsed. The DataFormatter is kept across resets.
	 */
	CellContext reset(final Cell cell, final int index) {
		this.cell = cell;
		this.formatParsed = false;
		this.index = index;
		return this;
	}

	@Override
	public Cell getCell() {
		return cell;
	}

	@Override
	public String getFormatName(final DecoratedFormat decoratedFormat) {
		return FormatName.DECORATED.nextName(index);
	}

	@Override
	public String getFormatName(final NumberFormat numberFormat) {
		return FormatName.NUMBER.nextName(index);
	}

	@Override
	public String getFormatName(final DateFormat dateFormat) {
		return FormatName.DATE.nextName(index);
	}

	@Override
	public String getFormatName(final TimeFormat timeFormat) {
		return FormatName.TIME.nextName(index);
	}

	@Override
	public String getFormatName(final StringFormat stringFormat) {
		return FormatName.STRING.nextName(index);
	}

	// Parsed lazily, once per cell.
	@Override
	public ExcelCellFormat getExcelCellFormat() {
		// The flag, not the value, marks the parse as done, so a null result is also cached and
		// not parsed again for this cell.
		if (!formatParsed) {
			excelCellFormat = FormatParser.getInstance().parse(this);
			formatParsed = true;
		}
		return excelCellFormat;
	}

	@Override
	public DataFormatter getDataFormatter() {
		return dataFormatter;
	}

	/**
	 * Returns this so it can be chained after the constructor or reset. Until it is called,
	 * getDataFormatter returns null.
	 */
	CellContext withDataFormatter(final DataFormatter dataFormatter) {
		this.dataFormatter = dataFormatter;
		return this;
	}
}
