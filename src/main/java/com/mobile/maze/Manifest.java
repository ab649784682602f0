/*
 * Declares an empty final class with no members.
 */
package com.mobile.maze;

public final class Manifest {
}
