package com.qualara.ae.orchestrator.director.locs;

import com.qualara.ae.orchestrator.director.AFResultsAware;
import com.qualara.ae.sharedobjectmodel.locations.ContainerFileLocInfo;
import com.qualara.ae.sharedobjectmodel.provider.ContainerChannelProvider;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.utilities.path.Path;

/**
 * This {@link ContainerFileLocInfo} contains a {@link DirectorExecutionResults.Result} which can be used to accumulate bytes for the container file
 */
public class DirContainerFileLocInfo extends ContainerFileLocInfo implements AFResultsAware, ContainerChannelProvider {

    /**
     * Set only by the constructor and may be null; nothing in this class replaces it later.
     */
    private DirectorExecutionResults.Result result;

    /**
     * @param filePath {@link Path} mapped to the container.
     * @param result   object from AF from which bytes to populate the file can be accumulated; may be <code>null</code>.
     */
    public DirContainerFileLocInfo(Path filePath, DirectorExecutionResults.Result result) {
        super(filePath);
        this.result = result;
    }

    public DirectorExecutionResults.Result getResult() {
        return result;
    }

    public ContainerChannel getContainerChannel() {
        // A missing result gives a null channel rather than an exception, so callers must check
        // for null before pulling container bytes.
        return result == null ? null : result.asContainerChannel();
    }

}
