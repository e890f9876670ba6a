/*
 * Reads server-sent events from a UTF-8 stream and passes data payloads to a Processor. readEvents
 * loops over blocks of "event: name", "data: payload" and an empty line. It stops at a close
 * event, at end of stream or on an I/O error, and reports the end through onClose or onError.
 */
package com.ixtatia.cynenix.android.loaders;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class SseReader extends InputStreamReader {

    public SseReader(InputStream in) throws UnsupportedEncodingException {
        super(in, "utf-8");
    }

    public interface Processor {
        void onData(String data);
        void onClose();
        void onError();
    }

    public void readEvents(Processor processor) {
        try {
            while (true) {
                // event field
                if (read() == -1) {
                    processor.onError();
                    return;
                }
                String event = readLine();
                String eventName = event.substring(6);
                if (eventName.equals("close")) {
                    processor.onClose();
                    break;
                }

                // data field
                String line = readLine();
                // Only text after the 6-character "data: " prefix is passed on, so "data: 42"
                // gives "42" and a bare "data: " calls nothing.
                if (line.length() > 6) {
                    String data = line.substring(6);
                    processor.onData(data);
                }

                // extra empty field
                skipLine();
            }
        } catch (IOException ex) {
            processor.onError();
        }
    }

    /**
     * Splits only on '\n' (code 10). A stream that ends mid-line throws, and readEvents reports
     * that as onError.
     */
    private String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        while (true) {
            int c = read();
            if (c == -1) {
                throw new IOException("unexpected end of stream");
            }
            if (c == 10) {
                break;
            } else {
                line.append((char)c);
            }
        }
        return line.toString();
    }

    private void skipLine() throws IOException {
        if (read() == -1) {
            throw new IOException("unexpected end of stream");
        }
    }

}
