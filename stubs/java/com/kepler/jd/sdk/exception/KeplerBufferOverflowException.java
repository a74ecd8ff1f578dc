// Stand-in for the JD Kepler SDK (com.kepler.jd.sdk.exception.KeplerBufferOverflowException):
// the checked exception Kepler's page calls declare.
package com.kepler.jd.sdk.exception;

public class KeplerBufferOverflowException extends Exception {
}
