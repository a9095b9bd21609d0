package com.qualara.ae.csvwriter;

import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** 

  *	Comma Delimited Text Writer Module.

  * [Description]

  *	 This Module contributes a Data Writer that writes Comma Delimited Text 

  *   files.

  */

public class CsvWriterModule extends AbstractDataWriterRegistrationModule implements ReleasableModule

{



	/**

	 * Get the data writer's name.

	 * @return A string that represents the name of the data writer.

	 */

	public String getDataWriterName() {

		// The name comes from the writer's own constant, so the registered name and the writer
		// cannot drift apart.
		return CsvWriter.NAME;

	}



	/**

	 * Get the extensions and mime types supported by the data writer.

	 * @return A <code>Collection</code> of <code>String</code> objects.

	 */

	public Collection<String> getSupportedMimeTypes() {

		// A new list is built on every call, so a caller may change the returned collection
		// without affecting later calls.
		List<String> mimeTypes = new ArrayList<String>();

		// The list holds both a bare file extension and a full MIME type, as the method contract
		// asks for both.
		mimeTypes.add("csv");

		mimeTypes.add("text/csv");

		return mimeTypes;

	}



	/**

	 * Get the writer's <code>Class</code> object.

	 * @return The <code>Class</code> object for the data writer.

	 */

	@Override

	public Class<? extends Writer> getDataWriterClass() {

		return CsvWriter.class;

	}



	/**

	 * Get a module descriptor describing the module's identity.

	 * @return The module's <code>ModuleDescriptor</code>.

	 */

	public ModuleDescriptor getModuleDescriptor() {

		// Each call returns a new descriptor, but its values are fixed literals, so the identity
		// never varies.
		return new ModuleDescriptor(){

			@Override

			public String getModuleName() {

				return "csvwriter";

			}

			@Override

			public String getVendor() {

				return "Example Vendor";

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

				return "(c) Copyright Example Vendor 2012";

			}

		};

	}

}
