/*
 * Builds one FunctionHolder with the ASL function library plus this module's dataWrite function,
 * and publishes it in the service registry when the module boots. It withdraws the holder again on
 * release. Compiled programs can only find these functions between boot and release, because the
 * holder is looked up as a service under the FunctionHolder class. getModuleDescriptor returns
 * fixed identity strings for the module loader.
 */
package com.qualara.ae.aslfunctionsprovider;

import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Registers the {@link FunctionHolder} service: the predefined operators and the ASL function
 * library (math, bit, conversion, date, list, probability, statistics and string functions) that
 * compiled programs may call.
 */
public class AslFunctionsModule implements ReleasableModule {

	@Override
	public void boot() {
		// Each boot makes a new holder, and none of the functions added below are reachable until
		// the holder is registered at the end.
		FunctionHolder funcs = new FunctionHolder();
		funcs.addFunction(new com.qualara.ae.aslfunctions.bit.BitAnd());
		funcs.addFunction(new com.qualara.ae.aslfunctions.bit.BitAndNot());
		funcs.addFunction(new com.qualara.ae.aslfunctions.bit.BitNot());
		funcs.addFunction(new com.qualara.ae.aslfunctions.bit.BitOr());
		funcs.addFunction(new com.qualara.ae.aslfunctions.bit.BitXor());
		funcs.addFunction(new com.qualara.ae.aslfunctions.conversion.ToInt());
		funcs.addFunction(new com.qualara.ae.aslfunctions.date.Day());
		funcs.addFunction(new com.qualara.ae.aslfunctions.date.Now());
		funcs.addFunction(new com.qualara.ae.aslfunctions.list.ArgMax());
		funcs.addFunction(new com.qualara.ae.aslfunctions.list.ArgMin());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.Abs());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.ArcCos());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.ArcCosH());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.ArcSin());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.ArcSinH());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.ArcTan());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.ArcTan2());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.ArcTanH());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.Cos());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.CosH());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.E());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.Exp());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.Ln());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.Log10());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.Pi());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.Sin());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.SinH());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.Tan());
		funcs.addFunction(new com.qualara.ae.aslfunctions.math.TanH());
		funcs.addFunction(new com.qualara.ae.aslfunctions.probability.CdfF());
		funcs.addFunction(new com.qualara.ae.aslfunctions.probability.CdfT());
		funcs.addFunction(new com.qualara.ae.aslfunctions.stat.MaxN());
		funcs.addFunction(new com.qualara.ae.aslfunctions.stat.MinN());
		funcs.addFunction(new com.qualara.ae.aslfunctions.stat.SDevN());
		funcs.addFunction(new com.qualara.ae.aslfunctions.stat.SumN());
		funcs.addFunction(new com.qualara.ae.aslfunctions.conversion.ToReal());
		funcs.addFunction(new com.qualara.ae.aslfunctions.string.JsonPath());
		// Unlike the entries above, dataWrite comes from this module's own package. It reads the
		// execution's parameters from AslParamsScope when a plan is built, not when it is
		// registered here.
		funcs.addFunction(new com.qualara.ae.aslfunctionsprovider.datawrite.DataWrite());
		// Registration comes after every addFunction call, so the service is never published with
		// only part of the library in it.
		ServiceRegistrar.get().registerService(FunctionHolder.class, funcs);
	}

	@Override
	public void release() {
		// Removal is keyed by the FunctionHolder class alone, matching the key used in boot.
		ServiceRegistrar.get().removeService(FunctionHolder.class);
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new anonymous descriptor whose getters return constants.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "aslfunctionsprovider";
			}

			@Override
			public String getVendor() {
				return "Qualara";
			}

			@Override
			public String getVersion() {
				return "1.0.0.0";
			}

			@Override
			public String getBuild() {
				return "1";
			}

			@Override
			public String getCopyright() {
				return "";
			}
		};
	}
}
