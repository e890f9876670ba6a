// Stand-in for the document-scan SDK (ixrerex.netverify.core): not a public artifact. Completes
// the partial copy in src/main/java (FrameSaver, SpinnerView).
package ixrerex.netverify.core;

/** One camera preview frame; FrameSaver reads data as RGB, 3 bytes per pixel. */
public class PreviewFrame {
    public byte[] data;
    public int width;
    public int height;
}
