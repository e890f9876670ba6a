// Stand-in for the document-scan SDK (com.ixrerex): not a public artifact.
package com.ixrerex.nv.data.document;

public enum NVDocumentType {
    DRIVER_LICENSE
}
