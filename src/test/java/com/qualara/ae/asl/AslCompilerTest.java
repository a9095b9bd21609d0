/*
 * Exercises the ASL compiler: values and types of declarations, missing values with and without
 * null-as-false, the message ids of compile errors, and parenthesised function types. One server
 * with only the aslfunctionsprovider module runs for the whole class. The compiler is built once
 * from the registered FunctionHolder and shared by every test, each of which compiles its own
 * program.
 */
package com.qualara.ae.asl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.qualara.ae.asl.compiler.AslCompiler;
import com.qualara.ae.asl.compiler.AslParams;
import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.asl.compiler.FunctionDef;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.asl.compiler.types.IntType;
import com.qualara.ae.asl.exception.CompilerException;
import com.qualara.ae.asl.values.VList;
import com.qualara.ae.asl.values.VTuple;
import com.qualara.ae.combparser.CombParserMessages;
import com.qualara.ae.module.ServerMain;
import com.qualara.utilities.i18n.LocMsgId;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AslCompilerTest {

	private static ServerMain server;
	private static AslCompiler compiler;

	@BeforeAll
	static void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "aslfunctionsprovider");
		server = ServerMain.start(settings);
		compiler = new AslCompiler(ServiceRegistrar.get().getService(FunctionHolder.class));
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void compilesDeclarationsAndReadsTheirValues() {
		// a = 1 + 6 - 2 = 5. In b, 3 ^ 2 is taken first, so 2 ^ 9 = 512 and 512 % 5 = 2.0, whereas
		// left grouping would give 64 % 5 = 4. c = true and false or false = false. r = (sign(-5),
		// inc(5), t.1, l.tail) = (-1, 6, "x", [2, 3]), so t.1 is the second element.
		AslRuntime rt = compiler.compile(
				"// values\n"
				+ "val a = 1 + 2 * 3 - 4 / 2\n"
				+ "val b = 2 ^ 3 ^ 2 % 5\n"
				+ "val c = a > 4 and !(a == 5) or false\n"
				+ "val l = [a, 2, 3]\n"
				+ "val t = (l.head, \"x\", 'y')\n"
				+ "val sign = (n) => match { case n > 0 => 1 case n < 0 => -1 case _ => 0 }\n"
				+ "val add = (x: Int) => (y: Int) => x + y\n"
				+ "val inc = add(1)\n"
				+ "val later = (x: a) => () => x\n"
				+ "val r = (sign(-a), inc(a), t.1, l.tail)");
		// Integers come back as Long values.
		assertEquals(5L, rt.getValue("a"));
		assertEquals(IntType.get(), rt.getValueType("a"));
		assertEquals(2.0, rt.getValue("b"));
		assertEquals(false, rt.getValue("c"));
		assertEquals(new VTuple(-1L, 6L, "x", new VList(2L, 3L)), rt.getValue("r"));
		// Applying add to one argument leaves a function of type Int => Int.
		assertEquals("Int => Int", rt.getFunction("inc").getType().toString());
		// later(7) returns a function of no arguments, so it is applied to null and gives 7.
		assertEquals(7L, ((FunctionDef) rt.getFunction("later").apply(7L)).apply(null));
		// An undeclared name gives null instead of throwing.
		assertNull(rt.getValue("undeclared"));
	}

	@Test
	void missingValuesFollowNullAsFalse() {
		// 1 / 0 gives a missing value, and comparing it also gives a missing value when logic is
		// three-valued.
		String program = "val m = 1 / 0 == 1\nval n = !(1 / 0 > 2)";
		AslRuntime threeValued = compiler.compile(program);
		assertNull(threeValued.getValue("m"));
		assertNull(threeValued.getValue("n"));
		// With NULL_AS_FALSE the missing comparison counts as false, so m = false and n = !false =
		// true.
		AslRuntime twoValued = compiler.compile(program, new AslParams().set(AslParams.NULL_AS_FALSE, "true"));
		assertEquals(false, twoValued.getValue("m"));
		assertEquals(true, twoValued.getValue("n"));
	}

	/**
	 * Compiles the program, expects a CompilerException and returns its message id.
	 */
	private static LocMsgId codeOf(String program) {
		return assertThrows(CompilerException.class, () -> compiler.compile(program)).getLocMsg().getMsgId();
	}

	@Test
	void reportsWhatIsWrongWithAProgram() {
		assertEquals(AslCompilerMessages.UNKNOWN_NAME, codeOf("val a = b + 1"));
		assertEquals(AslCompilerMessages.TYPE_MISMATCH, codeOf("val a = 1 + \"x\""));
		assertEquals(AslCompilerMessages.TYPE_MISMATCH, codeOf("val a = [1, \"x\"]"));
		assertEquals(AslCompilerMessages.TYPE_MISMATCH, codeOf("val f = (x: Int) => x\nval a = f('c')"));
		assertEquals(AslCompilerMessages.MEMBER_NOT_FOUND, codeOf("val a = (1, 2).5"));
		assertEquals(AslCompilerMessages.TERM_ALREADY_DECLARED, codeOf("val a = 1\nval a = 2"));
		assertEquals(AslCompilerMessages.RESERVED_WORD, codeOf("val match = 1"));
		// b is declared after a, yet the cycle is reported as a recursive value, not as an unknown
		// name.
		assertEquals(AslCompilerMessages.RECURSIVE_VALUE, codeOf("val a = b\nval b = a"));
		// An unclosed parenthesis fails in the combinator parser, so its id comes from
		// CombParserMessages.
		assertEquals(CombParserMessages.EXPECTED, codeOf("val a = (1 + 2"));
	}

	@Test
	void aTypeInParenthesesIsTheTypeItEncloses() {
		// twice applies f two times: (1 + 1) + 1 = 3.
		AslRuntime rt = compiler.compile("val twice = (f: (Int => Int)) => (x: Int) => f(f(x))\nval a = twice((n: Int) => n + 1)(1)");
		assertEquals(3L, rt.getValue("a"));
	}
}
