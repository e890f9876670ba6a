package de.rendavia.mticket.services.resources;

import android.content.Context;

import de.rendavia.mticket.common.LogCat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

/**
 * Static helpers for file paths, SHA-1 sums and stream copying. The private constructor prevents
 * instances.
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    private FileUtils() {
        // hide constructor
    }

    /**
     * Creates all parent directories of this file (if they don't exist already),
     * can be used to prepare a file for creation.
     *
     * @param file File
     */
    public static void createFileDirectories(File file) {
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            // The result of mkdirs() is ignored. If the directories cannot be created, the later
            // attempt to open the file is what fails.
            parentFile.mkdirs();
        }
    }

    /**
     * Gets an absolute File path
     *
     * @param context Context
     * @param file    File
     * @return a new File, if the given file path object is relative it will be converted to an absolute path
     */
    public static File getAbsoluteFile(Context context, File file) {
        // A relative path keeps only its last name segment and is placed directly in the app's
        // files directory. For example, "a/b.txt" becomes "<filesDir>/b.txt", so relative
        // subfolders are dropped.
        if (!file.isAbsolute()) {
            return new File(context.getFilesDir().getAbsolutePath()
                    + File.separatorChar
                    + file.getName());
        }

        return file;
    }

    /**
     * Calculates the SHA1 sum of this file.
     *
     * @param file File
     * @return null if any error occurred
     */
    public static String getSha1(File file) {
        FileInputStream fileInputStream = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");

            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[32768];
            while (true) {
                int bytesRead = fileInputStream.read(buffer);
                if (bytesRead != -1) {
                    digest.update(buffer, 0, bytesRead);
                } else {
                    break;
                }
            }
            return digestToString(digest.digest());
        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            LogCat.stackTrace(TAG, "getSha1", e);
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates a String from the given resourcesInputStream.
     * The passed InputStream will be closed afterwards (shold be inside the finally block).
     *
     * @param inputStream An Inputstream
     * @return The data from the given inputstream as a string or null, if an error occured
     */
    public static String readToString(InputStream inputStream) {
        StringBuilder data = new StringBuilder();

        // No charset is given, so the bytes are decoded with the platform default charset.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

        char[] buffer = new char[32768];
        try {
            while (true) {
                int length = inputStreamReader.read(buffer);
                // read() returns -1 at end of stream, which ends the loop. With a non-empty buffer
                // it does not return 0, so the "> 0" test is only an end check.
                if (length > 0) {
                    data.append(buffer, 0, length);
                } else {
                    break;
                }
            }

            return data.toString();
        } catch (IOException e) {
            LogCat.stackTrace(TAG, "readToString", e);
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the given defaultInputStream to the given outputFile target.
     * <p>
     * Notice: Both streams will be closed!
     *
     * @param inputStream   stream to read from
     * @param outputFile    file to write to
     * @param writeChecksum whether the SHA1 hash should be calculated
     * @return SHA1 hash of this file or null if the writeChecksum flag is not set.
     * @throws IOException
     */
    public static String writeStreamToFile(InputStream inputStream, File outputFile, boolean writeChecksum) throws IOException {

        // If SHA1 is unavailable, digest stays null. The file is still written, but null is
        // returned as if no checksum had been requested.
        MessageDigest digest = null;
        if (writeChecksum) {
            try {
                digest = MessageDigest.getInstance("SHA1");
            } catch (NoSuchAlgorithmException e) {
                LogCat.stackTrace(TAG, "writeStreamToFile", e);
            }
        }
        // Parent directories must exist before FileOutputStream opens the file. Otherwise the open
        // throws FileNotFoundException.
        FileUtils.createFileDirectories(outputFile);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[32768];
            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead > 0) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                    if (digest != null) {
                        digest.update(buffer, 0, bytesRead);
                    }
                } else {
                    break;
                }
            }

            // The hash covers exactly the bytes written to the file. Read or write exceptions
            // propagate to the caller after both streams are closed below.
            if (digest != null) {
                return digestToString(digest.digest());
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    // We can ignore this
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // We can ignore this
                }
            }
        }
        return null;
    }

    private static String digestToString(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Each byte becomes exactly two lowercase hex digits. Adding 0x100 forces three digits
            // and substring(1) drops the leading "1". For example, 0x0a gives 0x10a, then "10a",
            // then "0a". A SHA-1 digest therefore yields 40 characters.
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Deletes a file or directory including all parent directories (up to the first non-empty
     * directory).
     *
     * @param file Either file or directory to be deleted.
     * @return Returns true if deletion was successful.
     */
    public static boolean deleteWithParents(File file) {
        // Climbs upward only while deletion succeeds. Deleting a non-empty directory fails, which
        // stops the climb at the first directory that still has content.
        boolean result = file.delete();
        if (result) {
            deleteWithParents(file.getParentFile());
        }
        return result;
    }

    /**
     * Get a list of files, including recursively all files of directories.
     *
     * @param file Either file or directory for which to return all files.
     * @param fileList Result list of found files.
     */
    public static void getFileList(File file, Collection<File> fileList) {
        try {
            if (file.exists()) {
                if (file.isDirectory()) {
                    // Only regular files are added, each as an absolute path; directories
                    // themselves are never added. On a SecurityException the list keeps whatever
                    // was collected before it.
                    for (File child : file.listFiles()) {
                        getFileList(child, fileList);
                    }
                } else {
                    fileList.add(file.getAbsoluteFile());
                }
            }
        } catch (SecurityException e) {
            LogCat.stackTrace(TAG, "getFileList", e);
        }
    }

    /**
     * Gets the File path for an sha1 hash value.
     * <p>
     * The sha1 file name will be split into matching folders
     * am126b8a4b9140a96e11a3ac0981ee1f7d3f2051c1
     * <p>
     * is split into:
     * <p>
     * am/126b8a4b9140a96e11a3ac0981ee1f7d3f2051c1
     *
     * @param folder base folder of the path
     * @param sha1   sha1 hash value
     * @return path of the blob file for the hash
     */
    public static String getPathForSha1(String folder, String sha1) {
        // The extra 7 characters are the two separators plus ".blob". sha1 needs at least 2
        // characters or append throws. For example, folder "f" and "ab12..." give
        // "f/ab/12....blob".
        return new StringBuilder(folder.length() + sha1.length() + 7)
                .append(folder)
                .append(File.separatorChar)
                .append(sha1, 0, 2)
                .append(File.separatorChar)
                .append(sha1, 2, sha1.length())
                .append(".blob")
                .toString();
    }
}
