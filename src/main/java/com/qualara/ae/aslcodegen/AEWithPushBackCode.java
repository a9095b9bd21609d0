package com.qualara.ae.aslcodegen;

import com.qualara.ae.asl.compiler.terms.codegen.Code;

import java.util.List;

/**
 * A component or a director that may instead be pushed back: it carries both its code for a
 * local run and the push-back code for a run in the data source.
 */
public class AEWithPushBackCode extends Code {

	private Code code;
	private PushBackCode pushBackCode;

	public AEWithPushBackCode(ComponentCode component, PushBackCode pushBackCode) {
		this((Code) component, pushBackCode);
	}

	public AEWithPushBackCode(DirectorCode director, PushBackCode pushBackCode) {
		this((Code) director, pushBackCode);
	}

	private AEWithPushBackCode(Code code, PushBackCode pushBackCode) {
		this.code = code;
		this.pushBackCode = pushBackCode;
	}

	public boolean isComponent() {
		return code instanceof ComponentCode;
	}

	public boolean isDirector() {
		return code instanceof DirectorCode;
	}

	public ComponentCode getComponentCode() {
		return (ComponentCode) code;
	}

	public DirectorCode getDirectorCode() {
		return (DirectorCode) code;
	}

	public PushBackCode getPushBackCode() {
		return pushBackCode;
	}

	@Override
	public String getName() {
		return code.getName();
	}

	@Override
	public String getShellName() {
		return code.getShellName() != null ? code.getShellName() : super.getShellName();
	}

	/** Adds the code run locally in place of the push-back. */
	public void revealAndPushTo(List<Code> localCode) {
		localCode.add(code);
	}

	/**
	 * The part left to run locally once the first numOperations operations of the push-back were
	 * assimilated by the data source.
	 */
	public AEWithPushBackCode partialDeassimilate(int numOperations) {
		Code rest = code.partialDeassimilate(numOperations);
		AEWithPushBackCode res = new AEWithPushBackCode(rest, pushBackCode);
		res.setStreamName(getStreamName());
		return res;
	}
}
