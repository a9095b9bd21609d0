/*
 * Registers an ESRI-based GeometryAPI at boot only if no geometry service is registered yet, and
 * keeps the instance it registered. On release it removes the service only when the registered one
 * is still that same instance.
 */
package com.qualara.ae.geospatial;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.geometry.GeometryAPI;
import com.qualara.geometry.impl.EsriGeometryImpl;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The geospatial module: offers the geometry service (ESRI-based) unless one is registered.
 */
public class GeoSpatialModule implements ReleasableModule {

	/**
	 * Stays null when boot found another geometry service, so release then leaves that service
	 * alone.
	 */
	private GeometryAPI registered;

	@Override
	public void boot() {
		if (ServiceRegistrar.get().getServiceOrNull(GeometryAPI.class) == null) {
			registered = new EsriGeometryImpl();
			ServiceRegistrar.get().registerService(GeometryAPI.class, registered);
		}
	}

	@Override
	public void release() {
		// The identity check keeps release from removing a GeometryAPI that some other party
		// registered in its place.
		if (registered != null && ServiceRegistrar.get().getServiceOrNull(GeometryAPI.class) == registered)
			ServiceRegistrar.get().removeService(GeometryAPI.class);
		registered = null;
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "geospatial";
			}

			public String getVendor() {
				return "Qualara";
			}

			public String getVersion() {
				return "1.0";
			}

			public String getBuild() {
				return "1";
			}

			public String getCopyright() {
				return "";
			}
		};
	}
}
