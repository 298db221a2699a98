/*
 * A checked exception carrying no message; RestCredentialsException and RestParseException extend
 * it.
 */
package com.api.http.client;

public class RestException extends Exception {

	private static final long serialVersionUID = 1L;
}
