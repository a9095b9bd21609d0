/*
 * Wraps the registered ComponentProvider so that the binning component can be found next to the
 * wrapped provider's components. install and uninstall swap the ComponentProvider service in the
 * ServiceRegistrar. The wrapper keeps the provider it replaced in base, so that uninstall can
 * register it again.
 */
package com.qualara.ae.binningexecutionshell;

import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered components plus the binning component: installed in place of the registered
 * ComponentProvider when the binning module boots (after "afcomponentloader"), the one it
 * wraps put back when the module is released.
 */
class BinningComponentProvider implements ComponentProvider {

	private final ComponentProvider base;
	private final BinComponent bin = new BinComponent();

	private BinningComponentProvider(ComponentProvider base) {
		this.base = base;
	}

	/**
	 * Only the module and component pair ("bin", "bin") is answered here. Every other pair is
	 * passed to the wrapped provider.
	 */
	public AnalyticComponent getComponent(String moduleId, String componentId) {
		if (BinComponent.ID.equals(moduleId) && BinComponent.ID.equals(componentId))
			return bin;
		return base.getComponent(moduleId, componentId);
	}

	public Iterable<AnalyticComponent> getDeployedComponents() {
		List<AnalyticComponent> all = new ArrayList<AnalyticComponent>();
		for (AnalyticComponent c : base.getDeployedComponents())
			all.add(c);
		// The binning component is listed last, after all of the wrapped provider's components.
		all.add(bin);
		return all;
	}

	static void install() {
		ComponentProvider current = ServiceRegistrar.get().getServiceOrNull(ComponentProvider.class);
		// Nothing is installed when no provider is registered. A repeated install does not wrap an
		// existing wrapper a second time.
		if (current != null && !(current instanceof BinningComponentProvider))
			ServiceRegistrar.get().registerService(ComponentProvider.class, new BinningComponentProvider(current));
	}

	static void uninstall() {
		ComponentProvider current = ServiceRegistrar.get().getServiceOrNull(ComponentProvider.class);
		// Only a registered wrapper is undone. Any other provider is left in place.
		if (current instanceof BinningComponentProvider)
			ServiceRegistrar.get().registerService(ComponentProvider.class, ((BinningComponentProvider) current).base);
	}
}
