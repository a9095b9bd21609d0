package com.qualara.ae.spark.io;

import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

import org.apache.hadoop.conf.Configuration;

/**
 * Runs file-system work as the job's user ("ae.user.name" of "ae.consumer" in the configuration)
 * through the registered {@link FileSystemAuth}; without one, or without a user, runs it as is.
 */
public class FSAuthenticator {
    private final Configuration conf;

    public FSAuthenticator(Configuration conf) {
        this.conf = conf;
    }

    public <T> T doAs(FileSystemAuth.Callback<T> callback) {
        FileSystemAuth auth = ServiceRegistrar.get().getServiceOrNull(FileSystemAuth.class);
        String userName = conf.get("ae.user.name");
        if (auth != null && userName != null) {
            return auth.auth(new User(new Consumer(conf.get("ae.consumer")), userName), callback);
        }
        return callback.call();
    }
}
