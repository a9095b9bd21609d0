/*
 * Exposes a data writer named "asbf" by overriding its registration base class: it names the
 * writer, lists three binary MIME types it handles, and gives AsbfWriter as the implementing
 * class. A module descriptor made of fixed strings describes the module itself. The class holds no
 * state, so its methods may be called in any order.
 */
package com.qualara.ae.asbfwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.mimetype.MimeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AsbfWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule
{

    /**
     * Constructor.
     */
    public AsbfWriterModule()
    {
        super();
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public String getDataWriterName()
    {
        // Writer name only; the descriptor below reports the separate module name "asbfwriter".
        return "asbf";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<String> getSupportedMimeTypes()
    {
        // A fresh list is built on every call, so a caller that changes the returned collection
        // does not affect later calls.
        final List<String> mimeTypes = new ArrayList<String>();
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
        return mimeTypes;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends Writer> getDataWriterClass()
    {
        // Only the class object is returned; no writer instance is created here.
        return AsbfWriter.class;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // Each call creates a new anonymous descriptor whose methods all return constants.
        return new ModuleDescriptor()
        {
            @Override
            public String getModuleName()
            {
                return "asbfwriter";
            }

            @Override
            public String getVendor()
            {
                return "Northwind";
            }

            @Override
            public String getVersion()
            {
                return "3.2.3.0";
            }

            @Override
            public String getBuild()
            {
                // The build is reported apart from the version string, as its own value.
                return "4";
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public String getCopyright()
            {
                return "(c) Copyright Northwind 2012";
            }

        };
    }
}
