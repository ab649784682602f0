/*
 * Stand-in for the analytics SDK's user settings, which the wrapper only hands on.
 */
package com.lorviren;

public class UserConfig {
}
