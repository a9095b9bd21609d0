/*
 * Writes small workbooks with Apache POI in both .xls and .xlsx form and reads them back through
 * ExcelParser, both directly and through IODataService, and also inside ASL read and write
 * executions on the analytic engine. workbook() fills a fixed Data sheet whose numeric cells carry
 * per-column formats, so the tests can check the field formats derived from them as well as the
 * values. Parser options go in as alternating key and value pairs, and failures are compared by
 * message id. The ASL tests boot fuller module sets, write CSV files into the temp folder and
 * compare them with the expected text.
 */
package com.qualara.ae.excelparser2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.qualara.ae.afcomponentloader.DataSourceReadTest;
import com.qualara.ae.client.local.LocalDataSourceApi;
import com.qualara.ae.client.local.LocalFileApi;
import com.qualara.ae.client.meta.DataSourceInfo;
import com.qualara.ae.client.meta.PathInfo;
import com.qualara.ae.excelparser.i18n.Messages;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.DataParserDefMessages;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.iodatadef.parser.ParserException;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.commands.StartAslExecution;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.DecoratedFormat;
import com.qualara.datamodel.DecoratedFormatType;
import com.qualara.datamodel.Field;
import com.qualara.datarecord.Record;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsgId;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelParserTest {

	@TempDir
	java.nio.file.Path tmp;

	/**
	 * Column names of the Data sheet. FORMATS gives each column's number format at the same index.
	 */
	private static final String[] HEADER = { "name", "count", "day", "time", "share", "price" };
	/**
	 * The first two columns are General, followed by date, time, percentage and currency.
	 */
	private static final String[] FORMATS = { "General", "General", "m/d/yy", "h:mm:ss", "0.00%",
			"\"$\"#,##0.00_);(\"$\"#,##0.00)" };

	/** Sheet "Data": header, two rows, a blank row, one more row; sheet "Empty": nothing. */
	private static byte[] workbook(Workbook wb) throws Exception {
		Sheet sheet = wb.createSheet("Data");
		wb.createSheet("Empty");
		// Dates are day serials and times are fractions of a day: 0.5729166666666666 * 24 = 13.75
		// hours, shown as 13:45:00, and 45366 shows as 03/15/2024.
		Object[][] rows = { HEADER, { "alpha", 42.0, 45366.0, 0.5729166666666666, 0.25, 1234.5 },
				{ "beta", 2.5, 45367.0, 0.25, 0.125, -3.0 }, null, { "gamma", 7.0, 45368.0, 0.5, 1.0, 2.0 } };
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			// A null entry stops the cell loop at once, leaving the row created but empty, which
			// the parser reads as a record of nulls.
			for (int c = 0; rows[r] != null && c < HEADER.length; c++) {
				Cell cell = row.createCell(c);
				if (rows[r][c] instanceof String) {
					cell.setCellValue((String) rows[r][c]);
				} else {
					// Each numeric cell gets a new style carrying its column's format. The header
					// row holds strings only, so it gets none.
					CellStyle style = wb.createCellStyle();
					style.setDataFormat(wb.createDataFormat().getFormat(FORMATS[c]));
					cell.setCellStyle(style);
					cell.setCellValue((Double) rows[r][c]);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	private static Parser parse(byte[] data, Object... options) {
		return parse(new ExcelParser(), data, options);
	}

	private static Parser parse(Parser parser, byte[] data, Object... options) {
		Properties props = new Properties();
		// Options are taken two at a time as key and value, so an odd count throws
		// ArrayIndexOutOfBoundsException. Values stay typed, as Boolean, Integer or List, because
		// Properties.put takes objects.
		for (int i = 0; i < options.length; i += 2) {
			props.put(options[i], options[i + 1]);
		}
		parser.init(new ByteArrayInputStream(data), props);
		return parser;
	}

	private static List<String> rows(Parser parser) {
		List<String> rows = new ArrayList<>();
		for (Record record : parser) {
			StringBuilder row = new StringBuilder();
			// Fields are joined with |, each by its string form.
			for (int i = 0; i < record.getNumFields(); i++) {
				row.append(i == 0 ? "" : "|").append(record.getField(i));
			}
			rows.add(row.toString());
		}
		return rows;
	}

	/**
	 * Requires a ParserException and compares its message id.
	 */
	private static void assertCode(LocMsgId expected, Runnable run) {
		assertEquals(expected, assertThrows(ParserException.class, run::run).getLocMsg().getMsgId());
	}

	@Test
	void parsesHeaderSheetOfXlsAndXlsxIntoModelAndRecords() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "iodata,excelparser");
		ServerMain server = ServerMain.start(settings);
		try {
			// The same checks run on an HSSF (.xls) and an XSSF (.xlsx) workbook.
			for (Workbook wb : new Workbook[] { new HSSFWorkbook(), new XSSFWorkbook() }) {
				byte[] data = workbook(wb);
				IODataService service = ServiceRegistrar.get().getService(IODataService.class);
				Parser parser = parse(service.createParser("excel"), data, "hasHeader", true);
				DataModel model = ((ExcelParser) parser).getDataModel();
				assertEquals(HEADER.length, model.getFields().getNumberOfFields());
				Field share = model.getFields().getField(4);
				Field price = model.getFields().getField(5);
				assertEquals("share", share.getName());
				// The date column has no base field content, while the percentage and currency
				// columns get decorated formats.
				assertNull(model.getFields().getField(2).getBaseFieldContent());
				DecoratedFormat percent = share.getBaseFieldContent().getFieldFormat().getDecoratedFormat();
				DecoratedFormat currency = price.getBaseFieldContent().getFieldFormat().getDecoratedFormat();
				assertEquals(DecoratedFormatType.PERCENTAGE, percent.getFormatType());
				// The format 0.00% gives a percentage with two decimal places.
				assertEquals(2, percent.getDecimalPlaces());
				assertEquals(DecoratedFormatType.CURRENCY, currency.getFormatType());
				// From "$"#,##0.00_);("$"#,##0.00), the positive prefix is $, the _) padding
				// becomes a space suffix, and negatives are wrapped in ($ and ).
				assertEquals(Arrays.asList("$", " ", "($", ")"), Arrays.asList(currency.getPrefix(),
						currency.getSuffix(), currency.getNegPrefix(), currency.getNegSuffix()));
				// The header is not counted but the blank row is, which gives four records.
				assertEquals(4L, parser.getMetaData().get("recordsCount"));
				assertEquals(Arrays.asList("Data", "Empty"), parser.getMetaData().get("sheetNames"));
				// Values keep their raw numbers (0.25, not 25%), while dates and times are printed
				// in fixed patterns.
				assertEquals(Arrays.asList("alpha|42|03/15/2024|13:45:00|0.25|1234.5",
						"beta|2.5|03/16/2024|6:00:00|0.125|-3", "null|null|null|null|null|null",
						"gamma|7|03/17/2024|12:00:00|1|2"), rows(parser));
			}
		} finally {
			server.stop();
		}
	}

	@Test
	void reportsMissingSheetEmptySheetAndNonExcelInput() throws Exception {
		byte[] data = workbook(new XSSFWorkbook());
		// A name not in the workbook, an empty name, and index 2 when there are only two sheets
		// are all refused.
		assertCode(DataParserDefMessages.INVALID_WORKSHEET_NAME, () -> parse(data, "worksheet", "Nope"));
		assertCode(DataParserDefMessages.INVALID_WORKSHEET_NAME, () -> parse(data, "worksheet", ""));
		assertCode(DataParserDefMessages.INVALID_WORKSHEET_INDEX, () -> parse(data, "worksheet", 2));
		// CSV bytes are not a workbook.
		assertCode(Messages.AEQAE0063E, () -> parse("a,b\n1,2\n".getBytes()));
		// A sheet with no rows gives no data model and no records, even when a header is asked
		// for.
		Parser empty = parse(data, "worksheet", "Empty", "hasHeader", true);
		assertNull(((ExcelParser) empty).getDataModel());
		assertEquals(0L, empty.getMetaData().get("recordsCount"));
		assertFalse(empty.iterator().hasNext());
	}

	@Test
	void selectsRangeRecordsAndFieldOrder() throws Exception {
		byte[] data = workbook(new HSSFWorkbook());
		// The range's first row is the header, and stopOnBlankRow ends at the blank fourth row, so
		// only alpha and beta come out of the nine rows asked for.
		assertEquals(Arrays.asList("alpha|42", "beta|2.5"),
				rows(parse(data, "hasHeader", true, "explicitRange", "A1:B9", "stopOnBlankRow", true)));
		// Absolute references are accepted and the field names come from fieldOrder. Over rows 2
		// to 5, startRecord and maxRecordsCount leave beta and the blank row.
		Parser ordered = parse(data, "hasHeader", true, "fieldOrder", Arrays.asList("n", "c"),
				"explicitRange", "$A$2:$B$5", "startRecord", 1, "maxRecordsCount", 2);
		assertEquals("c", ((ExcelParser) ordered).getDataModel().getFields().getField(1).getName());
		assertEquals(Arrays.asList("beta|2.5", "null|null"), rows(ordered));
		// Row 4 is blank, so the header cells are empty and the fields are named by their column
		// letters, here C. Gamma's row is the only record.
		Parser blankHeader = parse(data, "hasHeader", true, "explicitRange", "B4:C5");
		assertEquals("C", ((ExcelParser) blankHeader).getDataModel().getFields().getField(1).getName());
		assertEquals(Arrays.asList("7|03/17/2024"), rows(blankHeader));
		// A hyphen in place of a colon is not a valid range.
		assertCode(DataParserDefMessages.INVALID_RANGE, () -> parse(data, "explicitRange", "A1-B2"));
		// annotatedRecords prints each field as a JSON object with its value, and whitespace is
		// stripped before comparing. Without hasHeader, the single range row A5:B5 is a record.
		assertEquals("{\"value\":\"gamma\"}{\"value\":\"7\"}",
				rows(parse(data, "annotatedRecords", true, "explicitRange", "A5:B5")).get(0).replaceAll("\\s", ""));
	}

	@Test
	void aslReadsASheetWithTypedOptionsAndRefusesAnUnknownWorksheet() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,afcomponentloader,pathservice,localfilesystem,notification,"
				+ "fshistorystore,defaultenvselector,orchestrator,aslfunctionsprovider,iodata,excelparser,asbfparser,"
				+ "binreadwriteinjector,asbfwriter,csvwriter");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("temp").toString());
		ServerMain server = ServerMain.start(settings);
		try {
			java.nio.file.Files.write(tmp.resolve("people.xlsx"), workbook(new XSSFWorkbook()));
			AnalyticEngine engine = ServiceRegistrar.get().getService(AnalyticEngine.class);
			User user = new User(new Consumer("c1"), "u1").withPermissions(Permissions.of(PermissionsDef.EXECUTE));
			// The read and write halves are shared: options added between them go into the read's
			// JSON, so hasHeader arrives as a JSON boolean.
			String read = "read({\"location\": \"" + tmp.resolve("people.xlsx") + "\", \"parser\": \"excel\", \"hasHeader\": true";
			String write = "}) -> write({\"location\": \"" + tmp.resolve("people.csv") + "\", \"hasHeader\": true})";
			// maxRecordsCount 2 keeps alpha and beta, and the writer adds the header line.
			engine.execute(user, asl(read + ", \"maxRecordsCount\": 2" + write), new ExecutionMonitorBase());
			// Carriage returns are dropped so that the comparison does not depend on line endings.
			assertEquals("name,count,day,time,share,price\nalpha,42,03/15/2024,13:45:00,0.25,1234.5\nbeta,2.5,03/16/2024,6:00:00,0.125,-3\n",
					new String(java.nio.file.Files.readAllBytes(tmp.resolve("people.csv"))).replace("\r", ""));
			LocException e = assertThrows(LocException.class,
					() -> engine.execute(user, asl(read + ", \"worksheet\": \"Nope\"" + write), new ExecutionMonitorBase()));
			// The unknown worksheet surfaces from the engine with the parser's own message id.
			assertEquals(DataParserDefMessages.INVALID_WORKSHEET_NAME, e.getLocMsg().getMsgId());
		} finally {
			server.stop();
		}
	}

	@Test
	void aslWritesAHeaderlessSheetAndReadsAnExcelDataSourceWithItsStoredOptions() throws Exception {
		// DataSourceReadTest.start boots its module set plus excelparser, with its folders under
		// tmp.
		ServerMain server = DataSourceReadTest.start(tmp, ",excelparser");
		try {
			Workbook wb = new XSSFWorkbook();
			Sheet stock = wb.createSheet("Stock");
			// No styles are set on this sheet, so 20.0 is written to the CSV as 20.
			Object[][] rows = { { "X1", 10.5, "red" }, { "X2", 20.0, "blue" } };
			for (int r = 0; r < rows.length; r++) {
				Row row = stock.createRow(r);
				for (int c = 0; c < 3; c++) {
					Cell cell = row.createCell(c);
					if (rows[r][c] instanceof String) {
						cell.setCellValue((String) rows[r][c]);
					} else {
						cell.setCellValue((Double) rows[r][c]);
					}
				}
			}
			// workbook() adds its Data and Empty sheets after Stock, so the file also has the Data
			// sheet that the data source reads later.
			byte[] data = workbook(wb);
			User bob = new User(new Consumer("c1"), "bob").withPermissions(Permissions.of(PermissionsDef.DEFAULT_USER_PERMISSIONS));
			AnalyticEngine engine = ServiceRegistrar.get().getService(AnalyticEngine.class);
			java.nio.file.Files.write(tmp.resolve("people.xlsx"), data);
			engine.execute(bob, asl("read({\"location\": \"" + tmp.resolve("people.xlsx") + "\", \"parser\": \"excel\", \"hasHeader\": false, "
					+ "\"worksheet\": \"Stock\"}) -> write({\"location\": \"" + tmp.resolve("stock.csv") + "\"})"), new ExecutionMonitorBase());
			// Without a header the rows are written as they are, with no header line.
			assertEquals("X1,10.5,red\nX2,20,blue\n", java.nio.file.Files.readString(tmp.resolve("stock.csv")));
			ServiceRegistrar.get().getService(ProjectFileManipulator.class).createProject(bob, "p");
			new LocalFileApi(bob, Locale.ENGLISH).createFile(new Path("p/people.xlsx"), new ByteArrayInputStream(data), true);
			DataSourceInfo ds = new DataSourceInfo("xl");
			// The data source stores the parser options, the header and the Data worksheet, along
			// with its file.
			ds.setDataSourceFiles(Collections.singletonList(new PathInfo("p/people.xlsx").withInputSpecification(
					"{\"parser\": {\"name\": \"excel\", \"config\": {\"hasHeader\": true, \"worksheet\": \"Data\"}}}")));
			new LocalDataSourceApi(bob, Locale.ENGLISH).createDataSource(ds);
			// The read names only the data source and a record limit, so the stored options supply
			// the header and the worksheet, and the CSV holds the header and alpha.
			engine.execute(bob, asl("read({\"dataSource\": \"xl\", \"maxRecordsCount\": 1}) -> write({\"location\": \""
					+ tmp.resolve("people.csv") + "\", \"hasHeader\": true})"), new ExecutionMonitorBase());
			assertEquals("name,count,day,time,share,price\nalpha,42,03/15/2024,13:45:00,0.25,1234.5\n",
					java.nio.file.Files.readString(tmp.resolve("people.csv")));
		} finally {
			server.stop();
		}
	}

	/**
	 * Builds a synchronous execution in the test folder with the English locale, so engine.execute
	 * returns after the run and throws errors to the caller.
	 */
	private StartAslExecution asl(String program) {
		return new StartAslExecution.Builder().setAsl(program).setContextPath(new Path(tmp.toString()))
				.setLocale(Locale.ENGLISH).setAsync(false).build();
	}
}
