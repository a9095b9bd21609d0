package com.qualara.ae.orchestrator.engine;

import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.path.Path;

import java.util.Collection;

/**
 * Target sensitive builders for custom input/output nodes.
 */
public interface ReadWriteInjector {

  /**
   * Inner interface for custom input/output nodes.
   */
  public interface ReadWriteBuilder {

    /** Model reader/input node builder.
     * @param userConfigTempPath temporary folder to use
     * @param datamodel the data model to read
     * @return the input node defined output
     */
    InputDataComponent buildReader(Path userConfigTempPath, DataModel datamodel
            , Collection<? extends LocInfo> locations);

    /**
     * Append file extension to be used on save.
     * @return string in the form "sav" or ""
     */
    String getExtension();

    /**
     * Gets the mime type to use when storing results in the repository.
     * @return string in the form "application/<mime-type-name>" or "*\/*"
     */
    String getMimeType();

    /**
     * Data writer/output node builder.
     *
     * @param userConfigTempPath temporary folder to use
     * @return the node definition
     */
    OutputDataComponent buildWriter(final Path userConfigTempPath);

  }

  /**
   * The target sensitive builders for custom input/output nodes.
   *
   * @return the target sensitive builder interface
   */
  ReadWriteBuilder getBuilder();
}
