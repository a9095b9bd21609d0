package com.qualara.ae.componentframework;

/**
 * A progress event of a component execution, made by the native layer: the percentage done and a message.
 */
public class ComponentFrameworkEvent {

	private final int progress;
	private final String message;

	public ComponentFrameworkEvent(int progress, String message) {
		this.progress = progress;
		this.message = message;
	}

	public int getProgress() {
		return progress;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return progress + "% " + message;
	}
}
