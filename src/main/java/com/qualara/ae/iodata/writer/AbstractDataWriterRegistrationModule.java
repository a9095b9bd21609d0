package com.qualara.ae.iodata.writer;

import java.util.Collection;

import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * A module that registers one writer class with the IO-data registry under its name and MIME
 * types (as soon as the registry is there), and removes it on release.
 */
public abstract class AbstractDataWriterRegistrationModule implements ReleasableModule {

    public AbstractDataWriterRegistrationModule() {
    }

    public abstract String getDataWriterName();

    public abstract Class<? extends Writer> getDataWriterClass();

    /** The MIME types (or file extensions) the writer writes. */
    public abstract Collection<String> getSupportedMimeTypes();

    @Override
    public void boot() {
        ServiceRegistrar.get().onService(IODataService.class, new ServiceRegistrar.ServiceListener() {
            @Override
            public void available() {
                ServiceRegistrar.get().getService(IODataService.class)
                        .registerWriter(getDataWriterName(), getSupportedMimeTypes(), getDataWriterClass());
            }
        });
    }

    @Override
    public void release() {
        IODataService service = ServiceRegistrar.get().getServiceOrNull(IODataService.class);
        if (service != null) {
            service.removeWriter(getDataWriterName());
        }
    }
}
