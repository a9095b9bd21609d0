package com.qualara.ae.asbfwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.mimetype.MimeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class to register the AsbfWriter with the IOdata framework under the name of
 * "asbf".
 */
public class AsbfWriterModule extends AbstractDataWriterRegistrationModule 
                                                   implements ReleasableModule {

    /**
     * Get the constant used to identify this Data Writer.
     *
     * @return The constant used to identify the Data Writer
     */
    @Override
    public String getDataWriterName() {
        return "asbf";

    }

    /**
     * Get the list of supportedMimeTypes that this AbstractDataWriter can 
     * write to in String form.
     *
     * @return The list of mime types that this writer supports
     */
    @Override
    public Collection<String> getSupportedMimeTypes() {
        // A new list is built on every call, so a caller that changes the returned collection does
        // not affect later calls. It holds three binary types, always in this order.
        List<String> mimeTypes = new ArrayList<String>();
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_DATA_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_HDS_BIN.getMimeType());
        mimeTypes.add(MimeType.APPLICATION_VND_SPSS_VDS_BIN.getMimeType());
        return mimeTypes;
    }

    /**
     * The concrete class implementing the Data Writer.
     *
     * @return Class of the Writer
     */
    @Override
    public Class<? extends Writer> getDataWriterClass() {
        // Only the class is returned; no writer instance is created here.
        return AsbfWriter.class;
    }

    /**
     * Returns an object that describes the implemented module and contains
     * various attributes such as name, vendor, copyright, build and version.
     *
     * @return The implementation of the ModuleDescriptor interface
     */
    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call returns a fresh anonymous descriptor whose values are all fixed strings, so
        // two descriptors report the same attributes but are different objects.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                // This module name differs from the writer name "asbf" returned by
                // getDataWriterName.
                return "asbfwriter";
            }

            @Override
            public String getVendor() {
                return "ExampleCorp";
            }

            @Override
            public String getVersion() {
                return "3.5.0.0";
            }

            @Override
            public String getBuild() {
                return "319";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright ExampleCorp 2012";
            }
        };
    }
}
