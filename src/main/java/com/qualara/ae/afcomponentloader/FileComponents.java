package com.qualara.ae.afcomponentloader;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.iodata.IODataService;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Properties;
import java.util.Set;

/**
 * What the file read and write components share: their parameters and the file system.
 */
final class FileComponents {

    private FileComponents() {
    }

    static String text(Parameters params, String name) {
        Parameter p = params == null ? null : params.get(name);
        Object v = p == null || p.getValue() == null ? null : p.getValue().getRawValue();
        return v == null ? null : v.toString();
    }

    static String required(Parameters params, String name) {
        String v = text(params, name);
        if (v == null || v.isEmpty()) {
            throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, "Missing parameter " + name);
        }
        return v;
    }

    /** The parameters, but those named, as settings of a parser or writer: their raw values (String, Boolean, Integer, List). */
    static Properties settings(Parameters params, Set<String> skip) {
        Properties props = new Properties();
        if (params != null) {
            for (Parameter p : params) {
                Object v = p.getValue() == null ? null : p.getValue().getRawValue();
                if (!skip.contains(p.getName()) && v != null) {
                    props.put(p.getName(), v);
                }
            }
        }
        return props;
    }

    /** The format given, else the file's extension. */
    static String format(String given, Path file) {
        if (given != null && !given.isEmpty()) {
            return given;
        }
        String last = file.lastPart();
        int dot = last.lastIndexOf('.');
        return dot < 0 ? "" : last.substring(dot + 1);
    }

    /** The location as a path: relative ones inside the execution's context folder. */
    static Path resolve(ExecutionContext ctx, String location) {
        return new Path(ctx.resolvePath(location));
    }

    static FileSystemProvider fileSystem(ExecutionContext ctx) {
        Object fs = ctx.getProperties().get(FileSystemProvider.class.getName());
        return fs instanceof FileSystemProvider ? (FileSystemProvider) fs
                : ServiceRegistrar.get().getService(FileSystemProvider.class);
    }

    static IODataService io() {
        return ServiceRegistrar.get().getService(IODataService.class);
    }
}
