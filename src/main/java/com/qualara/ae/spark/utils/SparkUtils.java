package com.qualara.ae.spark.utils;

import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.spark.ListEmitter;
import com.qualara.mapreduce.job.JobProperties;

/**
 * Helpers of the Spark functions.
 */
public class SparkUtils {

    public static ListEmitter getDefaultEmitter(JobProperties props) {
        return new ListEmitter();
    }

    /** The user a task works for: "ae.user.name" of the consumer "ae.consumer". */
    public static User makeUser(JobProperties props) {
        return new User(new Consumer(props.get("ae.consumer")), props.get("ae.user.name"));
    }
}
