/*
 * Describes a stream of components as a graph and converts that graph to and from XML. The
 * components, data edges and container edges come from the constructors or the Builder.
 * toXmlString writes them with StAX, and fromXMLString reads the same layout back, handing
 * parameters to StreamXml in both directions. The application's input channels, mapped by
 * component id, stay with the object and never pass through XML, so fromXMLString leaves them as
 * they were. getMultiDataPassIds asks a ComponentProvider which nodes need their input more than
 * once.
 */
package com.qualara.analyticframework.api.stream;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.componentapi.componenttype.MultiDataPass;
import com.qualara.utilities.functional.Tuple2;

/**
 * A graph of components to execute: the components, the record flow and the container flow
 * between them, and the record and container channels the application feeds to components (by
 * component id). The XML form ({@link #toXmlString()}) holds the graph, not the application's
 * channels.
 */
public class ExecutionStream {

    /**
     * Optional; written as the root's name attribute only when not null.
     */
    protected String name;
    protected Components components = new Components();
    protected DataConnections dataConnections = new DataConnections();
    protected ContainerConnections containerConnections = new ContainerConnections();
    /**
     * Record inputs from the application by component id, held as builders of Traversables rather
     * than as channels; null unless set through the Builder or copied from another stream.
     */
    protected IdMapping<TraversableBuilder<RecordChannel>> applicationInputData;
    protected IdMapping<ContainerChannel> applicationInputContainers;

    public ExecutionStream() {
    }

    /**
     * Shares the other stream's components, connections and input mappings instead of copying
     * them; Builder.build relies on this to hand out its current fields.
     */
    public ExecutionStream(ExecutionStream other) {
        this.name = other.name;
        this.components = other.components;
        this.dataConnections = other.dataConnections;
        this.containerConnections = other.containerConnections;
        this.applicationInputData = other.applicationInputData;
        this.applicationInputContainers = other.applicationInputContainers;
    }

    /**
     * Leaves the name and both application input mappings null.
     */
    public ExecutionStream(Components components, DataConnections dataConnections, ContainerConnections containerConnections) {
        this(null, components, dataConnections, containerConnections);
    }

    public ExecutionStream(String name, Components components, DataConnections dataConnections,
            ContainerConnections containerConnections) {
        this.name = name;
        this.components = components;
        this.dataConnections = dataConnections;
        this.containerConnections = containerConnections;
    }

    public String getName() {
        return name;
    }

    public Components getComponents() {
        return components;
    }

    public DataConnections getDataConnections() {
        return dataConnections;
    }

    public ContainerConnections getContainerConnections() {
        return containerConnections;
    }

    public IdMapping<TraversableBuilder<RecordChannel>> getApplicationInputData() {
        return applicationInputData;
    }

    public IdMapping<ContainerChannel> getApplicationInputContainers() {
        return applicationInputContainers;
    }

    /**
     * The ids of the components of this stream that read their input more than once (the
     * provider's component is a {@link MultiDataPass}); none without a provider.
     */
    public Set<String> getMultiDataPassIds(ComponentProvider provider) {
        Set<String> ids = new LinkedHashSet<String>();
        // An empty set, not null, comes back when the provider or the components are missing.
        // Example: with nodes a and b, where only the provider's component for b implements
        // MultiDataPass, the result is {b}.
        if (provider != null && components != null) {
            for (StreamComponent c : components) {
                if (provider.getComponent(c.getModuleId(), c.getComponentId()) instanceof MultiDataPass) {
                    ids.add(c.getId());
                }
            }
        }
        return ids;
    }

