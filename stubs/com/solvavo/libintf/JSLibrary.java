package com.solvavo.libintf;

/**
 * Stand-in for the host runtime: a library of script calls. The host looks a library up
 * by its namespace and calls execute with the script's method name and arguments.
 */
public abstract class JSLibrary {
	public abstract String getNameSpace();

	public abstract Object[] execute(String methodName, Object[] args);
}
