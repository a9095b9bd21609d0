/*
 * Describes a request to read a data source: its input locations, parameters, user, attributes,
 * data model, data-source info, name and type. The nested Builder makes a minimal request from
 * only a data model, attributes and a type; each other getter of the built request gives an empty
 * or null value.
 */
package com.qualara.ae.orchestrator.reader;

import com.qualara.ae.asl.compiler.terms.codegen.struct.DataSourceInfo;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.datamodel.DataModel;

import java.util.List;
import java.util.Map;

/**
 * A request to read a data source.
 */
public interface ReadData {

    List<LocInfo> getInputLocations();

    Parameters getParameters();

    User getUser();

    /** The data source's attributes (e.g. "context", "converter"). */
    Map<String, String> getAttributes();

    DataModel getDataModel();

    DataSourceInfo getDataSource();

    String getDsName();

    /** The type of data source read (the provider's key, e.g. "sql"); null when not given. */
    default String getType() {
        return null;
    }

    /** A read of locations its type's provider makes from the attributes, with a data model. */
    class Builder {
        private DataModel dataModel;
        /**
         * Starts as an empty map, so a request built without setAttributes still has a non-null
         * attribute map.
         */
        private Map<String, String> attributes = new java.util.HashMap<String, String>();
        private String type;

        public Builder setDataModel(DataModel dataModel) {
            this.dataModel = dataModel;
            return this;
        }

        public Builder setAttributes(Map<String, String> attributes) {
            // Replaces the map rather than merging into it, and keeps the caller's map itself, not
            // a copy.
            this.attributes = attributes;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public ReadData build() {
            // Copied into locals so the built request keeps the values set at build time; later
            // setter calls on the builder do not change requests already built.
            final DataModel dm = dataModel;
            final Map<String, String> attrs = attributes;
            final String t = type;
            return new ReadData() {
                public List<LocInfo> getInputLocations() {
                    return java.util.Collections.<LocInfo>emptyList();
                }

                public Parameters getParameters() {
                    // A new, empty parameter list on each call.
                    return new Parameters(new java.util.ArrayList<com.qualara.analyticframework.api.parameters.Parameter>());
                }

                public User getUser() {
                    // getUser, getDataSource and getDsName all return null in a built request, so
                    // a provider given one must not rely on them.
                    return null;
                }

                public Map<String, String> getAttributes() {
                    return attrs;
                }

                public DataModel getDataModel() {
                    return dm;
                }

                public DataSourceInfo getDataSource() {
                    return null;
                }

                public String getDsName() {
                    return null;
                }

                public String getType() {
                    return t;
                }
            };
        }
    }
}
