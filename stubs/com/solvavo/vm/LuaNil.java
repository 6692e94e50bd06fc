package com.solvavo.vm;

/**
 * Stand-in for the host runtime: the script's nil value, the one instance that
 * stands for an absent value.
 */
public final class LuaNil {
	public static final LuaNil nil = new LuaNil();

	private LuaNil() {
	}

	@Override
	public String toString() {
		return "nil";
	}
}
