// Stand-in for the document-scan SDK (com.ixrerex): not a public artifact.
package com.ixrerex.core.exceptions;

public class MissingPermissionException extends Exception {
}
