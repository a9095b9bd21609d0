package com.qualara.ae.orchestrator.director.locs;

import com.qualara.ae.orchestrator.director.AFResultsAware;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.provider.RecordChannelProvider;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.utilities.path.Path;

/**
 * This {@link FileLocInfo} contains a {@link DirectorExecutionResults.Result} which can be used to accumulate bytes for the file
 */
public class DirFileLocInfo extends FileLocInfo implements AFResultsAware, RecordChannelProvider {

    private DirectorExecutionResults.Result result;

    /**
     * Used by {@link #build()} to create an empty instance.
     */
    private DirFileLocInfo() {
    }

    /**
     * @param filePath {@link Path} mapped to the file.
     * @param result   object from AF from which bytes to populate the file can be accumulated; may be <code>null</code>.
     */
    public DirFileLocInfo(Path filePath, DirectorExecutionResults.Result result) {
        super(filePath);
        this.result = result;
    }

    /**
     * Conversion constructor that populates member data from a related object.
     *
     * @param fli    source {@link FileLocInfo} containing initialization data.
     * @param result object from AF from which bytes to populate the file can be accumulated; may be <code>null</code>.
     */
    public DirFileLocInfo(FileLocInfo fli, DirectorExecutionResults.Result result) {
        // The result is not taken from fli; it is always the argument passed here.
        super(fli);
        this.result = result;
    }

    @Override
    protected DirFileLocInfo build() {
        // Returns an instance whose result is null, so its getRecordChannel() returns null; the
        // overriding return type keeps the built object typed as DirFileLocInfo.
        return new DirFileLocInfo();
    }

    public DirectorExecutionResults.Result getResult() {
        return result;
    }

    public RecordChannel getRecordChannel() {
        // A null result, including that of any instance made by build(), yields a null channel
        // rather than an exception.
        return result == null ? null : result.asRecordChannel();
    }

}
