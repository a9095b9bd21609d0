package com.qualara.datamodel;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * What a field holds beside its type: its format and its valid values (written to XML), and the
 * labels, range, missing values, statistics and model field that are carried along as they are.
 */
public class BaseFieldContent {

    protected Object displayLabels;
    protected Object range;
    protected ValidValues values;
    protected Object missingValues;
    protected Object valueLabels;
    protected Object modelField;
    protected Object continuousStatistics;
    protected Object discreteStatistics;
    protected FieldFormat fieldFormat;

    public Object getDisplayLabels() {
        return displayLabels;
    }

    public Object getRange() {
        return range;
    }

    public ValidValues getValues() {
        return values;
    }

    public Object getMissingValues() {
        return missingValues;
    }

    public Object getValueLabels() {
        return valueLabels;
    }

    public Object getModelField() {
        return modelField;
    }

    public Object getContinuousStatistics() {
        return continuousStatistics;
    }

    public Object getDiscreteStatistics() {
        return discreteStatistics;
    }

    public FieldFormat getFieldFormat() {
        return fieldFormat;
    }

    void write(XMLStreamWriter w) throws XMLStreamException {
        if (values != null) {
            w.writeStartElement("Values");
            for (ValidValue v : values) {
                w.writeEmptyElement("Value");
                Xml.attr(w, "value", v.getValue());
            }
            w.writeEndElement();
        }
        if (fieldFormat != null) {
            fieldFormat.write(w);
        }
    }

    /** Reads one child element of a Field; false if it is not part of the content. */
    boolean readChild(XMLStreamReader r) throws XMLStreamException {
        if ("Values".equals(r.getLocalName())) {
            values = new ValidValues();
            while (Xml.nextChild(r)) {
                values.addValue(new ValidValue(Xml.attrs(r).get("value")));
                Xml.skip(r);
            }
            return true;
        }
        if ("FieldFormat".equals(r.getLocalName())) {
            fieldFormat = new FieldFormat();
            fieldFormat.read(r);
            return true;
        }
        return false;
    }
}
