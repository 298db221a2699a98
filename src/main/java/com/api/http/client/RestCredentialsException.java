/*
 * A RestException subtype that adds no fields or message of its own.
 */
package com.api.http.client;

public class RestCredentialsException extends RestException {

	private static final long serialVersionUID = 1L;
}
