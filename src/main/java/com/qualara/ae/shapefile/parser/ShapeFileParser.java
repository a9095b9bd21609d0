/*
 * Decodes shapefile bytes into an in-memory record list and data model, all inside init, which
 * must run before the getters give anything. init splits the input by extension, readDbf yields
 * attribute fields and rows, and each main-file record is turned into WKT by shape and joined with
 * the dBASE row at its position. Geometry is always the last field.
 */
package com.qualara.ae.shapefile.parser;

import com.qualara.ae.esri.parser.WktBuilder;
import com.qualara.ae.iodatadef.parser.AtomicDataParser;
import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.ae.iodatadef.parser.EsriParser;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.iodatadef.parser.ParserException;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Role;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.DateVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a shapefile: a zip archive holding {@code x.shp}, {@code x.dbf} and, optionally, {@code x.shx}
 * and {@code x.prj}, or a bare {@code .shp} stream (geometry only). Each shape gives one record: the
 * attributes of its dBASE row (C as string, N/F as integer or real by their decimals, D as date, L as
 * string), then the field {@value #GEOMETRY} holding the shape as WKT (null for a null shape). Point,
 * multipoint, polyline and polygon shapes are read, with their Z and M variants (x and y only).
 * The property {@value #CHARSET} names the dBASE text encoding (default ISO-8859-1). The input is read
 * whole (never split).
 */
public class ShapeFileParser implements Parser, DataModelProvider, EsriParser, AtomicDataParser {

    public static final String GEOMETRY = "geometry";
    public static final String CHARSET = "charset";

    private DataModel dataModel;
    private final List<Record> records = new ArrayList<Record>();
    private final Properties metaData = new Properties();
    private boolean invalidWKT;

    public void init(InputStream in, Properties properties) {
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        try {
            // The input is held whole so it can be tried as a zip, then reused as a bare .shp.
            byte[] all = in.readAllBytes();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(all))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                    // Keyed by lowercased extension only, so a later entry with the same extension
                    // replaces an earlier one; names with no dot past the first character are
                    // skipped.
                    String name = e.getName().toLowerCase();
                    if (name.lastIndexOf('.') > 0)
                        files.put(name.substring(name.lastIndexOf('.') + 1), zip.readAllBytes());
                }
            }
            // Input yielding no usable entry, such as a bare .shp, is taken whole as the main
            // file.
            if (files.isEmpty())
                files.put("shp", all);
        } catch (IOException e) {
            throw new ParserException(e);
        }
        // Only the .shp is required; without a .dbf the model holds just the geometry field.
        if (files.get("shp") == null)
            throw new ParserException(new IOException("No .shp file in the input"));
        String charset = properties == null ? null : properties.getProperty(CHARSET);
        List<DataVal[]> rows = new ArrayList<DataVal[]>();
        dataModel = readDbf(files.get("dbf"), Charset.forName(charset == null ? "ISO-8859-1" : charset), rows);
        // Geometry goes last, at index attributes, which the record loop relies on.
        dataModel = dataModel.withFields(field(GEOMETRY, Storage.STRING));
        if (files.get("prj") != null)
            metaData.put("prj", new String(files.get("prj"), StandardCharsets.ISO_8859_1).trim());

        ByteBuffer shp = ByteBuffer.wrap(files.get("shp"));
        // The shape type is little-endian at byte 32, but the file length at byte 24 is big-endian
        // in 16-bit words, hence the doubling: 50 means 100 bytes, header only, so no records. The
        // clamp stops an overstated length.
        metaData.put("shapeType", Integer.valueOf(shp.order(ByteOrder.LITTLE_ENDIAN).getInt(32)));
        int end = Math.min(shp.capacity(), shp.order(ByteOrder.BIG_ENDIAN).getInt(24) * 2);
        int attributes = dataModel.getFields().getNumberOfFields() - 1;
        // Records follow the 100-byte header; each 8-byte record header gives its content length
        // in words at +4. n pairs each shape with the dBASE row at the same position.
        for (int pos = 100, n = 0; pos + 8 <= end; n++) {
            int length = shp.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4) * 2;
            // Slicing makes the offsets in shape start at zero; a length past the bytes makes wrap
            // throw.
            String wkt = shape(ByteBuffer.wrap(files.get("shp"), pos + 8, length).slice().order(ByteOrder.LITTLE_ENDIAN));
            pos += 8 + length;
            final DataVal[] vals = new DataVal[attributes + 1];
            for (int i = 0; i < attributes; i++)
                vals[i] = n < rows.size() && rows.get(n) != null ? rows.get(n)[i] : StringVal.makeNull();
            vals[attributes] = wkt == null ? StringVal.makeNull() : new StringVal(wkt);
            records.add(new Record() {
                public DataVal getField(int p) {
                    return vals[p];
                }

                public int getNumFields() {
                    return vals.length;
                }
            });
        }
        metaData.put("recordsCount", Long.valueOf(records.size()));
    }

    public Iterator<Record> iterator() {
        return records.iterator();
    }

    public Properties getMetaData() {
        return metaData;
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    /**
     * True when some non-null shape could not be written as WKT (an open ring, a path of one point or
     * an unknown shape type); its geometry value is then null.
     */
    public Boolean isInvalidWKT() {
        return invalidWKT;
    }

    private String shape(ByteBuffer b) {
        int type = b.getInt(0);
        // Type 0 is the null shape: null geometry without setting invalidWKT.
        if (type == 0)
            return null;
        String wkt = null;
        // The remainder folds Z and M variants onto base types, e.g. 13 and 23 to 3; type 31,
        // remainder 1, goes to the default case instead of being read as a point.
        switch (type == 31 ? 0 : type % 10) {
        case 1:
            // x and y are doubles at 4 and 12, after the type; any Z or M values are ignored.
            wkt = WktBuilder.point(new double[] { b.getDouble(4), b.getDouble(12) });
            break;
        case 8:
            // Bytes 4 to 35 hold the bounding box; the count is at 36, points from 40.
            wkt = WktBuilder.multiPoint(points(b, 40, 0, b.getInt(36)));
            break;
        case 3:
        case 5:
            // Part start indices begin at 44 with points right after: 2 parts put indices at 44
            // and 48 and points at 52; starts 0 and 5 with 9 points give points 0-4 and 5-8.
            int numParts = b.getInt(36), numPoints = b.getInt(40), first = 44 + 4 * numParts;
            List<List<double[]>> parts = new ArrayList<List<double[]>>();
            for (int i = 0; i < numParts; i++) {
                int from = b.getInt(44 + 4 * i), to = i + 1 < numParts ? b.getInt(48 + 4 * i) : numPoints;
                parts.add(points(b, first, from, to));
            }
            wkt = type % 10 == 3 ? WktBuilder.lines(parts) : WktBuilder.polygons(parts);
            break;
        default:
        }
        invalidWKT |= wkt == null;
        return wkt;
    }

    private static List<double[]> points(ByteBuffer b, int offset, int from, int to) {
        List<double[]> points = new ArrayList<double[]>();
        for (int i = from; i < to; i++)
            points.add(new double[] { b.getDouble(offset + 16 * i), b.getDouble(offset + 16 * i + 8) });
        return points;
    }

    /** The attribute fields of the dBASE table (none without one); its rows go to rows. */
    private static DataModel readDbf(byte[] dbf, Charset charset, List<DataVal[]> rows) {
        DataModel dm = new DataModel();
        if (dbf == null)
            return dm;
        ByteBuffer b = ByteBuffer.wrap(dbf).order(ByteOrder.LITTLE_ENDIAN);
        // Record count is a 32-bit int at 4; header and record lengths are unsigned 16-bit values
        // at 8 and 10.
        int count = b.getInt(4), headerLength = b.getShort(8) & 0xFFFF, recordLength = b.getShort(10) & 0xFFFF;
        List<Character> types = new ArrayList<Character>();
        List<int[]> sizes = new ArrayList<int[]>();
        // Field descriptors are 32 bytes each from byte 32, ending at 0x0D or the header end.
        for (int pos = 32; pos + 32 <= headerLength && dbf[pos] != 0x0D; pos += 32) {
            String name = new String(dbf, pos, 11, charset);
            name = name.indexOf(0) >= 0 ? name.substring(0, name.indexOf(0)) : name.trim();
            char type = (char) dbf[pos + 11];
            int length = dbf[pos + 16] & 0xFF, decimals = dbf[pos + 17] & 0xFF;
            types.add(type);
            sizes.add(new int[] { length, decimals });
            dm = dm.withFields(field(name, storage(type, decimals)));
        }
        // Stops at the stated count or at a record that would run past the bytes, so a truncated
        // file gives fewer rows.
        for (int r = 0, pos = headerLength; r < count && pos + recordLength <= dbf.length; r++, pos += recordLength) {
            // A leading '*' marks a deleted record; storing null keeps later rows aligned with
            // their shapes.
            if (dbf[pos] == '*') {
                rows.add(null);
                continue;
            }
            DataVal[] vals = new DataVal[types.size()];
            for (int f = 0, at = pos + 1; f < types.size(); at += sizes.get(f)[0], f++) {
                String text = new String(dbf, at, sizes.get(f)[0], charset).trim();
                vals[f] = value(text, storage(types.get(f), sizes.get(f)[1]));
            }
            rows.add(vals);
        }
        return dm;
    }

    private static Storage storage(char type, int decimals) {
        // N or F with 0 decimals is an integer, with 2 decimals a real; every other type, L and C
        // included, is a string.
        if (type == 'N' || type == 'F')
            return decimals == 0 ? Storage.INT : Storage.REAL;
        return type == 'D' ? Storage.DATE : Storage.STRING;
    }

    /** Blank or unreadable text (dBASE's "*****" for a missing number) gives a null value. */
    private static DataVal value(String text, Storage storage) {
        try {
            switch (storage) {
            case INT:
                // Text such as 12.5 in a zero-decimal field fails parseLong, giving a null
                // integer.
                return text.isEmpty() ? IntVal.makeNull() : new IntVal(Long.parseLong(text));
            case REAL:
                return text.isEmpty() ? RealVal.makeNull() : new RealVal(Double.parseDouble(text));
            case DATE:
                // YYYYMMDD text, stored as the epoch day count of LocalDate.
                return text.isEmpty() ? DateVal.makeNull() : new DateVal(LocalDate.parse(text, DateTimeFormatter.BASIC_ISO_DATE).toEpochDay());
            default:
                return new StringVal(text);
            }
        } catch (RuntimeException e) {
            return storage == Storage.INT ? IntVal.makeNull() : storage == Storage.REAL ? RealVal.makeNull() : DateVal.makeNull();
        }
    }

    private static Field field(String name, Storage storage) {
        // Strings are nominal, everything else continuous, and every field has the input role.
        return new Field.Builder().setName(name).setStorage(storage)
                .setMeasure(storage == Storage.STRING ? Measure.NOMINAL : Measure.CONTINUOUS).setRole(Role.INPUT).build();
    }
}
