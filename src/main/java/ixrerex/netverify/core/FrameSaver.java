/*
 * Background thread that keeps a rolling set of JPEG snapshots taken from camera preview frames.
 * enqueue accepts at most one frame per 500 ms, and only while the paused flag is set, into a
 * concurrent queue. run polls that queue, turns each frame into a bitmap, writes it to the data
 * directory and records its path, keeping only the newest keepCount paths and deleting older
 * files. getSavedPaths clears the flag and returns a selection of up to maxFrames paths, oldest
 * first. savedPaths is guarded by this object's monitor, which is shared by run, resetQueue and
 * getSavedPaths.
 */
package ixrerex.netverify.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixrerex.commons.camera.CameraUtils;
import com.ixrerex.commons.log.Log;
import com.ixrerex.core.environment.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FrameSaver extends Thread {

    /**
     * Number of newest saved paths kept; older files are deleted.
     */
    private int keepCount;
    /**
     * Upper bound on the size of the getSavedPaths result; zero makes enqueue ignore every frame.
     */
    private int maxFrames;
    /**
     * Time of the last accepted frame, used to throttle enqueue.
     */
    private long lastSaveTime;

    /**
     * Frames are accepted only while this is true.
     */
    private boolean paused;
    private File dataDir;

    private Queue<PreviewFrame> pendingFrames;
    /**
     * Newest path at index 0, oldest at the end.
     */
    private LinkedList<String> savedPaths;

    public FrameSaver(Context context, int maxFrames, int keepCount) {
        dataDir = Environment.getDataDirectory(context);
        pendingFrames = new ConcurrentLinkedQueue<PreviewFrame>();
        savedPaths = new LinkedList<String>();
        this.maxFrames = maxFrames;
        this.keepCount = keepCount;
        resetQueue();
    }

    /**
     * Clears only the in-memory lists; files already written stay on disk.
     */
    public synchronized void resetQueue() {
        pendingFrames.clear();
        savedPaths.clear();
        System.gc();
    }

    public void enqueue(PreviewFrame frameObj) {
        try {
            if (maxFrames == 0) {
                return;
            }
            long currTime = System.currentTimeMillis();
            // Throttles to one frame per 500 ms, measured from the last frame that was accepted,
            // not the last one offered.
            if (isInterrupted() || (currTime - lastSaveTime) < 500) {
                return; // no need to save frame unless 500ms have passed
            }
            // Frames are queued only while the flag is set, so getSavedPaths, which clears it,
            // also stops collection.
            if (!isPaused()) {
                return;
            }

            lastSaveTime = currTime;
            pendingFrames.add(frameObj);
        } catch (OutOfMemoryError e) {
            // On memory exhaustion, all pending frames are dropped so their buffers can be freed.
            pendingFrames.clear();
            Log.printStackTrace(e);
            System.gc();
        }
    }

    public synchronized String[] getSavedPaths() {
        setPaused(false);
        String[] result;
        // Copies in reverse so that the result runs from oldest to newest.
        if (savedPaths.size() <= maxFrames) {
            // return all
            result = new String[savedPaths.size()];
            for (int i = 0; i < savedPaths.size(); ++i) {
                result[savedPaths.size() - 1 - i] = savedPaths.get(i);
            }
        } else {
            result = new String[maxFrames];
            // Example: with maxFrames 4 and 10 paths, the newest two go to result[3] and
            // result[2]; last is 2 and step is max(1, (9-2)/2) = 3, so result[0] = path 9 and
            // result[1] = path 6, giving [9, 6, 1, 0] from oldest to newest.
            int half = maxFrames / 2;
            // save first half
            for (int i = 0, j = maxFrames - 1; i < half; ++i, --j) {
                result[j] = savedPaths.get(i);
            }
            // When maxFrames is odd, the older, sampled part gets the extra slot.
            int last = half + (maxFrames % 2);
            int step = Math.max(1, ((savedPaths.size() - 1) - last) / last);
            // and last part
            for (int i = 0, j = savedPaths.size() - 1; j >= last && i < last; j = j - step, ++i) {
                // Stepping from the oldest path toward the newest, with j kept at or above last,
                // so the sampled paths never reuse the indices already taken by the newest half.
                result[i] = savedPaths.get(j);
            }
        }
        return result;
    }

    @Override
    public void run() {
        Bitmap img;
        PreviewFrame nv;

        int frameNo = 0;
        // Polls continuously until the thread is interrupted.
        while (!isInterrupted()) {
            nv = pendingFrames.poll();
            if (nv != null) {
                try {
                    // Names use a four-digit counter that only increases within one run, so a name
                    // does not repeat in that run.
                    String path = String.format("tmp_%04d", frameNo++);
                    img = CameraUtils.rgb2bitmap(nv.data, nv.width, nv.height);
                    saveBitmap(img, dataDir, path, Bitmap.CompressFormat.JPEG, 70);
                    synchronized (this) {
                        // Update and trimming happen under the same lock that getSavedPaths takes,
                        // so a reader never sees the list mid-change.
                        savedPaths.addFirst(dataDir.getAbsolutePath() + "/" + path);
                        // Drops the oldest path and deletes its file once more than keepCount
                        // paths are held.
                        if (savedPaths.size() > keepCount) {
                            path = savedPaths.removeLast();
                            new File(path).delete();
                        }
                    }
                    System.gc();
                } catch (Exception e) {
                    // A failure on one frame, including IllegalStateException from writeBytes, is
                    // logged, and the loop moves on to the next frame.
                    Log.printStackTrace(e);
                }
            }
        }
        // After interruption, pending frames and recorded paths are cleared.
        resetQueue();
    }

    private void saveBitmap(Bitmap img, File path, String fileName, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses into memory first, so the file is written in one call.
        img.compress(format, quality, stream);
        byte[] byteArray = stream.toByteArray();
        writeBytes(byteArray, path, fileName, false);
    }

    private void writeBytes(byte[] bytes, File path, String fileName, boolean append) {
        try {
            File file = new File(path, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // append is false here, so an existing file with the same name is overwritten.
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            Log.printStackTrace(e);
            // I/O failures are logged and rethrown as unchecked IllegalStateException.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            Log.printStackTrace(e);
            throw new IllegalStateException(e);
        }
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }
}
