/*
 * Declares an empty final class with no fields or methods.
 */
package com.solletia.plugin.for_all;

public final class PlugMarker {
}
