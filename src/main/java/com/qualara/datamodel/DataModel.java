package com.qualara.datamodel;

import com.qualara.utilities.format.FormatReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * The description of the records of a data set: its fields in order and the named formats. It is
 * stored and passed on as XML: {@code <DataModel><FieldFormats .../><Fields count="n"><Field
 * name=".." storage=".." measure=".." role=".."/>...</Fields></DataModel>}. Field groups, data
 * summaries and record counts are carried along in memory only.
 */
public class DataModel implements FormatReader<String> {

    protected Fields fields = new Fields();
    protected FieldFormats fieldFormats;
    protected Object fieldGroups;
    protected Object dataSummaries;
    protected Object recordCounts;

    public Fields getFields() {
        return fields;
    }

    public FieldFormats getFieldFormats() {
        return fieldFormats;
    }

    public Object getFieldGroups() {
        return fieldGroups;
    }

    public Object getDataSummaries() {
        return dataSummaries;
    }

    public Object getRecordCounts() {
        return recordCounts;
    }

    /** A copy of this model with the given fields appended; this model is unchanged. */
    public DataModel withFields(Field... more) {
        DataModel dm = new DataModel();
        dm.fieldFormats = fieldFormats;
        dm.fieldGroups = fieldGroups;
        dm.dataSummaries = dataSummaries;
        dm.recordCounts = recordCounts;
        if (fields != null) {
            for (Field f : fields) {
                dm.fields.addField(f);
            }
        }
        for (Field f : more) {
            dm.fields.addField(f);
        }
        return dm;
    }

    public void write(XMLStreamWriter w) throws XMLStreamException {
        w.writeStartElement("DataModel");
        if (fieldFormats != null) {
            fieldFormats.write(w);
        }
        w.writeStartElement("Fields");
        Fields fs = fields == null ? new Fields() : fields;
        w.writeAttribute("count", String.valueOf(fs.getNumberOfFields()));
        for (Field f : fs) {
            f.write(w);
        }
        w.writeEndElement();
        w.writeEndElement();
    }

    /**
     * Reads a DataModel element (the reader stands on it or before it) into this model; a value
     * that is not valid (e.g. an unknown storage) is reported as an XMLStreamException.
     */
    public void read(XMLStreamReader r) throws XMLStreamException {
        try {
            readModel(r);
        } catch (IllegalArgumentException e) {
            throw new XMLStreamException(e.getMessage(), r.getLocation(), e);
        }
    }

    private void readModel(XMLStreamReader r) throws XMLStreamException {
        while (r.getEventType() != XMLStreamConstants.START_ELEMENT) {
            r.next();
        }
        fields = new Fields();
        fieldFormats = null;
        while (Xml.nextChild(r)) {
            if ("Fields".equals(r.getLocalName())) {
                while (Xml.nextChild(r)) {
                    if ("Field".equals(r.getLocalName())) {
                        fields.addField(Field.read(r));
                    } else {
                        Xml.skip(r);
                    }
                }
            } else if ("FieldFormats".equals(r.getLocalName())) {
                fieldFormats = new FieldFormats();
                fieldFormats.read(r);
            } else {
                Xml.skip(r);
            }
        }
    }

    public String toXmlString() {
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            w.writeStartDocument("UTF-8", "1.0");
            write(w);
            w.writeEndDocument();
            w.close();
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    /** As {@link #fromXMLString(String)}. */
    @Override
    public void read(String xml) {
        fromXMLString(xml);
    }

    /** Replaces the content of this model by the model of the XML text; returns this model. */
    public DataModel fromXMLString(String xml) {
        try {
            XMLInputFactory f = XMLInputFactory.newInstance();
            f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader r = f.createXMLStreamReader(new StringReader(xml));
            read(r);
            r.close();
        } catch (XMLStreamException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return this;
    }

    /** The XML text of this model as UTF-8 bytes. */
    public InputStream asBinary() {
        return new ByteArrayInputStream(toXmlString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return toXmlString();
    }
}
