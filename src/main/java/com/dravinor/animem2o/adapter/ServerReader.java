package com.dravinor.animem2o.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravinor.animem2o.R;

import d.e.b.c.n.b_2;
import d.f.a.C;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves server pages to playable links and hands links to a video player. It also offers a
 * prompt that opens an app's store page.
 */
public class ServerReader {
    public WeakReference<Context> contextRef;
    public b_2 dialog;
    /**
     * Set before the dialog is shown. While null, the accept button only closes the dialog. Both
     * buttons reset it so a later prompt never reuses an old package.
     */
    public String packageName = null;

    public ServerReader(final WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
        final b_2 builder = new b_2(contextRef.get(), R.style.DialogRequestTheme);
        builder.b(R.layout.dialog_installapp);
        builder.b(R.string.accept_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(packageName==null){
                    dialog.cancel();
                }else {
                    // Falls back to the web store page when no installed app handles the market
                    // scheme.
                    try {
                        contextRef.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        contextRef.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    packageName = null;
                    dialog.cancel();
                }
            }
        });
        builder.a(R.string.refuse_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                packageName = null;
                dialog.cancel();
            }
        });
        builder.a.r = false;
        this.dialog = builder;
    }

    public static HttpURLConnection openConnection2(String url) {
        return createGetConnection(url);
    }

    /**
     * Returns null when opening fails, for example on a malformed URL. No request goes out here,
     * because the connection is made on first use. Every request carries the same fixed desktop
     * browser User-Agent.
     */
    public static HttpURLConnection createGetConnection(String url) {
        HttpURLConnection con = null;
        try {
            URL urlObj = new URL(url);
            con = (HttpURLConnection) urlObj.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.33 (KHTML, like Gecko) Chrome/27.0.1438.7 Safari/537.33");
        } catch (IOException e) {
        }

        return con;
    }

    /**
     * JavascriptInterface callbacks arrive off the main thread, so the result is posted to the
     * main looper before the holder is touched.
     */
    public static void scrapeWithWebView(final AdapterServers.ServerViewHolder holder, final String url, final String serverCode, Context context) {
        final WebView webView = new WebView(context);

        webView.setWillNotDraw(true);
        webView.addJavascriptInterface(new JavaScriptServer() {
            @Override
            @JavascriptInterface
            public void start_server(final String html) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        List<String> video_urls = new ArrayList<>();
                        if(html!=null) {
                            video_urls.add(html);
                        }

                        // A null result binds an empty list. The list is cleared right after the
                        // call, so bindSources has to copy anything it keeps.
                        holder.bindSources(video_urls, null);
                        video_urls.clear();

                    }
                });
            }
        }, "ServerReader");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                // serverCode is pasted into the script unchanged, so it must be a complete
                // JavaScript expression. It runs again on every page-finished callback.
                webView.loadUrl("javascript:window.ServerReader.start_server(" + serverCode + ");");
            }
        });

        webView.loadUrl(url);
    }

    public static void fetchServers(final AdapterServers.ServerViewHolder holder, final String url, final Context context, final boolean haveCookie) {
        C fetcher = new C(context);
        fetcher.c = new C.a_2() {
            @Override
            public void a(ArrayList<d.f.a.a.a_2> sources, boolean isMultiple) {
                // With several sources, every URL is bound along with its format. Otherwise only
                // the first source's URL is bound, without formats. In both cases the cookie comes
                // from the first source.
                if (isMultiple) {
                    List<String> urls = new ArrayList<>();
                    List<String> formats = new ArrayList<>();
                    for (d.f.a.a.a_2 mSources : sources) {
                        urls.add(mSources.b);
                        formats.add(mSources.a);
                    }

                    if (haveCookie) {
                        holder.cookie = sources.get(0).c;
                    }

                    holder.bindSources(urls, formats);
                    urls.clear();
                    formats.clear();
                } else {
                    if (haveCookie) {
                        holder.cookie = sources.get(0).c;
                    }
                    List<String> urls = new ArrayList<>();
                    urls.add(sources.get(0).b);
                    holder.bindSources(urls, null);
                    urls.clear();
                }
            }

            @Override
            public void a() {
                // Failure binds null lists, not empty ones.
                holder.bindSources(null, null);
            }
        };
        fetcher.a(url);
    }

    /**
     * Returns false both for a disabled package and for one that is not installed.
     */
    public static boolean isAppEnabled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch(PackageManager.NameNotFoundException e) {
            return false;  // Package does not exist
        }
    }

    // Free space of the given path in megabytes
    public static long getAvailableMegabytes(File file) {
        StatFs stat = new StatFs(file.getPath());
        // The cast to long comes before the multiply so large volumes don't overflow int. For
        // example, 4096-byte blocks times 51,200 free blocks gives 209,715,200 bytes, which is 200
        // MB.
        return (long) stat.getBlockSize() * stat.getAvailableBlocks() / 1048576L;
    }

    // Picks a storage root with at least 150 MB free, or null if none has
    public static String getStoragePath() {
        // External storage is preferred, then the data directory. A null external state goes
        // straight to the data directory.
        File dir;
        if (Environment.getExternalStorageState() == null) {
            if (getAvailableMegabytes(Environment.getDataDirectory()) >= 150L) {
                dir = Environment.getDataDirectory();
            } else {
                dir = null;
            }
        } else if (getAvailableMegabytes(Environment.getExternalStorageDirectory()) >= 150L) {
            dir = Environment.getExternalStorageDirectory();
        } else if (getAvailableMegabytes(Environment.getDataDirectory()) >= 150L) {
            dir = Environment.getDataDirectory();
        } else {
            dir = null;
        }
        if (dir == null) {
            return null;
        }
        return dir.getAbsolutePath() + "/AnimeM2O";
    }

    public void openVideoPlayer(final String url, final String episodeName, final String cookie, boolean haveCookie) {
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        intent.setDataAndType(Uri.parse(url), "video/*");


        intent.putExtra("title", episodeName);
        intent.putExtra("com.android.extra.filename", episodeName);

        // The same cookie goes into three extras: a plain string, a name/value array and a header
        // bundle. A player that reads any one of them gets it.
        if (haveCookie) {
            intent.putExtra("Cookies", cookie);
            intent.putExtra("headers", new String[]{"Cookie", cookie});
            Bundle headers = new Bundle();
            headers.putString("Cookie", cookie);
            intent.putExtra("android.media.intent.extra.HTTP_HEADERS", headers);
        }

        Intent chooser = Intent.createChooser(intent, "Open With : ");
        // contextRef must still hold a live context at this point.
        contextRef.get().startActivity(chooser);
    }

    abstract static class JavaScriptServer {
        public JavaScriptServer() {}

        @JavascriptInterface
        public abstract void start_server(String html);
    }
}
