/*
 * Reads file data sources: it turns dependency properties into a file location, wraps the read's
 * parameters in an input component that is flagged when any location uses an atomic parser, and
 * discovers an output data model. Model discovery generates a small ASL program, runs it through
 * the analytic engine, then opens the container that the program exports and parses its
 * dataModel.xml entry. The container name is built the same way in the program and in the reader,
 * so the two must stay in step.
 */
package com.qualara.ae.orchestrator.reader.impl;

import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.executionshelldef.ExecutionMonitor;
import com.qualara.ae.helpers.db.DBDSHelpers;
import com.qualara.ae.iodatadef.parser.AtomicDataParser;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.orchestrator.commands.def.EngineCommand;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.orchestrator.reader.DataReadProvider;
import com.qualara.ae.orchestrator.reader.ReadData;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.sharedobjectmodel.containers.ContainerReader;
import com.qualara.ae.sharedobjectmodel.locations.ContainerFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.container.ContainerReadEntry;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.Closeable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Default implementation of the {@link DataReadProvider}
 * for files.
 *
 */

/* package */ class FileDataReadProvider implements DataReadProvider
{
    private static Logger log = Logger.getLogger(FileDataReadProvider.class);

    public List<LocInfo> getLocations(final ReadData readData)
    {
        return readData.getInputLocations();
    }

    private StreamComponent getStreamComponent(final ReadData readData)
    {
        // An anonymous subclass whose instance initializer sets the inherited fields; both the
        // module id and the component id are "dataread".
        return new StreamComponent(){{
            moduleId = "dataread";
            componentId = "dataread";
            parameters = readData.getParameters(); }};
    }

    public LocInfo buildLoc(final ReadData read, String branch, final Properties dependencies)
    {
        // The physical path comes from the "location" dependency and is made relative to the
        // read's user before file attributes are looked up for that user's consumer.
        Path physicalPath = new Path(dependencies.getProperty("location"));
        PathService ps = ServiceRegistrar.get().getService(PathService.class);
        Path relPath = ps.asRelative(physicalPath, read.getUser());

        Map<String, String> fileAttributes = DBDSHelpers.getFileAttributes(relPath, read.getUser().getConsumer());
        // Read attributes go in first and file attributes second, so a file attribute wins on a
        // shared key: read {sep: ","} with file {sep: ";"} gives ";". A null file-attribute map
        // adds nothing.
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.putAll(read.getAttributes());
        if ( fileAttributes != null ) {
            attrs.putAll(fileAttributes);
        }
        return new FileLocInfo(attrs, dependencies).withUser(read.getUser()).withBranch(branch);
    }

    public ComponentCode createComponentCode(final ReadData readData)
    {
        StreamComponent streamComponent = getStreamComponent(readData);
        List<LocInfo> inputLocations = readData.getInputLocations();
        return new InputDataComponent(
            streamComponent, inputLocations, readData.getDataModel(), hasNonSplitableData(inputLocations));
    }

    /**
     * True as soon as one file location's read properties name a parser that instantiates to an
     * AtomicDataParser. Non-file locations and parsers that cannot be created are skipped, and an
     * empty list gives false.
     */
    private boolean hasNonSplitableData(List<LocInfo> inputLocations)
    {
        boolean result = false;
        for ( LocInfo locInfo : inputLocations )
        {
            if ( !(locInfo instanceof FileLocInfo) ) {
                continue;
            }
            FileLocInfo fli = (FileLocInfo)locInfo;
            Properties parserProps = fli.getReadProps();
            Parser parser = getParser(parserProps);
            if ( parser instanceof AtomicDataParser ) {
                result = true;
                break;
            }
        }
        return result;
    }

    private Parser getParser(Properties props)
    {
        // The "parser" entry must be a nested Properties object or absent, because any other type
        // fails this cast outside the try; without a "class" key the result is null.
        Properties parserInfo = (Properties)props.get("parser");
        String parserClass = (parserInfo != null) ? parserInfo.getProperty("class") : null;
        if ( parserClass != null )
        {
            try
            {
                // The parser class needs a public no-argument constructor; any failure yields null
                // and is logged only at DEBUG.
                Parser p = (Parser) Class.forName(parserClass).newInstance();
                return p;
            }
            catch (Exception e)
            {
                if ( !log.isEnabledFor(Level.DEBUG) ) return null;
                log.debug("Cannot instantiate parser: " + parserClass, e);
                return null;
            }
        }
        else return null;
    }

    public DataModel getOutputDataModel(final ReadData readData)
    {
        return runDMBuildAsl(readData);
    }



    private DataModel runDMBuildAsl(final ReadData readData)
    {
        // A missing "converter" attribute becomes the empty object "{}".
        String program = buildDMBuildASL(
            readData.getDataSource().getName(),
            readData.getAttributes().get("converter") == null ? "{}" :
                (String)readData.getAttributes().get("converter"),
            readData.getDsName() + "_dataModel.con"
        );

        // The generated program runs privileged, in English and non-async, with the "context"
        // attribute as its context path, which is also where the exported container is read from
        // below.
        EngineCommand exec = OrchestratorUtils.makeAslExecutionBuilder()
        .setAsl(program)
        .setContextPath(new Path((String)readData.getAttributes().get("context")))
        .setLocale(Locale.ENGLISH)
        .setDescription("")
        .setAsync(false)
        .asPrivileged()
        .build();


        // A one-element array lets the anonymous monitor record an error, since it cannot assign a
        // local variable; a later error overwrites an earlier one.
        final LocException[] exceptions = { null };
        ExecutionMonitor monitor = new ExecutionMonitorBase()
        {
            public void onError(final LocException cause)
            {
                exceptions[0] = cause;
            }
        };

        AnalyticEngine engine =
            (AnalyticEngine)ServiceRegistrar.get().getService(AnalyticEngine.class);

        engine.execute(readData.getUser(), exec, monitor);

        // Only errors reported through onError before execute returns are seen here; such an error
        // is logged and rethrown rather than turned into null.
        if (exceptions[0] != null) {
            if (log.isEnabledFor(Level.ERROR))
                log.error("FAIL", exceptions[0]);

            throw exceptions[0];
        }

        DataModel retDm = new DataModel();

        ReadableContainer cont = null;
        try {
            // This uses the same context path and the same "<dsName>_dataModel.con" name that the
            // program gives outCon, made absolute for the container reader.
            Path containerPath = new Path((String)readData.getAttributes().get("context"))
                .appendPart(readData.getDsName() + "_dataModel.con");
            containerPath = containerPath.asAbsolute();

            ContainerReader rc = ServiceRegistrar.get().getService(ContainerReader.class);

            cont = rc.getContainer(
                readData.getUser(), Locale.ENGLISH, new ContainerFileLocInfo(containerPath));
            cont.open();

            ContainerReadEntry dmEntry = cont.getEntry("dataModel.xml");
            retDm.fromXMLString(IOUtils.stringify(dmEntry.getData()));
        }
        catch (Exception ex) {
            // Any failure while opening or parsing the container is logged at ERROR and gives a
            // null model, unlike an engine error, which is thrown.
            if ( !log.isEnabledFor(Level.ERROR) )
                return null;

            log.error("Fail to build DM for " + readData, ex);
            return null;
        }
        finally {
            IOUtils.close(new Closeable[]{ cont });
        }

        return retDm;

     }



    /**
     * Example: data source "sales", converter "{}" and "orders_dataModel.con" give a program that
     * reads "sales" with startRecord 0 and maxRecordsCount 3000, pipes the read into
     * dataModelBuilder with discoveryConfig {}, and exports "outputDataModel" to
     * "orders_dataModel.con". All arguments are inserted verbatim.
     */
    private String buildDMBuildASL(String dmName, String converterSpecification, String dataModelConName)
    {
        StringBuilder sb = new StringBuilder();


        sb.append(" val readConf = { \"startRecord\" : 0, ")
            .append(" \"maxRecordsCount\": 3000, ")
            .append(" \"dataSource\": \"")
            .append(dmName)
            .append("\"}\n");

        sb.append("val discoveryConfig = ")
            .append(converterSpecification)
            .append("\n");

        sb.append("val outCon =  {\"export\" : true, \"name\": \"outputDataModel\", \"uri\": \"")
            .append(dataModelConName)
            .append("\" }\n");

        sb.append("read( readConf ) -> dataModelBuilder( discoveryConfig, outCon )");


        return sb.toString();
    }
}
