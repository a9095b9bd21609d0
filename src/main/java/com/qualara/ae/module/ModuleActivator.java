package com.qualara.ae.module;

/**
 * The activator for a module that has no activator of its own: it holds the module it is given.
 */
public class ModuleActivator extends OSGiModuleActivator {

	private final Module module;

	public ModuleActivator(Module module) {
		this.module = module;
	}

	@Override
	protected Module getModule() {
		return module;
	}
}
