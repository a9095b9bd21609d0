package com.qualara.ae.excelparser2;

import com.qualara.ae.excelparser.i18n.Messages;
import com.qualara.ae.iodatadef.parser.AtomicDataParser;
import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.ae.iodatadef.parser.DataParserDefMessages;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.iodatadef.parser.ParserException;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.utilities.collections.FlatIterable;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.record.RecordFormatException;
import org.apache.poi.ss.usermodel.DataFormatter;

/**
 * Excel Parser controls ony aspect of the parsing process from connecting data model and record iterators together 
 * to setting up data formatters, data formats, and constructing the model
 * <p>
 * It is implemented as closeable such that temporary file can be deleted and current worksheet closed
 * It also implements Iterator which allows to iterator records maintaining state between calls. 
 * It is also able to provide compliant data model
 * Once record iterator reached the end it will automatically close itself which will result in deleting temp file 
 * and closing currently open worksheet if any
 * <p>
 * Note that data model construction reads only the header row and a data sample; the sampled rows are
 * returned again by the record iterator
 *  
 */

public class ExcelParser implements Parser, Closeable, Iterator<Record>, DataModelProvider, AtomicDataParser {
    
    private static final Logger        logger = LogManager.getLogger(ExcelParser.class);
    
    // Excel Data file represented by InputStream
    private File                       file = null;
    
    // parsed configuration
    private ExcelConfiguration         excelConfiguration = null;
    
    // Spreadsheet Processor 
    private SSProcessor                processor          = null;

    // a name representing excel parser
    public static final String         NAME = "excel";
    
    // hides record iteration including data sample
    private Iterator<SSRow>            recordIterator = null;    
    
    /**
     * After init this iterator has already given up the header row and the sampled rows.
     * recordIterator replays the sample before the rest.
     */
    private Iterator<SSRow>            originalIterator = null;    
    
    // sample data
    private ArrayList<SSRow>           dataSample = new ArrayList<SSRow>();
    
    // default sample size
    private static final int           SAMPLE_SIZE = 10;
    
    // datamodel created initially
    private DataModel                  dataModel = null;
    
    // DataFormatter providing common formatting of data across formatters
    private DataFormatter              dataFormatter = null;
    
    // indicates that records should be annotated with format information
    private boolean                    annotatedRecords = false;
    
    // number of records
    private Long recordsCount = null;

    /**
     * Returns iterator represented by this itself, which is a single interator
     */
    @Override
    public Iterator<Record> iterator() {
        // Returns this, so records can be walked only once. A second call continues from, or
        // after, the end of the first.
        return this;
    }
    
    /**
     * Gets data model representing supplied/generated parser data model.
     * @return data model
     */
    @Override
    public DataModel getDataModel() {
        return dataModel;
    }
    
    /**
     * Checks if iterator has more elements. If it does is returns true otherwise
     * it closes the parser freeing all resources
     * @return true if iterator has more elements
     */
    @Override
    public boolean hasNext() {
        // just to make sure that if close is called twice it should still return false and not NPE
        boolean hasNext = recordIterator != null ? recordIterator.hasNext() : false;
        // Reaching the end closes the parser and deletes the temporary file. Later calls keep
        // returning false, and getMetaData returns empty properties.
        if (!hasNext) {
            dispose();
        }
        return hasNext;
    }
    
    /**
     * Shared by all parsers; the shown builders keep no per-row state.
     */
    private static final RecordBuilder FLAT_RECORD_BUILDER = new FlatRecordBuilder();
    private static final RecordBuilder ANNOTATED_RECORD_BUILDER = new AnnotatedRecordBuilder();
      
    /**
     * This method returns record representing the next spreadsheet row, either flat or annotated
     * with format information
     * @return an instance of the record or null if the parser is closed
     */
    @Override
    public Record next() {
        // just to make sure that if close is called twice it should return null and not NPE
        return recordIterator != null ? createRecord(recordIterator.next()) : null;
    }

    private Record createRecord(SSRow row) {
        return annotatedRecords ? ANNOTATED_RECORD_BUILDER.createRecord(row) : FLAT_RECORD_BUILDER.createRecord(row);
    }    
   
    /**
     * Not supported. ExcelParser does not support this method
     * @throws UnsupportedOperationException anytime
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Closes excel processor, drops the record iterator and deletes the temporary file
     * 
     * @throws IOException if something went wrong closing the processor
     */  
    @Override
    public void close() throws IOException {
        // The processor is closed first because it was opened on the temporary file that is
        // deleted next.
        IOUtils.close(processor);
        processor = null;
        recordIterator = null;
        // A failed delete is logged, not thrown. The reference is cleared either way, so a second
        // close does nothing.
        if (file != null && file.exists()) {
            boolean deleted = file.delete();
            if (!deleted) {
                logger.error("Cannot delete a file " + file );
            }
            file = null;
        }
    }

    /**
     * Disposes current processor
     */
    private void dispose() {
        // Swallows everything so that cleanup from hasNext, the init failure path and finalize
        // never throws.
        try {
            close();
        }
        catch (Throwable t) {
            // there is nothing we can do about this
        }
    }

