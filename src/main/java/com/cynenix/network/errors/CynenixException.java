/*
 * Abstract IOException base that the API and HTTP exception types extend.
 */
package com.cynenix.network.errors;

import java.io.IOException;

public abstract class CynenixException extends IOException {
}
