/*
 * Unused parameters arrive as empty strings, going by the tests' recorded callbacks.
 */
package com.xd.utils;

/**
 * Implemented by Unity's scripts: each result goes back as the call's name and five strings.
 */
public interface IExternalCallBack {
	void Call(String name, String p1, String p2, String p3, String p4, String p5);
}