    /**
     * Inputs Excel file of specific format and initializes parser.
     * @param inputStream input stream of Excel data file
     * @param properties parameters of parser created through DataParseDef but buildable manually
     */
    @Override
    public void init(final InputStream inputStream, final Properties properties) {
        // Cleared only after every step succeeds. Any exception leaves it set, and the finally
        // block disposes, removing the temporary file.
        boolean failed = true;
        try {
            excelConfiguration = new ExcelConfiguration(properties);
            // The stream is copied into a temporary file with a random name because the processor
            // factory works on a File.
            file = File.createTempFile(UUID.randomUUID().toString(), ".excel");
            InputStream input = new BufferedInputStream(inputStream);
            OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
            IOUtils.copyStream(input, output, 8192, true);
            excelConfiguration = new ExcelConfiguration(properties).withFile(file);
            processor = SSProcessorFactory.getProcessor(file);
            processor.init(excelConfiguration);
            // Must exist before createDataModel, which hands this formatter to the model context.
            dataFormatter = new DataFormatter(true);
            annotatedRecords = excelConfiguration.isAnnotatedRecords();
            // Must run before the composite is built. It consumes the header and sample rows from
            // originalIterator and fills dataSample.
            createDataModel();
            List<Iterable<SSRow>> composite = new ArrayList<Iterable<SSRow>>();
            composite.add(dataSample);
            composite.add(new IterableAdapter(originalIterator));
            // Sample rows come first, then the remaining rows, so sampled rows are returned again
            // as records.
            FlatIterable<SSRow> iterable = new FlatIterable<SSRow>(composite, 0, -1);
            recordIterator = iterable.iterator();
            recordsCount = processor.getRecordsCount();
            failed = false;
        }
        catch (LocException e) {
            // a local exception, allow throw as is
            throw (e);
        }
        catch (RecordFormatException e) {
            // excel record format error
            throw new ParserException(new LocMsg(Messages.AEQAE0063E, new Object[] {}), e);
        }
        catch (Throwable t) {
            // we don't know what to do about it, log, translate, and throw
            logger.error("Cannot instantiate Excel Parser:", t);
            // The cause is only logged; the thrown exception carries just the localized message.
            throw new LocException(new LocMsg(DataParserDefMessages.UNEXPECTED_EXCEPTION, new Object[] {}));
        }
        finally {
            if (failed) {
                dispose();
            }
        }
    }
    
    private void createDataModel() {
        if (processor != null) {
            originalIterator = processor.iterator();
            // A field order takes precedence over a header row. In that case the first row is not
            // consumed and comes out as a record.
            boolean hasFieldOrder = excelConfiguration.getFieldOrder() != null;
            DataModelContext context = new DataModelContext();
            if (hasFieldOrder) {
                dataModel = new FieldOrderDataModelProvider(context.withFieldOrder(excelConfiguration.getFieldOrder())).getDataModel();
            }
            else if (excelConfiguration.isFirstRowHeader()) {
                if (originalIterator.hasNext()) {
                    SSRow headerRow = originalIterator.next();
                    // An empty header row is consumed but leaves dataModel null, so no sample is
                    // taken and no enhancement happens.
                    if (headerRow.size() > 0) {
                        dataModel = new FirstRowHeaderDataModelProvider(context.withHeaderRow(headerRow)).getDataModel();
                    }
                }
            }
            
            // Without a field order or a usable header there is no model. No rows are sampled, and
            // all rows come straight from originalIterator.
            if (dataModel != null) {
                int count = 0;
                // hasNext is tested before the counter, so at most 10 rows are taken and no 11th
                // row is consumed; count goes 0 to 9, then stops at 10.
                while (originalIterator.hasNext() && count++ < SAMPLE_SIZE) {
                    SSRow row = originalIterator.next();
                    dataSample.add(row);
                }
                context.withDataSample(dataSample).withFormatter(dataFormatter);
                dataModel = new DataModelEnhancer(dataModel, context).enhance();
            }
        }
    }
    
    /**
     * This method is not supported. For excel, no progress reading the file
     * @return 0.0 all the time
     */
    public float getProgress() {
        return 0;
    }    
    
    /**
     * Returns ExcelParser name as data representation format string
     * @return "excel"
     */
    public String getName() {
        return NAME;
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // A fallback cleanup; close can be called repeatedly.
        dispose();
    }    
    
    @Override
    public Properties getMetaData() {
        Properties p = new Properties();
        // Metadata is available only while the processor is open. Once iteration has ended, an
        // empty Properties object is returned.
        if (processor != null) {
            p.put("sheetNames", processor.getWorksheetNames());
            if (recordsCount != null) {
                p.put("recordsCount", recordsCount);
            }
        }
        return p;
    }
    
    public static void main(String[] args) throws Exception {
        ExcelParser p = new ExcelParser();
        Properties properties = new Properties();
        properties.put("hasHeader", true);
        properties.put("annotatedRecords", false);
       
        File original = new File("/home/jdoe/Downloads/EXCEL/254Col_65516row.xls");
        FileInputStream fis = new FileInputStream(original);
        p.init(fis, properties);
        DataModel dataModel = p.getDataModel();
        System.out.println("Data Model " + dataModel);
        
        Properties metadata = p.getMetaData();
        System.out.println("Metadata " + metadata);
        Iterator<Record> iter = p.iterator();
        int counter = 0;
        while (iter.hasNext()) {
            System.out.print("ROW " + counter++ + "==>");
            com.qualara.datarecord.Record row = iter.next();
            for (int i = 0; i < row.getNumFields(); i++) {
                DataVal dv = row.getField(i);
                System.out.print(dv.toString() + ",");                
            }
            System.out.println();
        }
        fis.close();
        p.close();
    }
}
