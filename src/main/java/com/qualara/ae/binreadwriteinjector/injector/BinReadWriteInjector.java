/*
 * Supplies the reader and writer components that hand data between segments through files with the
 * "asbf" extension. buildWriter makes a datawrite component aimed at a temporary path and reports
 * that path as an output location. buildReader takes the locations it is given and makes a
 * dataread component that reads the first file with the asbf parser. One builder instance is
 * returned by every call to getBuilder.
 */
package com.qualara.ae.binreadwriteinjector.injector;

import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.mimetype.MimeType;
import com.qualara.utilities.path.Path;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Hands data from one segment of an execution to the next as ASBF files: the writer closing a
 * segment ("datawrite" with format "asbf") and the reader opening the next ("dataread").
 */
public class BinReadWriteInjector implements ReadWriteInjector {

    public static final String EXTENSION = "asbf";

    private final ReadWriteBuilder builder = new ReadWriteBuilder() {

        /** Reads the first file location (the segment's output) with its data model. */
        @Override
        public InputDataComponent buildReader(Path userConfigTempPath, DataModel datamodel,
                Collection<? extends LocInfo> locations) {
            // Only FileLocInfo locations are kept; any other kind is ignored. Every kept file is
            // passed with the component, but only the first one's URI becomes the read location.
            List<LocInfo> files = new ArrayList<LocInfo>();
            String location = null;
            for (LocInfo l : locations) {
                if (l instanceof FileLocInfo) {
                    files.add(l);
                    // location stays null when no file location is given.
                    if (location == null) {
                        location = ((FileLocInfo) l).getPath().asUri();
                    }
                }
            }
            StreamComponent read = new StreamComponent.Builder().setModuleId("dataread").setComponentId("dataread")
                    .setParameters(new Parameters(Parameter.makeStringParam("location", location),
                            Parameter.makeStringParam("parser", EXTENSION)))
                    .build();
            // The data model that was passed in travels with the reader. The stream component's
            // parameters carry only the location and the parser.
            return new InputDataComponent(read, files, datamodel);
        }

        @Override
        public String getExtension() {
            return EXTENSION;
        }

        @Override
        public String getMimeType() {
            return MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType();
        }

        /** Writes to the path, and the data model beside it. */
        @Override
        public OutputDataComponent buildWriter(Path userConfigTempPath) {
            // The format parameter equals the parser name that buildReader uses, so buildReader
            // can read what this component writes.
            StreamComponent write = new StreamComponent.Builder().setModuleId("datawrite").setComponentId("datawrite")
                    .setParameters(new Parameters(Parameter.makeStringParam("dataDestination", userConfigTempPath.asUri()),
                            Parameter.makeStringParam("dataModelDestination", ""),
                            Parameter.makeStringParam("format", EXTENSION)))
                    .build();
            OutputDataComponent w = new OutputDataComponent(write);
            // The written file is added as an output location. Then the path's dropLast() result
            // goes to withOutputLocations, and whatever that returns is what the caller gets.
            w.getOutputLocations().add(new FileLocInfo(userConfigTempPath));
            return w.withOutputLocations(userConfigTempPath.dropLast());
        }
    };

    @Override
    public ReadWriteBuilder getBuilder() {
        return builder;
    }
}
