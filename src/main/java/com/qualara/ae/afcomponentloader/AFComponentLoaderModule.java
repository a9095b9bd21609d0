/*
 * Holds the in-process analytic components and the three ASL functions, and publishes them through
 * the ServiceRegistrar while the module is booted. The constructor fills the component table once.
 * boot() registers a ComponentProvider that looks components up in that table, registers a
 * DirectorProvider with no directors, and adds the functions once a FunctionHolder service is
 * reported available. release() undoes both: it removes the functions from the holder if one is
 * still registered, then removes both providers, so it is meant to follow boot().
 */
package com.qualara.ae.afcomponentloader;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.DirectorProvider;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.services.ServiceRegistrar.ServiceListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers the analytic components this server runs in process (file read and write, through
 * the registered parsers and writers; the text-analytics extraction) and their ASL functions "read",
 * "write" and "ta".
 */
public class AFComponentLoaderModule implements ReleasableModule {

    /**
     * Keyed by component id. LinkedHashMap keeps insertion order, so getDeployedComponents lists
     * the components in the order the constructor puts them, and a second put under the same ID
     * would replace the first.
     */
    private final Map<String, AnalyticComponent> components = new LinkedHashMap<String, AnalyticComponent>();
    /**
     * The same three instances are added in boot() and removed in release(), so removal is done
     * with the very objects that were added.
     */
    private final FunctionDef[] functions = { new FileFunctions.Read(), new FileFunctions.Write(), new TaComponent.Function() };

    /**
     * Built eagerly, once per module instance. The last five are handed a descriptor from
     * BuiltInComponent.descriptor(ID), whose module id and component id are both that ID.
     */
    public AFComponentLoaderModule() {
        components.put(DataReadComponent.ID, new DataReadComponent());
        components.put(DataWriteComponent.ID, new DataWriteComponent());
        components.put(TaComponent.ID, new TaComponent());
        components.put(com.qualara.ae.aslfunctionsprovider.datawrite.DbWriterComponent.ID, new com.qualara.ae.aslfunctionsprovider.datawrite.DbWriterComponent(
                BuiltInComponent.descriptor(com.qualara.ae.aslfunctionsprovider.datawrite.DbWriterComponent.ID)));
        components.put(com.qualara.ae.transform.sql.reader.DbReadComponent.ID, new com.qualara.ae.transform.sql.reader.DbReadComponent(
                BuiltInComponent.descriptor(com.qualara.ae.transform.sql.reader.DbReadComponent.ID)));
        components.put(com.qualara.ae.aslfunctionsprovider.datawrite.HCatalogWriteComponent.ID, new com.qualara.ae.aslfunctionsprovider.datawrite.HCatalogWriteComponent(
                BuiltInComponent.descriptor(com.qualara.ae.aslfunctionsprovider.datawrite.HCatalogWriteComponent.ID)));
        components.put(com.qualara.ae.geo.datareadprovider.reader.GeoReadComponent.ID, new com.qualara.ae.geo.datareadprovider.reader.GeoReadComponent(
                BuiltInComponent.descriptor(com.qualara.ae.geo.datareadprovider.reader.GeoReadComponent.ID)));
        components.put(com.qualara.ae.orcinput.read.OrcReadComponent.ID, new com.qualara.ae.orcinput.read.OrcReadComponent(
                BuiltInComponent.descriptor(com.qualara.ae.orcinput.read.OrcReadComponent.ID)));
    }

    @Override
    public void boot() {
        ServiceRegistrar.get().registerService(ComponentProvider.class, new ComponentProvider() {
            public AnalyticComponent getComponent(String moduleId, String componentId) {
                AnalyticComponent c = components.get(componentId);
                // Both ids must match. For a descriptor from BuiltInComponent.descriptor the
                // module id equals the component id, so getComponent("dataread", "dataread")
                // returns the read component and getComponent("x", "dataread") returns null; an
                // unknown component id also returns null.
                return c != null && c.getDescriptor().getModuleId().equals(moduleId) ? c : null;
            }

            public Iterable<AnalyticComponent> getDeployedComponents() {
                // A read-only view over the live map values rather than a copy; callers can't add
                // or remove components through it.
                return Collections.unmodifiableCollection(components.values());
            }
        });
        ServiceRegistrar.get().registerService(DirectorProvider.class, new DirectorProvider() {
            public Iterable<ExecutionDirector> getDeployedDirectors() {
                // This module deploys components only, so the director list is always empty.
                return Collections.<ExecutionDirector>emptyList();
            }
        });
        // Adding the functions waits until the FunctionHolder service is available instead of
        // requiring it at boot, so the order in which modules boot does not matter.
        ServiceRegistrar.get().onService(FunctionHolder.class, new ServiceListener() {
            public void available() {
                FunctionHolder holder = ServiceRegistrar.get().getService(FunctionHolder.class);
                for (FunctionDef f : functions) {
                    holder.addFunction(f);
                }
            }
        });
    }

    @Override
    public void release() {
        // getServiceOrNull because the holder may already be gone when this module is released; in
        // that case there is nothing to remove the functions from.
        FunctionHolder holder = ServiceRegistrar.get().getServiceOrNull(FunctionHolder.class);
        if (holder != null) {
            for (FunctionDef f : functions) {
                holder.removeFunction(f);
            }
        }
        ServiceRegistrar.get().removeService(ComponentProvider.class);
        ServiceRegistrar.get().removeService(DirectorProvider.class);
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // A new descriptor with fixed values is built on each call; nothing is cached.
        return new ModuleDescriptor() {
            public String getModuleName() {
                return "afcomponentloader";
            }

            public String getVendor() {
                return "Qualara";
            }

            public String getVersion() {
                return "1.0.0";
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
