package com.qualara.utilities.config;

import com.qualara.utilities.thread.ThreadScope;

import java.util.Properties;

/**
 * Settings bound to the current thread (handed on to the threads that run its work).
 */
public class ConfigScope {

    public static final ThreadScope<Properties> REF = new ThreadScope<Properties>();

    private ConfigScope() {
    }
}
