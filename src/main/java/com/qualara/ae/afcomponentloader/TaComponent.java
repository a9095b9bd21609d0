/*
 * Builds and runs the "ta" stream component. The nested Function turns an ASL configuration object
 * into component code carrying "repository" and "textField" parameters, and refuses options beyond
 * a plain extraction. execute reads those parameters back and resolves the folder and the field
 * position up front. It then wraps the input in a channel whose iterator collects one text line
 * per record and writes them to documents.txt once hasNext reports the end.
 */
package com.qualara.ae.afcomponentloader;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.terms.json.JObject;
import com.qualara.ae.asl.compiler.types.AnyType;
import com.qualara.ae.asl.compiler.types.FunctionType;
import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.ta.common.TAProperties;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.RuntimeIOException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The text-analytics extraction: each input record is one document (its field "textField", else
 * its first field; line breaks become spaces). With a "repository", the documents become that
 * repository's documents.txt under TAProperties.LOCAL_FINAL_REPOSITORY_PATH once the input is
 * drained; the text-analytics readers answer from it. The records pass on unchanged.
 */
public class TaComponent implements BuiltInComponent {

    /**
     * One constant names the descriptor, the ASL function and the built component's module and
     * component ids.
     */
    public static final String ID = "ta";

    public ComponentDescriptor getDescriptor() {
        return BuiltInComponent.descriptor(ID);
    }

    public RecordChannel execute(final RecordChannel input, Parameters params, ExecutionContext ctx) {
        if (input == null) {
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, "No documents to extract");
        }
        final String repository = FileComponents.text(params, "repository");
        final String textField = FileComponents.text(params, "textField");
        final File folder = repository == null ? null : repositoryFolder(repository);
        final DataModel dm = input.getDataModel();
        // Field 0 is used when there is no textField. A named field with no data model gives -1,
        // so both that case and a name getFieldPos cannot place are refused by the check below
        // before any record is read.
        final int pos = textField == null ? 0 : dm == null ? -1 : dm.getFields().getFieldPos(textField);
        if (pos < 0) {
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, "No field " + textField);
        }
        return new RecordChannel() {
            public String getName() {
                return input.getName();
            }

            public DataModel getDataModel() {
                return dm;
            }

            public RecordIterator<Record> getRecordIterator() {
                final RecordIterator<? extends Record> in = input.getRecordIterator();
                // docs belongs to one iterator, so each pass over the channel collects its own
                // documents and writes documents.txt anew.
                final List<String> docs = new ArrayList<String>();
                return new RecordIterator<Record>() {
                    // open keeps the file from being written twice when hasNext is called again
                    // after the end.
                    private boolean open = true;

                    public boolean hasNext() {
                        boolean more = in.hasNext();
                        // The file appears only once a consumer calls hasNext past the last
                        // record; reading a known count of records with next alone writes nothing.
                        if (!more && open && folder != null) {
                            open = false;
                            try {
                                Files.createDirectories(folder.toPath());
                                // Files.write replaces any earlier documents.txt and ends each
                                // document with a line separator, so line i holds record i.
                                Files.write(new File(folder, "documents.txt").toPath(), docs, StandardCharsets.UTF_8);
                            } catch (IOException e) {
                                // hasNext cannot throw IOException, hence the unchecked wrapper.
                                throw new RuntimeIOException(e);
                            }
                        }
                        return more;
                    }

                    public Record next() {
                        Record r = in.next();
                        DataVal v = r.getField(pos);
                        // A null value still adds an empty line, which keeps the line count equal
                        // to the record count. Each run of CR and LF becomes one space, e.g.
                        // "a\r\n\nb" gives "a b".
                        docs.add(v == null || v.isNull() ? "" : v.getUnderlyingValue().toString().replaceAll("[\r\n]+", " "));
                        return r;
                    }
                };
            }
        };
    }

    /** The repository's folder: a name leading out of the repositories' folder is refused. */
    private static File repositoryFolder(String name) {
        try {
            File root = new File(TAProperties.LOCAL_FINAL_REPOSITORY_PATH).getCanonicalFile();
            // Both paths are canonical, so "..", "." and links are resolved before the test. With
            // root /r, "x/../y" gives /r/y and is kept, while "../y" gives /y and "." gives /r,
            // and both are refused. Path.startsWith compares whole names, so /rx is not inside /r.
            File folder = new File(root, name).getCanonicalFile();
            if (!folder.toPath().startsWith(root.toPath()) || folder.equals(root)) {
                throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, "Invalid repository: " + name);
            }
            return folder;
        } catch (IOException e) {
            throw new RuntimeIOException(e);
        }
    }

    /**
     * {@code read({"dataSource": "docs"}) -> ta([{"sessionName": "s", ...}, null, null])}, or with
     * one configuration object: an extraction whose result is saved in the repository
     * "repositoryName", else "sessionName" (unless "saveResultInRepository" is false). Category
     * building, an output other than "none" (outputFormat) and model containers need the
     * text-analytics engine's own extraction and model building, which the stand-in does not have:
     * they are refused.
     */
    static class Function extends FunctionDef {
        public String getName() {
            return ID;
        }

        public FunctionType getType() {
            return new FunctionType(AnyType.get(), AnyType.get());
        }

        public Object apply(Object arg) {
            // the extraction's configuration comes first in a list of configurations
            Object first = arg instanceof Iterable && ((Iterable<?>) arg).iterator().hasNext() ? ((Iterable<?>) arg).iterator().next() : arg;
            // first is a non-empty Iterable's first element, or else the argument itself, an empty
            // Iterable included; either way it must be a JObject.
            if (!(first instanceof JObject)) {
                throw new IllegalArgumentException("ta needs a configuration object");
            }
            JObject conf = (JObject) first;
            String output = conf.getString("outputFormat");
            // buildCategories is refused only when true, performExtraction only when false,
            // outputFormat unless missing or "none", and the containers whenever present; e.g.
            // {"outputFormat": "none"} passes.
            if (Boolean.TRUE.equals(conf.getBoolean("buildCategories")) || Boolean.FALSE.equals(conf.getBoolean("performExtraction"))
                    || (output != null && !"none".equals(output)) || conf.get("inputContainers") != null || conf.get("outputContainers") != null) {
                throw new EvaluationException(new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_FAILED_WITH_REASON,
                        "Only an extraction runs here: no category building, model containers or outputFormat " + output));
            }
            // repositoryName wins over sessionName, so {"sessionName": "s"} saves into repository
            // "s".
            String repository = conf.getString("repositoryName") != null ? conf.getString("repositoryName") : conf.getString("sessionName");
            List<Parameter> params = new ArrayList<Parameter>();
            // Only an explicit false skips saving; a missing flag means save, which then needs a
            // name.
            if (!Boolean.FALSE.equals(conf.getBoolean("saveResultInRepository"))) {
                if (repository == null) {
                    throw new IllegalArgumentException("ta needs a repositoryName or a sessionName");
                }
                params.add(Parameter.makeStringParam("repository", repository));
            }
            // Without textField, execute reads field 0.
            if (conf.getString("textField") != null) {
                params.add(Parameter.makeStringParam("textField", conf.getString("textField")));
            }
            return new ComponentCode(new StreamComponent.Builder().setModuleId(ID).setComponentId(ID)
                    .setParameters(new Parameters(params)).build());
        }
    }
}
