/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.torvonix;

	public interface Marker2 {
	}
