/*
 * Builds a stream component that writes data to a destination, picking its component id, module id
 * and writer class from a mime type. getWriteComponentFromMimetype gets that triple from
 * getComponentInfo, which turns writer names into class names through the registered
 * IODataService. It then builds one parameter list in a fixed order: hcatalog attributes, then the
 * parameters of an injected writer for the sequence-file writer, then the destination paths, then
 * a "writer" struct for any other resolved writer class. The list becomes the parameters of an
 * anonymous StreamComponent.
 */
package com.qualara.ae.transform.sql.utils;

import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.utilities.functional.Tuple3;
import com.qualara.utilities.mimetype.MimeType;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class WriteUtils {

    private static final Logger log = Logger.getLogger(WriteUtils.class);

    /**
     * destinationAttributes must be non-null whenever the csv writer resolves or the type is
     * hcatalog, since both paths read from it.
     */
    public static StreamComponent getWriteComponentFromMimetype(final String mimeType, final String idC, final Path path, final Path dmPath, final Map<String, String> destinationAttributes) {
        Tuple3<String, String, String> componentInfo = getComponentInfo(mimeType);
        String writerClass = componentInfo._3();
        boolean wasInitiallyProcessed = false;
        final List<Parameter> params = getInitialParams(mimeType, destinationAttributes);
        // The non-null check comes first, so if no "seq" writer is registered, getWriterByName
        // returns null and this branch is skipped.
        if (writerClass != null && writerClass.equals(getWriterByName("seq"))) {
            // Marks that the injected writer's parameters replace the "writer" struct, so the
            // struct step below is skipped.
            wasInitiallyProcessed = true;
            ReadWriteInjector.ReadWriteBuilder rwbuilder = ServiceRegistrar.get().getService(ReadWriteInjector.class).getBuilder();
            StreamComponent injectionWriterComponent = rwbuilder.buildWriter(path).getComponent();
            // The injected component's own destination parameters are left out because both are
            // added again below from path and dmPath, which would otherwise duplicate them.
            for (final Iterator<Parameter> paramIterator = injectionWriterComponent.getParameters().iterator(); paramIterator.hasNext();) {
                final Parameter param = paramIterator.next();
                if (!"dataDestination".equals(param.getName())
                        && !"dataModelDestination".equals(param.getName())) {
                    params.add(param);
                }
            }
        }

        params.add(Parameter.makeStringParam("dataDestination", path.isAbsolute() ? "file://" + path.asString() : path.asString()));
        if (dmPath != null) {
            params.add(Parameter.makeStringParam("dataModelDestination", dmPath.isAbsolute() ? "file://" + dmPath.asString() : dmPath.asString()));
        }
        // The sql and hcatalog types resolve to a null writer class, so they never get a "writer"
        // struct. The same holds for an unknown type and when the named writer is not registered.
        if (writerClass != null && !wasInitiallyProcessed) {
            List<Parameter> writeConfigParams = new ArrayList<>();
            // Only the csv writer gets config entries; the json and asbf writers get a "writer"
            // struct whose config is empty.
            if (writerClass.equals(getWriterByName("csv"))) {
                // The value must be exactly the string "true"; any other spelling adds nothing.
                if (destinationAttributes.containsKey("backslashEscape") && "true".equals(destinationAttributes.get("backslashEscape"))) {
                    writeConfigParams.add(Parameter.makeBoolParam("backslashEscape", true));
                }
                // Nothing is added when the key is absent, its value is null, or it is "none"; any
                // other value is copied unchanged.
                if (destinationAttributes.containsKey("compressFormat") && !"none".equals(destinationAttributes.get("compressFormat")) &&
                        destinationAttributes.get("compressFormat") != null) {
                    writeConfigParams.add(Parameter.makeStringParam("compressFormat", destinationAttributes.get("compressFormat")));
                }
                // The attribute name sequenceFile is mapped to the config key isSequenceFile.
                if (destinationAttributes.containsKey("sequenceFile") && "true".equals(destinationAttributes.get("sequenceFile"))) {
                    writeConfigParams.add(Parameter.makeBoolParam("isSequenceFile", true));
                }
            }
            Parameter clasParam = new Parameter("class", new StringParamValue(writerClass));
            Parameter configParam = new Parameter("config", new StructParamValue(writeConfigParams));
            Parameter writerParam = new Parameter("writer", new StructParamValue(new Parameter[]{clasParam, configParam}));
            params.add(writerParam);
        }

        // The instance initializer sets the component's fields from the resolved triple and the
        // captured list.
        StreamComponent strComp = new StreamComponent() {
            {
                this.id = idC;
                this.componentId = componentInfo._1();
                this.moduleId = componentInfo._2();
                this.parameters = new Parameters(params);
            }
        };
        return strComp;
    }

    /**
     * Only hcatalog mime types use the attributes here; every entry becomes a top-level parameter.
     * "overwrite" goes through Boolean.valueOf, so only a case-insensitive "true" gives true and
     * null gives false. Other types get an empty list.
     */
    private static List<Parameter> getInitialParams(final String mimeType, Map<String, String> destinationAttributes) {
        List<Parameter> params = new ArrayList<>();
        if (mimeType.contains("hcatalog")) {
            for (final Map.Entry<String, String> entry : destinationAttributes.entrySet()) {
                if (entry.getKey().equals("overwrite")) {
                    Parameter oParam = new Parameter("overwrite", new BoolParamValue(Boolean.valueOf(entry.getValue())));
                    params.add(oParam);
                } else {
                    Parameter oneParam = new Parameter(entry.getKey(),
                            new StringParamValue(entry.getValue()));
                    params.add(oneParam);
                }
            }
        }
        return params;
    }

    /**
     * The branches are tried in order and most use contains, so a type containing both "csv" and
     * "json" resolves to csv. The triple holds component id, module id and writer class name.
     */
    private static Tuple3<String, String, String> getComponentInfo(final String mimeType) {
        if (mimeType.contains("csv")) {
            return new Tuple3<>("datawrite", "datawrite", getWriterByName("csv"));
        } else if (mimeType.equals(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType()) || mimeType.equals("asbf")) {
            return new Tuple3<>("datawrite", "datawrite", getWriterByName("asbf"));
        } else if (mimeType.contains("json")) {
            return new Tuple3<>("datawrite", "datawrite", getWriterByName("json"));
        } else if (mimeType.contains("sql")) {
            return new Tuple3<>("dbwriter", "dbwriter", null);
        } else if (mimeType.equals(MimeType.APPLICATION_VND_HADOOP_SEQUENCE_FILE.getMimeType())) {
            return new Tuple3<>("datawrite", "datawrite", getWriterByName("seq"));
        } else if (mimeType.contains("hcatalog")) {
            return new Tuple3<>("hcatalogwrite", "hcatalogwrite", null);
        }
        // The level check keeps the message from being built when WARN is off.
        if (log.isEnabledFor(Level.WARN)) {
            log.warn("Write component not found from mimetype " + mimeType);
        }
        // The datawrite component then takes the writer of the destination's extension.
        return new Tuple3<>("datawrite", "datawrite", null);
    }

    /**
     * A writer instance is created only to read its class name; an unregistered name yields null,
     * which callers never use as the receiver of equals.
     */
    private static String getWriterByName(final String writerName) {
        if (ServiceRegistrar.get().getService(IODataService.class).hasRegisteredWriter(writerName)) {
            Writer writer = ServiceRegistrar.get().getService(IODataService.class).createWriter(writerName);
            return writer.getClass().getName();
        } else {
            return null;
        }
    }
}
