package com.solvavo.vm;

/**
 * Stand-in for the host runtime: the error a library throws to the script, with the
 * code and name that the host hands on to it.
 */
public class LuaError extends RuntimeException {
	private final int code;
	private final String name;

	public LuaError(String message, int code) {
		this(code, null, message);
	}

	public LuaError(int code, String name, String message) {
		super(message);
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
