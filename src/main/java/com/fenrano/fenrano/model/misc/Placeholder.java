/*
 * Declares an empty class with no fields, methods or state.
 */
package com.fenrano.fenrano.model.misc;

public class Placeholder {
}
