/*
 * A request with no fields: the object sent is the question itself, and the reply is a
 * DeployedArtifacts holding AFDescriptor entries, each with its kind, artifact id, module id,
 * vendor and version. send calls MessageIO.request and passes the cast reply to the callback
 * before returning.
 */
package com.qualara.executionshellprotocol.daemon;

import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.message.MessageIO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Asks the execution daemon which components and directors its workers have.
 */
public class GetAFDeployedArtifacts implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A reply of another class makes the cast throw ClassCastException before onReply runs.
     */
    public void send(MessageIO io, Function1Unit<DeployedArtifacts> onReply) {
        onReply.apply((DeployedArtifacts) io.request(this));
    }

    public static class DeployedArtifacts implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Never null and starts empty; the getter returns the collection itself, so whoever builds
         * the reply fills it by adding to what getArtifacts returns.
         */
        private final Collection<AFDescriptor> artifacts = new ArrayList<AFDescriptor>();

        public Collection<AFDescriptor> getArtifacts() {
            return artifacts;
        }
    }

    /**
     * Tells whether an AFDescriptor describes a component or a director.
     */
    public enum Kind {
        COMPONENT, DIRECTOR
    }

    public static class AFDescriptor implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Kind kind;
        private final String artifactId;
        private final String moduleId;
        private final String vendor;
        private final String version;

        public AFDescriptor(Kind kind, String artifactId, String moduleId, String vendor, String version) {
            this.kind = kind;
            this.artifactId = artifactId;
            this.moduleId = moduleId;
            this.vendor = vendor;
            this.version = version;
        }

        public Kind getKind() {
            return kind;
        }

        public String getArtifactId() {
            return artifactId;
        }

        public String getModuleId() {
            return moduleId;
        }

        public String getVendor() {
            return vendor;
        }

        public String getVersion() {
            return version;
        }
    }
}
