/*
 * Declares an empty public class with no fields or methods.
 */
package com.velrovo.obvidex.utils;

public class JsonUtils {
}
