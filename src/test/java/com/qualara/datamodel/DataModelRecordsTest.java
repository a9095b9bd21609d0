/*
 * Checks the data model and record layers. A model of seven fields, one per storage type plus a
 * string list field, is written to XML and parsed back. A hand-written model string and an invalid
 * storage value are then parsed. Next, one record of matching values goes through the binary
 * record form, and model XML is tested under a Turkish default locale. Value ordering and null
 * typing are spot-checked last. The two helpers at the top are shared by all three tests.
 */
package com.qualara.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.DateVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.OpaqueVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.RecordBinary;
import com.qualara.datarecord.RecordException;
import com.qualara.datarecord.StringVal;
import com.qualara.datarecord.TimeVal;
import com.qualara.datarecord.TimestampVal;

class DataModelRecordsTest {

    /**
     * Builds a continuous input field; callers vary only its name and storage.
     */
    private static Field field(String name, Storage storage) {
        return new Field.Builder().setName(name).setStorage(storage).setMeasure(Measure.CONTINUOUS).setRole(Role.INPUT).build();
    }

    /**
     * The record returns the given values by position in argument order; a position past the end
     * throws ArrayIndexOutOfBoundsException from the array access.
     */
    private static Record record(final DataVal... vals) {
        return new Record() {
            public DataVal getField(int pos) {
                return vals[pos];
            }

            public int getNumFields() {
                return vals.length;
            }
        };
    }

    @Test
    void modelOfEachStorageCarriesRecordValuesByNameAndIndexThroughXmlAndBinaryForms() throws Exception {
        // The instance initialiser assigns the inherited members directly, because this field
        // needs a list structure, depth 1 and valid values, none of which the helper above sets.
        final Field list = new Field() {
            {
                name = "tags";
                storage = Storage.STRING;
                structure = Structure.LIST;
                depth = 1;
                baseFieldContent = new BaseFieldContent() {
                    {
                        values = new ValidValues().addValue(new ValidValue("a")).addValue(new ValidValue("b"));
                    }
                };
            }
        };
        // The seven fields, in order, are i, r, s, d, t, ts and tags. The order matters later,
        // because the record's values follow it and are found through getFieldPos.
        DataModel dm = new DataModel().withFields(field("i", Storage.INT), field("r", Storage.REAL), field("s", Storage.STRING),
                field("d", Storage.DATE), field("t", Storage.TIME), field("ts", Storage.TIMESTAMP), list);
        DataModel back = new DataModel().fromXMLString(dm.toXmlString());
        Fields fs = back.getFields();
        assertEquals(7, fs.getNumberOfFields());
        // Field order must survive the round trip, so names and storages are compared position by
        // position.
        for (int i = 0; i < 7; i++) {
            assertEquals(dm.getFields().getField(i).getName(), fs.getField(i).getName());
            assertEquals(dm.getFields().getField(i).getStorage(), fs.getField(i).getStorage());
        }
        // r was built without a structure, and the test expects it to read back as PRIMITIVE.
        assertEquals(Structure.PRIMITIVE, fs.getField("r").getStructure());
        assertEquals(Structure.LIST, fs.getField("tags").getStructure());
        assertEquals(1, fs.getField("tags").getDepth());
        // Concatenating the valid values checks both content and order: the result must be "ab",
        // not "ba".
        StringBuilder values = new StringBuilder();
        for (ValidValue v : fs.getField("tags").getBaseFieldContent().getValues()) {
            values.append(v.getValue());
        }
        assertEquals("ab", values.toString());
        // An unknown name is expected to give null rather than throw.
        assertNull(fs.getField("missing"));
        // the form other parts send (e.g. the REST text-analytics helper)
        Field text = new DataModel().fromXMLString("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DataModel><Fields count=\"1\">"
                + "<Field measure=\"nominal\" name=\"text\" role=\"input\" storage=\"string\"></Field></Fields></DataModel>")
                .getFields().getField("text");
        // Lowercase attribute values such as "nominal" and "string" must map to their enum
        // constants.
        assertEquals(Measure.NOMINAL, text.getMeasure());
        assertEquals(Storage.STRING, text.getStorage());
        // An unknown storage name must fail with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new DataModel().fromXMLString("<DataModel><Fields><Field storage=\"x\"/></Fields></DataModel>"));

        // There is one value per field in model order, including a null real and a list holding a
        // null string, so the binary form must carry nulls at both levels. The DateVal takes a
        // fractional value, 1.5.
        Record rec = record(new IntVal(7), RealVal.makeNull(), new StringVal("x"), new DateVal(1.5), new TimeVal(2),
                new TimestampVal(3), new ListVal(Arrays.<DataVal>asList(new StringVal("a"), StringVal.makeNull())));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        RecordBinary.write(rec, new DataOutputStream(bytes));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Record read = RecordBinary.read(in);
        // Each value must compare equal after the round trip, which relies on DataVal equality.
        for (int i = 0; i < rec.getNumFields(); i++) {
            assertEquals(rec.getField(i), read.getField(i));
        }
        // getFieldPos maps a model name to a record index: d gives 3, r gives 1 and s gives 2.
        assertEquals(DataVal.DataType.DATE, read.getField(fs.getFieldPos("d")).getDataType());
        assertTrue(read.getField(fs.getFieldPos("r")).isNull());
        assertEquals("x", ((StringVal) read.getField(fs.getFieldPos("s"))).getVal());
        // The stream holds only one record, so a second read at end of input must raise
        // RecordException.
        try {
            RecordBinary.read(in);
            throw new AssertionError("end of input not reported");
        } catch (RecordException expected) {
        }
    }

    @Test
    void modelXmlIsWrittenAndReadBackUnderATurkishDefaultLocale() {
        // The default locale applies to the whole JVM, so it is saved here and restored in finally
        // to keep later tests unaffected.
        java.util.Locale saved = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
        try {
            String xml = new DataModel().withFields(field("s", Storage.STRING)).toXmlString();
            assertTrue(xml.contains("role=\"input\""), xml);
            assertEquals(Role.INPUT, new DataModel().fromXMLString(xml).getFields().getField("s").getRole());
            // On parsing, "list" uppercased under Turkish rules becomes "LİST" with a dotted
            // capital, which would not match the LIST constant.
            assertEquals(Structure.LIST, new DataModel().fromXMLString("<DataModel><Fields count=\"1\">"
                    + "<Field name=\"l\" storage=\"int\" structure=\"list\" depth=\"1\"/></Fields></DataModel>").getFields().getField("l").getStructure());
        } finally {
            java.util.Locale.setDefault(saved);
        }
    }

    @Test
    void valuesOrderNullsFirstNumbersByValueAndOpaqueNullsHaveTheirOwnType() {
        // A null value sorts before any value, even a negative one.
        assertTrue(IntVal.makeNull().compareTo(new IntVal(-5)) < 0);
        // Int and real values compare by number across types: 2 < 2.5 and 3.0 > 2.
        assertTrue(new IntVal(2).compareTo(new RealVal(2.5)) < 0);
        assertTrue(new RealVal(3).compareTo(new IntVal(2)) > 0);
        assertTrue(new StringVal("a").compareTo(new StringVal("b")) < 0);
        // A null opaque value reports NULL_OPAQUE, a null type of its own.
        assertEquals(DataVal.DataType.NULL_OPAQUE, OpaqueVal.makeNull().getDataType());
        // toString renders the wrapped bytes as text, here "{}".
        assertEquals("{}", new OpaqueVal(ByteBuffer.wrap("{}".getBytes())).toString());
    }
}
