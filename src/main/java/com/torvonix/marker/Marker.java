/*
 * Declares a final class with no members, state or behavior, which cannot be subclassed.
 */
package com.torvonix.marker;

public final class Marker {
}
