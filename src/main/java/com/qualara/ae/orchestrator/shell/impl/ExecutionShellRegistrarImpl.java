/*
 * Keeps a registry of execution shells and mirrors each shell's ASL function definitions into the
 * FunctionHolder service. registerShell only attaches a ServiceRegistrar listener, and the
 * listener's available callback does the real work: it adds the shell's functions to the holder,
 * remembers them per shell and then lists the shell. unRegisterShell and unregisterAll undo this
 * by removing the remembered functions before dropping shells. Every change and byName lock on the
 * shell list, which is static and so shared by all registrar instances, while the function map
 * belongs to each instance.
 */
package com.qualara.ae.orchestrator.shell.impl;

import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ExecutionShellRegistrar;
import com.qualara.utilities.classloading.ClassLoadingUtils;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.validation.ValidationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation for <tt>ExecutionShellRegistrar</tt> service
 */
public class ExecutionShellRegistrarImpl implements ExecutionShellRegistrar {

	
	private static List<ExecutionShell> executionEnvs = new ArrayList<ExecutionShell>();
	/**
	 * Keyed by identity, so two distinct shells that are equal still keep separate arrays; only
	 * shells whose getAslFunctions returned non-null get an entry.
	 */
	private Map<ExecutionShell, FunctionDef[]> env2Funcs = new IdentityHashMap<ExecutionShell, FunctionDef[]>();

	public void registerShell(final ExecutionShell env) {
		ValidationUtils.notNull(env, "executionShell cannot be null");
		ValidationUtils.notNull(env.getSpecs(), "ShellSpecs cannot be null");
		// Until available runs, the shell is not listed, so getExecutionShells and byName cannot
		// see it yet.
		ServiceRegistrar.get().onService(FunctionHolder.class, new ServiceRegistrar.ServiceListener() {

			public void available() {
				synchronized (executionEnvs) {
					FunctionDef[] aslFunctions = env.getAslFunctions();
					if (aslFunctions != null) {
						FunctionHolder service = (FunctionHolder) ServiceRegistrar.get().getService(FunctionHolder.class);
						for (FunctionDef f : aslFunctions) {
							service.addFunction(f);
						}
						env2Funcs.put(env, aslFunctions);
					}
					// Shells with no functions are listed too; the list does not check for
					// duplicates, so registering one shell twice lists it twice.
					executionEnvs.add(env);	
				}
			}
		});
	}

	public void unRegisterShell(ExecutionShell env) {
		ValidationUtils.notNull(env, "executionShell cannot be null");
		
		synchronized (executionEnvs) {
			FunctionDef[] functions = env2Funcs.get(env);
			if (functions != null) {
				FunctionHolder service = (FunctionHolder) ServiceRegistrar.get().getService(FunctionHolder.class);
				for (FunctionDef f : functions) {
					service.removeFunction(f);
				}
			}
			env2Funcs.remove(env);
			// List.remove uses equals and drops only the first occurrence.
			executionEnvs.remove(env);
		}
		
	}

	public List<ExecutionShell> getExecutionShells() {
		// The view is backed by the live shared list, not a snapshot, so later changes show
		// through it.
		return Collections.unmodifiableList(executionEnvs);
	}

	public void unregisterAll() {
		synchronized (executionEnvs) {
			FunctionHolder service = (FunctionHolder) ServiceRegistrar.get().getService(FunctionHolder.class);
			for (FunctionDef[] functions : env2Funcs.values()) {
				for (FunctionDef f : functions) {
					service.removeFunction(f);
				}
			}
			executionEnvs.clear();
			env2Funcs.clear();
		}
		
	}

	/**
	 * The first shell whose spec name equals name is matched; the caller gets an instance made
	 * from that shell's class name and class loader, not the registered object, or null when
	 * nothing matches.
	 */
	public ExecutionShell byName(String name) {
		synchronized (executionEnvs) {
			for (ExecutionShell env : executionEnvs) {
				if (env.getSpecs().getName().equals(name)) {
					Class<? extends ExecutionShell> cls = env.getClass();
					return ClassLoadingUtils.makeInstance(ExecutionShell.class, cls.getClassLoader(), cls.getName());
				}
			}
		}
		return null;
	}

}
