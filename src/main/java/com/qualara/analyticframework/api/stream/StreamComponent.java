/*
 * Holds one node of a stream graph in four fields that only the nested Builder assigns. build
 * copies the builder's current fields into a new instance, so later setter calls leave earlier
 * results unchanged.
 */
package com.qualara.analyticframework.api.stream;

import com.qualara.analyticframework.api.ComponentId;
import com.qualara.analyticframework.api.parameters.Parameters;

/** One node of an execution stream: its id in the stream, its component kind and parameters. */
public class StreamComponent implements ComponentId {

    /**
     * Matched by Components.get and used as the ends of connection edges.
     */
    protected String id;
    protected String moduleId;
    protected String componentId;
    protected Parameters parameters;

    public StreamComponent() {
    }

    public StreamComponent(StreamComponent other) {
        this.id = other.id;
        this.moduleId = other.moduleId;
        this.componentId = other.componentId;
        // The Parameters object is shared with the source instance, not copied.
        this.parameters = other.parameters;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getModuleId() {
        return moduleId;
    }

    @Override
    public String getComponentId() {
        return componentId;
    }

    public Parameters getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        // Example: id s1, module m and component c give s1:m/c; an unset field prints as null.
        return id + ":" + moduleId + "/" + componentId;
    }

    public static class Builder {

        private final StreamComponent c = new StreamComponent();

        public Builder setId(String id) {
            c.id = id;
            return this;
        }

        public Builder setModuleId(String moduleId) {
            c.moduleId = moduleId;
            return this;
        }

        public Builder setComponentId(String componentId) {
            c.componentId = componentId;
            return this;
        }

        public Builder setParameters(Parameters parameters) {
            c.parameters = parameters;
            return this;
        }

        public StreamComponent build() {
            return new StreamComponent(c);
        }
    }
}
