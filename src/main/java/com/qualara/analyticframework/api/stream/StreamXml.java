/*
 * Converts parameter trees to and from XML by mutual recursion. writeParameter and writeValue
 * descend through nested parameters, structs and lists, and readParameter and readValue rebuild
 * them, using nextChild to advance the reader. Each read method expects the reader on its
 * element's start tag and leaves it on that element's end tag, so callers can keep stepping
 * through siblings with nextChild.
 */
package com.qualara.analyticframework.api.stream;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.IntParamValue;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;

/**
 * The XML form of parameters: {@code <Parameter name="n">value</Parameter>}, where a value is
 * {@code <String value=".."/>}, {@code <Bool value=".."/>}, {@code <Int value=".."/>},
 * {@code <Struct>parameters</Struct>}, {@code <List>values</List>} or a Parameter.
 */
final class StreamXml {

    private StreamXml() {
    }

    static void writeParameter(XMLStreamWriter w, Parameter p) throws XMLStreamException {
        w.writeStartElement("Parameter");
        w.writeAttribute("name", p.getName());
        if (p.getValue() != null) {
            writeValue(w, p.getValue());
        }
        w.writeEndElement();
    }

    private static void writeValue(XMLStreamWriter w, ParamValue v) throws XMLStreamException {
        // A Parameter used as a value is tested first and nests a complete Parameter element.
        if (v instanceof Parameter) {
            writeParameter(w, (Parameter) v);
        } else if (v instanceof StructParamValue) {
            w.writeStartElement("Struct");
            for (Parameter p : ((StructParamValue) v).getValue()) {
                writeParameter(w, p);
            }
            w.writeEndElement();
        } else if (v instanceof ListParamValue) {
            w.writeStartElement("List");
            for (ParamValue e : ((ListParamValue) v).getValue()) {
                writeValue(w, e);
            }
            w.writeEndElement();
        } else {
            // Any other value, including a type not named here, is written as a String element;
            // the value attribute is left out when the raw value is null.
            w.writeEmptyElement(v instanceof BoolParamValue ? "Bool" : v instanceof IntParamValue ? "Int" : "String");
            Object raw = v.getRawValue();
            if (raw != null) {
                w.writeAttribute("value", raw.toString());
            }
        }
    }

    /** Reads the Parameter element the reader stands on, up to its end. */
    static Parameter readParameter(XMLStreamReader r) throws XMLStreamException {
        String name = r.getAttributeValue(null, "name");
        ParamValue v = null;
        // Only the first child is the value; any further children are skipped so the reader still
        // ends on the Parameter's end tag. A Parameter with no child gets a null value.
        if (nextChild(r)) {
            v = readValue(r);
            while (nextChild(r)) {
                skip(r);
            }
        }
        return new Parameter(name, v);
    }

    private static ParamValue readValue(XMLStreamReader r) throws XMLStreamException {
        String el = r.getLocalName();
        if ("Parameter".equals(el)) {
            return readParameter(r);
        }
        if ("Struct".equals(el)) {
            List<Parameter> members = new ArrayList<Parameter>();
            while (nextChild(r)) {
                members.add(readParameter(r));
            }
            return new StructParamValue(members);
        }
        if ("List".equals(el)) {
            List<ParamValue> values = new ArrayList<ParamValue>();
            while (nextChild(r)) {
                values.add(readValue(r));
            }
            return new ListParamValue(values);
        }
        // The attribute is read before skip moves the reader off the start tag.
        String value = r.getAttributeValue(null, "value");
        skip(r);
        if ("Bool".equals(el)) {
            return new BoolParamValue(Boolean.parseBoolean(value));
        }
        if ("Int".equals(el)) {
            // Throws NumberFormatException, not XMLStreamException, when the value is missing or
            // is not a decimal int.
            return new IntParamValue(Integer.parseInt(value));
        }
        // Unknown element names also fall back to String, and a String element without a value
        // attribute gives a null string.
        return new StringParamValue(value);
    }

    /** Moves to the next child start element; false (on the parent's end) when there is none. */
    static boolean nextChild(XMLStreamReader r) throws XMLStreamException {
        while (r.hasNext()) {
            int e = r.next();
            if (e == XMLStreamConstants.START_ELEMENT) {
                return true;
            }
            if (e == XMLStreamConstants.END_ELEMENT) {
                // An end tag here belongs to the element the reader was inside, so the reader
                // stays on it.
                return false;
            }
        }
        return false;
    }

    /**
     * Consumes everything up to the current element's end tag by recursing into each child; on
     * <a><b/></a> at a, it enters b and returns on </a>.
     */
    static void skip(XMLStreamReader r) throws XMLStreamException {
        while (nextChild(r)) {
            skip(r);
        }
    }
}
