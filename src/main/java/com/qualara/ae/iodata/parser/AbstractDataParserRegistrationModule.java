package com.qualara.ae.iodata.parser;

import java.util.Collection;
import java.util.Collections;

import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * A module that registers one parser class with the IO-data registry under its name and MIME
 * types (as soon as the registry is there), and removes it on release.
 */
public abstract class AbstractDataParserRegistrationModule implements ReleasableModule {

    public abstract String getParserName();

    public abstract Class<? extends Parser> getParserClass();

    /** The MIME types (or file extensions) the parser reads; none by default. */
    public Collection<String> getSupportedMimeTypes() {
        return Collections.emptyList();
    }

    @Override
    public void boot() {
        ServiceRegistrar.get().onService(IODataService.class, new ServiceRegistrar.ServiceListener() {
            @Override
            public void available() {
                ServiceRegistrar.get().getService(IODataService.class)
                        .registerParser(getParserName(), getSupportedMimeTypes(), getParserClass());
            }
        });
    }

    @Override
    public void release() {
        IODataService service = ServiceRegistrar.get().getServiceOrNull(IODataService.class);
        if (service != null) {
            service.removeParser(getParserName());
        }
    }
}
