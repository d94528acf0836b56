/*
 * Plays an animated GIF decoded with android.graphics.Movie by drawing the frame for the current
 * time in each onDraw and then invalidating again, so frames keep advancing while a movie is set.
 * A movie is installed through the setResource overloads: a raw resource or a byte array is
 * decoded on the calling thread and then re-measured and redrawn through refreshMovie, while a URL
 * is handed to a task on a thread pool shared by every instance. onMeasure sizes the view from its
 * layout params, using the movie's pixel size for wrap_content and zero when no movie is set.
 */
package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obteria.macyandlarry.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GifView extends View {
    /**
     * Decoded animation; onDraw, onMeasure and measureMovie all check it for null before use.
     */
    private Movie movie;
    /**
     * Uptime of the first onDraw, with zero meaning not started; it is never reset, so playback
     * time is counted from that first draw, not from when a movie was set.
     */
    private long startTime;

    /**
     * Static, so one cached pool serves every GifView, creating threads on demand and reusing idle
     * ones.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Field initializers run after the super constructor returns, so getContext() is already valid
     * here.
     */
    final Handler handler = new GifHandler(this, getContext()
                    .getMainLooper());

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Measures before invalidating so the next draw sees a size that matches the new movie.
     */
    private final void refreshMovie() {
        measureMovie();
        invalidate();
    }

    /**
     * Measures with EXACTLY specs of the movie's width and height, and does nothing without a
     * movie; onMeasure still applies its layout-param rules, so a fixed layout width of 300 stays
     * 300.
     */
    private final void measureMovie() {
        if (movie != null)
                measure(
                                MeasureSpec.makeMeasureSpec(movie.width(),
                                                MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(movie.height(),
                                                MeasureSpec.EXACTLY));
    }

    /**
     * Reads the stream in 1024-byte chunks until a read returns 0 or -1 and returns the collected
     * bytes; any exception prints its trace and yields null, and the stream is left open for the
     * caller to close.
     */
    final static byte[] readStream(InputStream inStream) {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inStream.read(buffer)) > 0)
                outSteam.write(buffer, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        byte[] data = outSteam.toByteArray();

        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // uptimeMillis does not count deep sleep, so time spent asleep is not added to the
        // animation clock.
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
                startTime = now;
        }
        if (movie != null) {
                int dur = movie.duration();
                // A duration of 0 is replaced by 1000 so the modulo below never divides by zero.
                if (dur == 0) {
                        dur = 1000;
                }
                // Wraps elapsed time into a single loop, e.g. 2500 ms after start with a 1000 ms
                // duration gives setTime(500).
                int relTime = (int) ((now - startTime) % dur);
                movie.setTime(relTime);
                movie.draw(canvas, 0, 0);
                // Invalidating from onDraw schedules the next frame, so drawing repeats for as
                // long as a movie is set; with no movie nothing is rescheduled.
                invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final ViewGroup.LayoutParams params = getLayoutParams();
        // FILL_PARENT has the same value as MATCH_PARENT, so match_parent layouts also take these
        // branches.
        final boolean matchWidth = params.width == ViewGroup.LayoutParams.FILL_PARENT;
        final boolean matchHeight = params.height == ViewGroup.LayoutParams.FILL_PARENT;
        final boolean wrapWidth = params.width == ViewGroup.LayoutParams.WRAP_CONTENT;
        final boolean wrapHeight = params.height == ViewGroup.LayoutParams.WRAP_CONTENT;

        // With both dimensions filling the parent the default View measurement is used and the
        // movie size plays no part.
        if (matchWidth && matchHeight) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (movie != null) {
                requestLayout();
                // Per dimension, match takes the spec size, wrap takes the movie's size and
                // anything else the fixed layout size; e.g. width wrap_content and height 120 with
                // a 200x150 movie measures 200x120.
                setMeasuredDimension(
                                matchWidth ? MeasureSpec
                                                .getSize(widthMeasureSpec)
                                                : wrapWidth ? movie.width()
                                                                : params.width,
                                matchHeight ? MeasureSpec
                                                .getSize(heightMeasureSpec)
                                                : wrapHeight ? movie.height()
                                                                : params.height);

        } else {
                // Without a movie, wrap_content collapses to 0 while match and fixed sizes apply
                // as above.
                setMeasuredDimension(matchWidth ? MeasureSpec
                                .getSize(widthMeasureSpec)
                                : wrapWidth ? 0 : params.width,
                                matchHeight ? MeasureSpec
                                                .getSize(heightMeasureSpec)
                                                : wrapHeight ? 0 : params.height);
        }
    }

    /**
     * Decodes synchronously; the stream is closed in finally even if decoding throws, and
     * refreshMovie is called even when the result is null, in which case it only invalidates.
     */
    public void setResource(int resId) {
        InputStream is = getResources()
                        .openRawResource(resId);

        try {
            movie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        refreshMovie();
    }

    /**
     * Returns at once; the load runs as a GifLoadTask on the shared pool instead of the calling
     * thread.
     */
    public void setResource(String url) {
        executor.execute(new GifLoadTask(this, url));
    }

    /**
     * bs must be non-null since its length is read; a null decode still replaces the previous
     * movie, so onDraw stops drawing, but no refresh is requested.
     */
    public void setResource(byte[] bs) {
        movie = Movie.decodeByteArray(bs, 0, bs.length);
        if (movie != null) {
                DebugLog.d( "move width:" + movie.width());
                DebugLog.d("move height:" + movie.height());
                refreshMovie();
        }

    }
}
