/*
 * Compiles one program that calls many functions of the function library and checks each result.
 * The server is started with only the aslfunctionsprovider module and stopped in a finally block.
 * In the printed tuples "_" marks a missing value, which the functions give for arguments outside
 * their domain, for text that cannot be converted, for invalid JSON and for an empty list.
 */
package com.qualara.ae.aslfunctions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.qualara.ae.asl.compiler.AslCompiler;
import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.asl.exception.CompilerException;
import com.qualara.ae.asl.values.VList;
import com.qualara.ae.module.ServerMain;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class AslFunctionsTest {

	@Test
	void programsCallTheFunctionLibrary() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "aslfunctionsprovider");
		ServerMain server = ServerMain.start(settings);
		try {
			// arccos(2), arccosh(0.5) and arctanh(1) are missing; arctan2(1, 1) = pi/4, so times 4
			// minus pi is about 0. The bits are 12 & 10 = 8, 12 | 10 = 14, 12 ^ 10 = 6, 12 & ~10 =
			// 4 and ~0 = -1. toInt("12abc") keeps the leading 12 and toInt(3.9) drops the
			// fraction. argMax and argMin return every index of the extreme value: [2, 3] and [1,
			// 3].
			AslRuntime rt = new AslCompiler(ServiceRegistrar.get().getService(FunctionHolder.class)).compile(
					"val abs1 = abs(-3)\n"
					+ "val acos = (arccos(2), arccosh(0.5), arctanh(1))\n"
					+ "val atan = arctan2(1, 1) * 4 - pi()\n"
					+ "val bits = (bitAnd(12, 10), bitOr(12, 10), bitXor(12, 10), bitAndNot(12, 10), bitNot(0))\n"
					+ "val conv = (toInt(\"12abc\"), toInt(3.9), toReal(2), toReal(\"x\"))\n"
					+ "val today = day(now())\n"
					+ "val best = argMax([3, 1, 5, 5], (x) => x)\n"
					+ "val least = argMin([3, 1, 5, 1], (x) => x)\n"
					+ "val probs = (cdfT(0, 5), cdfT(0, -1), cdfF(1, 2, 2))\n"
					+ "val stats = (maxN([1, 2.5, 3]), minN([1, 2.5]), sDevN([1, 2, 3, 4]), sumN([1, 2, 3]), sumN([]))\n"
					+ "val json = jsonPath(\"$.a.b\")(\"{\\\"a\\\": {\\\"b\\\": [1, 2]}}\")\n"
					+ "val badJson = jsonPath(\"$.a\", \"{\")");
			assertEquals(3L, rt.getValue("abs1"));
			assertEquals("( _, _, _ )", rt.getValue("acos").toString());
			assertEquals(0.0, (Double) rt.getValue("atan"), 1e-12);
			assertEquals("( 8, 14, 6, 4, -1 )", rt.getValue("bits").toString());
			assertEquals("( 12, 3, 2.0, _ )", rt.getValue("conv").toString());
			// day is compared with the current day of the month in UTC.
			assertEquals((long) Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_MONTH), rt.getValue("today"));
			assertEquals(new VList(2L, 3L), rt.getValue("best"));
			assertEquals(new VList(1L, 3L), rt.getValue("least"));
			// cdfT(0, 5) = 0.5, a negative degree of freedom gives a missing value, and cdfF(1, 2,
			// 2) = 0.5.
			assertEquals("( 0.5, _, 0.5 )", rt.getValue("probs").toString());
			// sDevN divides by n - 1: the squared deviations of 1..4 from 2.5 sum to 5, so sqrt(5
			// / 3); sumN of an empty list is missing.
			assertEquals("( 3.0, 1.0, " + Math.sqrt(5.0 / 3) + ", 6.0, _ )", rt.getValue("stats").toString());
			// jsonPath with one argument returns a function that takes the JSON text and gives the
			// matched part as JSON.
			assertEquals("[1,2]", rt.getValue("json"));
			assertNull(rt.getValue("badJson"));
			// Applying sin to a map is rejected when the program compiles, with CANNOT_APPLY_ON.
			assertEquals(AslFunctionsMessages.CANNOT_APPLY_ON, assertThrows(CompilerException.class,
					() -> new AslCompiler(ServiceRegistrar.get().getService(FunctionHolder.class)).compile("val a = sin({\"x\": 1})"))
					.getLocMsg().getMsgId());
		} finally {
			server.stop();
		}
	}
}
