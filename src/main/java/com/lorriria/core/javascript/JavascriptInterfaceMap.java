/*
 * Declares a public class with no fields or methods.
 */
package com.lorriria.core.javascript;

public class JavascriptInterfaceMap {
}
