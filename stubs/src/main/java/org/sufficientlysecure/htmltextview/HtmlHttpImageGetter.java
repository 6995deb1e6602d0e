// Stand-in for the html-textview library (org.sufficientlysecure.htmltextview): an Html.ImageGetter that
// downloads each <img> over HTTP in the background and shows it in the TextView once it has arrived.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HtmlHttpImageGetter implements Html.ImageGetter {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "HtmlHttpImageGetter");
        thread.setDaemon(true);
        return thread;
    });

    private final WeakReference<TextView> container;
    private final String baseUrl;
    private final boolean matchParentWidth;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param baseUrl          resolves relative image sources; null takes sources as they are
     * @param matchParentWidth scales every image to the text view's width
     */
    public HtmlHttpImageGetter(TextView textView, String baseUrl, boolean matchParentWidth) {
        this.container = new WeakReference<>(textView);
        this.baseUrl = baseUrl;
        this.matchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable placeholder = new UrlDrawable();
        HttpUrl url = resolve(source);
        if (url == null) {
            return placeholder;
        }
        LOADER.execute(() -> {
            Bitmap bitmap = download(url);
            if (bitmap != null) {
                mainHandler.post(() -> show(placeholder, bitmap));
            }
        });
        return placeholder;
    }

    private HttpUrl resolve(String source) {
        if (source == null) {
            return null;
        }
        if (baseUrl != null) {
            HttpUrl base = HttpUrl.parse(baseUrl);
            if (base != null) {
                return base.resolve(source);
            }
        }
        return HttpUrl.parse(source);
    }

    private static Bitmap download(HttpUrl url) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            try (InputStream in = body.byteStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void show(UrlDrawable placeholder, Bitmap bitmap) {
        TextView textView = container.get();
        if (textView == null) {
            return;
        }
        BitmapDrawable image = new BitmapDrawable(textView.getResources(), bitmap);
        int width = image.getIntrinsicWidth();
        int height = image.getIntrinsicHeight();
        int available = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // The library scales only when matchParentWidth is set, and then to the view's full width.
        // This stub measures the width inside the padding instead, and it also shrinks any image
        // wider than that when matchParentWidth is false.
        if (available > 0 && (matchParentWidth || width > available)) {
            height = Math.round(height * (available / (float) width));
            width = available;
        }
        image.setBounds(0, 0, width, height);
        placeholder.image = image;
        placeholder.setBounds(0, 0, width, height);
        // Setting the same text again makes the layout take the image's new size.
        textView.setText(textView.getText());
    }

    /** What the text holds in the image's place; it draws the image once it has been loaded. */
    private static final class UrlDrawable extends Drawable {

        Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
