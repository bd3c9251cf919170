// Stand-in for the Facebook SDK's error, which can't reach Facebook here.
package com.facebook;

/**
 * Only the no-argument constructor is declared, while the SDK's exception also takes a message or
 * a cause.
 */
public class FacebookException extends RuntimeException {
}