    public String toXmlString() {
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            // Layout: a root ExecutionStream element with an optional name, then Components
            // holding one Component per node with its Parameter children, then DataConnections and
            // ContainerConnections holding Connection elements with from and to. The three section
            // elements are written even when empty or null.
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("ExecutionStream");
            if (name != null) {
                w.writeAttribute("name", name);
            }
            w.writeStartElement("Components");
            if (components != null) {
                for (StreamComponent c : components) {
                    w.writeStartElement("Component");
                    attr(w, "id", c.getId());
                    attr(w, "moduleId", c.getModuleId());
                    attr(w, "componentId", c.getComponentId());
                    if (c.getParameters() != null) {
                        for (Parameter p : c.getParameters()) {
                            StreamXml.writeParameter(w, p);
                        }
                    }
                    w.writeEndElement();
                }
            }
            w.writeEndElement();
            writeEdges(w, "DataConnections", dataConnections == null ? null : dataConnections.getConnections());
            writeEdges(w, "ContainerConnections", containerConnections == null ? null : containerConnections.getConnections());
            w.writeEndElement();
            w.writeEndDocument();
            w.close();
        } catch (XMLStreamException e) {
            // Rethrows the checked StAX error as an unchecked one; toString calls this method, so
            // it can throw as well.
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    /**
     * Null attributes are left out, and readComponent reads a missing attribute back as null, so a
     * node without an id, module or component id keeps that null through a round trip.
     */
    private static void attr(XMLStreamWriter w, String name, String value) throws XMLStreamException {
        if (value != null) {
            w.writeAttribute(name, value);
        }
    }

    private static void writeEdges(XMLStreamWriter w, String element, List<Tuple2<String, String>> edges) throws XMLStreamException {
        w.writeStartElement(element);
        if (edges != null) {
            for (Tuple2<String, String> e : edges) {
                w.writeEmptyElement("Connection");
                w.writeAttribute("from", e._1());
                w.writeAttribute("to", e._2());
            }
        }
        w.writeEndElement();
    }

    /** Replaces the graph of this stream by the one of the XML text. */
    public void fromXMLString(String xml) {
        try {
            XMLInputFactory f = XMLInputFactory.newInstance();
            // DTD support is turned off for the parsed text.
            f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader r = f.createXMLStreamReader(new StringReader(xml));
            // Advances past the prolog to the root element, whose name attribute becomes the
            // stream name; the root's element name itself is not checked.
            while (r.getEventType() != XMLStreamConstants.START_ELEMENT) {
                r.next();
            }
            name = r.getAttributeValue(null, "name");
            List<StreamComponent> comps = new ArrayList<StreamComponent>();
            DataConnections data = new DataConnections();
            ContainerConnections conts = new ContainerConnections();
            // The outer loop walks the sections under the root and the inner loop walks their
            // children. Each loop ends when nextChild reaches the enclosing end tag, which leaves
            // the reader in place for the next outer step.
            while (StreamXml.nextChild(r)) {
                String el = r.getLocalName();
                while (StreamXml.nextChild(r)) {
                    if ("Components".equals(el)) {
                        comps.add(readComponent(r));
                    } else {
                        String from = r.getAttributeValue(null, "from");
                        String to = r.getAttributeValue(null, "to");
                        if ("DataConnections".equals(el)) {
                            data = data.connect(from, to);
                        } else {
                            conts = conts.connect(from, to);
                        }
                        // Moves past the end of the Connection element, so the next call in the
                        // inner loop finds the following sibling.
                        StreamXml.skip(r);
                    }
                }
            }
            // The three graph fields are replaced together only after the whole text has been
            // read; applicationInputData and applicationInputContainers are not touched.
            components = new Components(comps);
            dataConnections = data;
            containerConnections = conts;
            r.close();
        } catch (XMLStreamException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Reads the attributes first, while the reader still stands on the Component start tag; the
     * child loop then consumes every Parameter up to the Component's end tag.
     */
    private static StreamComponent readComponent(XMLStreamReader r) throws XMLStreamException {
        StreamComponent.Builder b = new StreamComponent.Builder()
                .setId(r.getAttributeValue(null, "id"))
                .setModuleId(r.getAttributeValue(null, "moduleId"))
                .setComponentId(r.getAttributeValue(null, "componentId"));
        List<Parameter> params = new ArrayList<Parameter>();
        while (StreamXml.nextChild(r)) {
            params.add(StreamXml.readParameter(r));
        }
        // A component with no parameters gets an empty Parameters object, not null.
        return b.setParameters(new Parameters(params)).build();
    }

    @Override
    public String toString() {
        // Builds the full XML text on every call and can throw IllegalStateException, as
        // toXmlString does.
        return toXmlString();
    }

    public static class Builder {

        /**
         * Collects the settings; each build copies the current fields into a new stream, so later
         * setter calls do not change streams already built.
         */
        private final ExecutionStream s = new ExecutionStream();

        public Builder setName(String name) {
            s.name = name;
            return this;
        }

        public Builder setComponents(Components components) {
            s.components = components;
            return this;
        }

        public Builder setDataConnections(DataConnections dataConnections) {
            s.dataConnections = dataConnections;
            return this;
        }

        public Builder setContainerConnections(ContainerConnections containerConnections) {
            s.containerConnections = containerConnections;
            return this;
        }

        public Builder setApplicationInputData(IdMapping<TraversableBuilder<RecordChannel>> data) {
            s.applicationInputData = data;
            return this;
        }

        public Builder setApplicationInputContainers(IdMapping<ContainerChannel> containers) {
            s.applicationInputContainers = containers;
            return this;
        }

        public ExecutionStream build() {
            return new ExecutionStream(s);
        }
    }
}
