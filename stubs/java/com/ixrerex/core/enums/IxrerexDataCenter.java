// Stand-in for the document-scan SDK (com.ixrerex): not a public artifact.
package com.ixrerex.core.enums;

public enum IxrerexDataCenter {
    EU
}
