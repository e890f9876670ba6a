/*
 * Loads images from URLs. One path delivers a decoded Bitmap asynchronously, opening the
 * connection on an I/O thread and emitting on the Android main thread. The other path downloads,
 * scales and PNG-encodes an image synchronously into bytes.
 */
package com.ixtatia.cynenix.android.utils;

import android.graphics.Bitmap;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.NoSuchElementException;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

public class IOUtils {

    public static Flowable<Bitmap> getImage(String stringUrl) {
        // The subscription's request and cancel do nothing, so the single bitmap is emitted as
        // soon as the download ends. I/O failures go to onError; a stream that does not decode
        // yields null, which the filter turns into completion with no item.
        return Flowable.unsafeCreate((Publisher<Bitmap>) s -> {
            s.onSubscribe(new Subscription() {
                @Override
                public void request(long n) {
                }

                @Override
                public void cancel() {
                }
            });
            try {
                URL url = new URL(stringUrl);
                HttpURLConnection connection = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                Bitmap decoded;
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    // The stream is closed before disconnect runs, and disconnect runs even when
                    // connect or decoding throws.
                    try (InputStream in = connection.getInputStream()) {
                        decoded = BitmapFactoryInstrumentation.decodeStream(in);
                    }
                } finally {
                    connection.disconnect();
                }
                s.onNext(decoded);
                s.onComplete();
            } catch (IOException | NoSuchElementException e) {
                s.onError(e);
            }
        }).filter(bitmap -> bitmap != null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Blocks the calling thread. The image is scaled to exactly 512 by 512 pixels regardless of
     * its aspect ratio and encoded as PNG, and both bitmaps are recycled before the bytes are
     * returned.
     */
    public static byte[] downloadImage(String url) throws Exception {
        Bitmap bitmap = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        InputStream in = null;

        in = new URL(url).openStream();
        bitmap = BitmapFactoryInstrumentation.decodeStream(in);
        in.close();
        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 512, 512, false);
        bmp.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, os);

        bitmap.recycle();
        bmp.recycle();

        byte[] array = os.toByteArray();

        os.close();

        return array;
    }
}
