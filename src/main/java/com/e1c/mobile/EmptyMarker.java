/*
 * Marker interface with no members; implementing it adds no methods.
 */
package com.e1c.mobile;

public interface EmptyMarker {}
