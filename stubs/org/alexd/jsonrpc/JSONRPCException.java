/*
 * Stand-in for the org.alexd.jsonrpc library, which no registry serves: the exception its
 * client throws when a call fails.
 */
package org.alexd.jsonrpc;

public class JSONRPCException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
