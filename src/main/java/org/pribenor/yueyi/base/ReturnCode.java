/*
 * Holds the returnCode text the server sends on success; callers compare it as a string.
 */
package org.pribenor.yueyi.base;

/**
 * 服务器返回码
 */
public class ReturnCode {
	public static final String SUCCESS = "0000";
}
