/*
 * Declares an empty interface with no methods or constants.
 */
package com.torvonix;

public interface Marker {
}
