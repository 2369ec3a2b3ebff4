/*
 * Checked exception type with no fields or constructors of its own, so callers must declare or
 * catch it.
 */
package com.calrivik.bartontiles.app.exception;

public class UnSupportedMethodException extends Exception {
}
