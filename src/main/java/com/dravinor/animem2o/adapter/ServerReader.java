/*
 * Turns a video host's page URL into playable links and hands them to an
 * AdapterServers.ServerViewHolder through bindSources. Links come from three kinds of source: a
 * hidden WebView that evaluates a JavaScript expression on the loaded page, the XGetter library,
 * and AsyncTask retrievers that read a page from a connection made by createGetConnection and pull
 * links out with a regex. Two of the retrievers follow a download button to a second page. An
 * instance holds a weak context for openVideoPlayer and for a prepared install-app dialog whose
 * buttons read and reset packageName. Static helpers check whether a package is enabled and pick a
 * storage directory with enough free space.
 */
package com.dravinor.animem2o.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.helpers.ServersAndFormats;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.htetznaing.xgetter.XGetter;
import com.htetznaing.xgetter.Model.XModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerReader {
    /**
     * Every use calls get() with no null check, so the context has to be alive when a dialog
     * button is pressed or openVideoPlayer runs.
     */
    public WeakReference<Context> contextRef;
    /**
     * Only configured here; showing it is left to callers, who set packageName beforehand so the
     * accept button knows which store listing to open.
     */
    public MaterialAlertDialogBuilder dialog;
    /**
     * Null means nothing to install, and the accept button then only closes the dialog; each
     * button that acts on it resets it to null afterwards.
     */
    public String packageName = null;

    public ServerReader(final WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
        // The context is read once here, and the builder keeps it for building the dialog later.
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(contextRef.get(), R.style.DialogRequestTheme);
        builder.setView(R.layout.dialog_installapp);
        builder.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(packageName==null){
                    dialog.cancel();
                }else {
                    // The market scheme targets the store app; if no app handles it, the
                    // ActivityNotFoundException falls back to the same listing on the web.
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
        builder.setNegativeButton(R.string.refuse_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                packageName = null;
                dialog.cancel();
            }
        });
        // Back and outside taps cannot dismiss it, so it closes only through the buttons, which
        // are also where packageName is cleared.
        builder.setCancelable(false);
        this.dialog = builder;
    }

    /**
     * Only creates and configures the request; openConnection does not connect, so network work
     * starts when the caller asks for the response. Any IOException, a malformed URL included,
     * yields null, which the retrievers test before use.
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
     * Loads url in an off-screen WebView and, when the page finishes, evaluates jsExpression in it
     * and sends the value back through the JavaScript bridge. The holder is bound on the main
     * thread with a one-element list, or an empty list if the value is null; formats are always
     * null.
     */
    public static void scrapeWithWebView(final AdapterServers.ServerViewHolder holder, final String url, final String jsExpression, Context context) {
        final WebView webView = new WebView(context);

        // The view is never attached or drawn; it exists only to run the page and its scripts.
        webView.setWillNotDraw(true);
        // The bridge name "ServerReader" is the name the injected script calls in onPageFinished,
        // so the two strings have to match.
        webView.addJavascriptInterface(new JavaScriptServer() {
            @Override
            @JavascriptInterface
            public void start_server(final String html) {
                // Bridge methods are called on a WebView background thread, so binding is posted
                // to the main looper before the holder is touched.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        List<String> video_urls = new ArrayList<>();
                        if(html!=null) {
                            video_urls.add(html);
                        }

                        holder.bindSources(video_urls, null);
                        // The list is emptied right after binding, so bindSources has to copy
                        // anything it keeps.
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
                // jsExpression is pasted into the script unchanged, so it must be a complete
                // JavaScript expression. It runs again on every page-finished callback.
                webView.loadUrl("javascript:window.ServerReader.start_server(" + jsExpression + ");");
            }
        });

        webView.loadUrl(url);
    }

    /**
     * Lets XGetter resolve url and turns its XModel results into a URL list plus, when several
     * sources come back, a parallel list of quality labels. With haveCookie the first source's
     * cookie is stored on the holder before binding; an error binds two nulls.
     */
    public static void fetchServers(final AdapterServers.ServerViewHolder holder, final String url, final Context context, final boolean haveCookie) {
        XGetter fetcher = new XGetter(context);
        fetcher.onFinish(new XGetter.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(ArrayList<XModel> sources, boolean isMultiple) {
                if (isMultiple) {
                    List<String> urls = new ArrayList<>();
                    List<String> formats = new ArrayList<>();
                    for (XModel mSources : sources) {
                        // urls and formats stay index-aligned: entry i of formats is the quality
                        // of entry i of urls.
                        urls.add(mSources.getUrl());
                        formats.add(mSources.getQuality());
                    }

                    if (haveCookie) {
                        // Only the first source's cookie is kept, even when several qualities are
                        // returned.
                        holder.cookie = sources.get(0).getCookie();
                    }

                    holder.bindSources(urls, formats);
                    urls.clear();
                    formats.clear();
                } else {
                    if (haveCookie) {
                        holder.cookie = sources.get(0).getCookie();
                    }
                    List<String> urls = new ArrayList<>();
                    // In the single-source case only the first entry is used and formats stay
                    // null.
                    urls.add(sources.get(0).getUrl());
                    holder.bindSources(urls, null);
                    urls.clear();
                }
            }

            @Override
            public void onError() {
                holder.bindSources(null, null);
            }
        });
        fetcher.find(url);
    }

    /**
     * A package that is installed but disabled gives false, as does one that is not installed.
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
        // The block size is widened to long before multiplying so large volumes do not overflow
        // int: 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000 bytes, and dividing
        // by 1048576 gives 3906 MB.
        return (long) stat.getBlockSize() * stat.getAvailableBlocks() / 1048576L;
    }

    // Picks a storage root with at least 150 MB free, or null if none has
    public static String getStoragePath() {
        // External storage is preferred, then the data directory. External storage that is not
        // mounted goes straight to the data directory.
        File dir;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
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
        // Only a path is built; the directory is not created here.
        return dir.getAbsolutePath() + "/AnimeM2O";
    }

    public void openVideoPlayer(final String url, final String episodeName, final String cookie, boolean haveCookie) {
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        // setDataAndType replaces the data set by the constructor and adds the video MIME type
        // that the chooser filters on.
        intent.setDataAndType(Uri.parse(url), "video/*");


        intent.putExtra("title", episodeName);
        intent.putExtra("com.android.extra.filename", episodeName);

        if (haveCookie) {
            intent.putExtra("Cookies", cookie);
            intent.putExtra("headers", new String[]{"Cookie", cookie});
            Bundle headers = new Bundle();
            headers.putString("Cookie", cookie);
            intent.putExtra("android.media.intent.extra.HTTP_HEADERS", headers);
        }

        Intent chooser = Intent.createChooser(intent, "Open With : ");
        contextRef.get().startActivity(chooser);
    }

    abstract static class JavaScriptServer {
        public JavaScriptServer() {}

        @JavascriptInterface
        public abstract void start_server(String html);
    }

    /**
     * Reads a host page, finds its download button, requests the page that button leads to and
     * returns each direct download link found there. doInBackground runs off the main thread;
     * onPostExecute binds the result on the main thread with null formats. The failure paths in
     * doInBackground return an empty list rather than null, so the holder is bound even when
     * nothing is found.
     */
    public static final class OnlyStreamRetriever extends AsyncTask<Void, Void, ServersAndFormats> {
        public final HttpURLConnection connection;
        public final AdapterServers.ServerViewHolder holder;

        public OnlyStreamRetriever(final HttpURLConnection connection,final AdapterServers.ServerViewHolder holder) {
            this.connection=connection;
            this.holder=holder;
        }

        public void onPostExecute(ServersAndFormats serversAndFormats) {
            super.onPostExecute(serversAndFormats);
            this.holder.bindSources(serversAndFormats.getServers(), serversAndFormats.getFormats());
            // Cleared right after binding, so bindSources has to copy anything it keeps.
            serversAndFormats.clear();
        }

        public ServersAndFormats doInBackground(Void... voids) {
            List video_urls = new ArrayList();

            try {
                if (this.connection != null) {
                    // Timeouts are set before getResponseCode, which is the call that actually
                    // opens the connection.
                    this.connection.setConnectTimeout(10000);
                    this.connection.setReadTimeout(10000);
                }
                // Any status other than 200 ends the task with an empty list.
                if (this.connection == null || this.connection.getResponseCode() != 200) {
                    if (this.connection != null) this.connection.disconnect();
                    return new ServersAndFormats(video_urls, (List)null);
                }

                BufferedReader in = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                StringBuilder html = new StringBuilder();

                String line;
                // Lines are appended with no separator, so markup that sat on separate lines ends
                // up adjacent.
                while((line = in.readLine()) != null) {
                    html.append(line);
                }

                in.close();
                if (html.length() == 0) {
                    this.connection.disconnect();
                    return new ServersAndFormats(video_urls, (List)null);
                }

                line = html.toString();
                html.setLength(0);
                // The page has been joined into one line, so the greedy
                // groups stop at their closing quote rather than stretch across several tags.
                // The button matched is the one whose "Original" comes before the next onclick.
                Matcher matcher = Pattern.compile("onclick=\"download_video\\(\\'([^']*)\\',\\'([^']*)\\',\\'([^']*)\\'\\)\">(?:(?!onclick).)*Original", Pattern.MULTILINE).matcher(line);

                String down_url;
                // Each successful find overwrites down_url, so the last matching button on the
                // page wins; the outer label is left once find fails.
                scanMatches:
                while(true) {
                    down_url = null;

                    while(true) {
                        if (!matcher.find()) {
                            break scanMatches;
                        }

                        if (matcher.groupCount() != 3) {
                            continue scanMatches;
                        }
                        // The three quoted arguments of download_video become the id, mode and
                        // hash parameters: download_video('a1','o','h9') gives
                        // id=a1&mode=o&hash=h9.
                        down_url = "https://onlystream.tv/dl?op=download_orig&id=" + matcher.group(1) + "&mode=" + matcher.group(2) + "&hash=" + matcher.group(3);
                    }
                }

                // No button followed by "Original" means there is no second page to follow.
                if (down_url == null) {
                    this.connection.disconnect();
                    return new ServersAndFormats(video_urls, (List)null);
                }

                // Waits one second before the second request; an interrupt here lands in the catch
                // and returns the empty list. The second page is read through a new connection
                // from createGetConnection, which has no timeouts set.
                Thread.sleep(1000L);
                in = new BufferedReader(new InputStreamReader(ServerReader.createGetConnection(down_url).getInputStream()));
                html = new StringBuilder();

                while((line = in.readLine()) != null) {
                    html.append(line);
                }

                in.close();
                if (html.length() == 0) {
                    this.connection.disconnect();
                    return new ServersAndFormats(video_urls, (List)null);
                }

                line = html.toString();
                html.setLength(0);
                // The capture is greedy: on the joined line it runs from the button's href to the
                // last quote-bracket that is still followed by the Direct Download Link text.
                Matcher matcher_down = Pattern.compile("<a class=\"btn btn-primary btn-go\" href=\"(.*)\">.*Direct Download Link", Pattern.MULTILINE).matcher(line);

                // Each match adds its captured link in page order.
                while(matcher_down.find()) {
                    if (matcher_down.groupCount() == 1) {
                        video_urls.add(matcher_down.group(1));
                    }
                }

                // Only the first connection is disconnected; the second is released only by
                // closing its reader.
                this.connection.disconnect();
                return new ServersAndFormats(video_urls, (List)null);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                this.connection.disconnect();
                return new ServersAndFormats(video_urls, (List)null);
            }
        }
    }

    /**
     * Same two-step flow as OnlyStreamRetriever, differing in the download endpoint and in the
     * pattern applied to the second page.
     */
    public static final class GoUnlimitedRetriever extends AsyncTask<Void, Void, ServersAndFormats> {
        public final HttpURLConnection connection;
        public final AdapterServers.ServerViewHolder holder;

        public GoUnlimitedRetriever(final HttpURLConnection connection,final AdapterServers.ServerViewHolder holder) {
            this.connection=connection;
            this.holder=holder;
        }

        public void onPostExecute(ServersAndFormats serversAndFormats) {
            super.onPostExecute(serversAndFormats);
            this.holder.bindSources(serversAndFormats.getServers(), serversAndFormats.getFormats());
            serversAndFormats.clear();
        }

        public ServersAndFormats doInBackground(Void... voids) {
            List video_urls = new ArrayList();

            try {
                if (this.connection != null) {
                    this.connection.setConnectTimeout(10000);
                    this.connection.setReadTimeout(10000);
                }
                if (this.connection == null || this.connection.getResponseCode() != 200) {
                    if (this.connection != null) this.connection.disconnect();
                    return new ServersAndFormats(video_urls, (List)null);
                }

                BufferedReader in = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                StringBuilder html = new StringBuilder();

                String line;
                while((line = in.readLine()) != null) {
                    html.append(line);
                }

                in.close();
                if (html.length() == 0) {
                    this.connection.disconnect();
                    return new ServersAndFormats(video_urls, (List)null);
                }

                line = html.toString();
                html.setLength(0);
                // Because the page is one joined line, the greedy groups
                // stop at their closing quote and cannot span several tags.
                // The button matched is the one whose "Original" comes before the next onclick.
                Matcher matcher = Pattern.compile("onclick=\"download_video\\(\\'([^']*)\\',\\'([^']*)\\',\\'([^']*)\\'\\)\">(?:(?!onclick).)*Original", Pattern.MULTILINE).matcher(line);

                String down_url;
                scanMatches:
                while(true) {
                    down_url = null;

                    while(true) {
                        if (!matcher.find()) {
                            break scanMatches;
                        }

                        if (matcher.groupCount() != 3) {
                            continue scanMatches;
                        }
                        // Built from the three button arguments exactly as in OnlyStreamRetriever,
                        // but against this host's download endpoint.
                        down_url = "https://gounlimited.to/dl?op=download_orig&id=" + matcher.group(1) + "&mode=" + matcher.group(2) + "&hash=" + matcher.group(3);
                    }
                }

                if (down_url == null) {
                    this.connection.disconnect();
                    return new ServersAndFormats(video_urls, (List)null);
                }

                Thread.sleep(1000L);
                in = new BufferedReader(new InputStreamReader(ServerReader.createGetConnection(down_url).getInputStream()));
                html = new StringBuilder();

                while((line = in.readLine()) != null) {
                    html.append(line);
                }

                in.close();
                if (html.length() == 0) {
                    this.connection.disconnect();
                    return new ServersAndFormats(video_urls, (List)null);
                }

                line = html.toString();
                html.setLength(0);
                // The match starts at the checkPage div; the greedy .* after it lets it reach the
                // last anchor on the line that is followed by the Direct Download Link text.
                Matcher matcher_down = Pattern.compile("<div id=\"checkPage\".*<a href=\"(.*)\">Direct Download Link<\\/a>", Pattern.MULTILINE).matcher(line);

                while(matcher_down.find()) {
                    if (matcher_down.groupCount() == 1) {
                        video_urls.add(matcher_down.group(1));
                    }
                }

                this.connection.disconnect();
                return new ServersAndFormats(video_urls, (List)null);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                this.connection.disconnect();
                return new ServersAndFormats(video_urls, (List)null);
            }
        }
    }

    /**
     * Single-request variant: reads one page and takes the source src inside the video-js player
     * element, so it returns at most one link.
     */
    public static final class SendvidRetriever extends AsyncTask<Void, Void, ServersAndFormats> {
        public final HttpURLConnection connection;
        public final AdapterServers.ServerViewHolder holder;

        public SendvidRetriever(final HttpURLConnection connection,final AdapterServers.ServerViewHolder holder) {
            this.connection=connection;
            this.holder=holder;
        }

        public void onPostExecute(ServersAndFormats serversAndFormats) {
            super.onPostExecute(serversAndFormats);
            this.holder.bindSources(serversAndFormats.getServers(), serversAndFormats.getFormats());
            serversAndFormats.clear();
        }

        public ServersAndFormats doInBackground(Void... voids) {
            List video_urls = new ArrayList();

            try {
                // A null connection or a non-200 status skips to the empty result below,
                // disconnecting first when a connection exists.
                if (this.connection != null && this.connection.getResponseCode() == 200) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                    StringBuilder html = new StringBuilder();

                    String line;
                    while((line = in.readLine()) != null) {
                        html.append(line);
                    }

                    in.close();
                    line = html.toString();
                    html.setLength(0);
                    // Only the first match is used; with greedy groups on the joined line, src
                    // runs to the last quote that is still followed by type and the closing tags.
                    Matcher matcher = Pattern.compile("<video id=\\\"video-js-video\\\".*>.*<source src=\\\"(.*)\\\" type.*\\/>.*<\\/video>").matcher(line);
                    if (matcher.find()) {
                        video_urls.add(matcher.group(1));
                    }

                    this.connection.disconnect();
                    return new ServersAndFormats(video_urls, (List)null);
                }
                if (this.connection != null) this.connection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                this.connection.disconnect();
            }

            return new ServersAndFormats(video_urls, (List)null);
        }
    }

    /**
     * Same single-request flow as SendvidRetriever, matching the source inside the vjsplayer video
     * element instead.
     */
    public static final class CloudvideoRetriever extends AsyncTask<Void, Void, ServersAndFormats> {
        public final HttpURLConnection connection;
        public final AdapterServers.ServerViewHolder holder;

        public CloudvideoRetriever(final HttpURLConnection connection,final AdapterServers.ServerViewHolder holder) {
            this.connection=connection;
            this.holder=holder;
        }

        public void onPostExecute(ServersAndFormats serversAndFormats) {
            super.onPostExecute(serversAndFormats);
            this.holder.bindSources(serversAndFormats.getServers(), serversAndFormats.getFormats());
            serversAndFormats.clear();
        }

        public ServersAndFormats doInBackground(Void... voids) {
            List video_urls = new ArrayList();

            try {
                if (this.connection != null && this.connection.getResponseCode() == 200) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                    StringBuilder html = new StringBuilder();

                    String line;
                    while((line = in.readLine()) != null) {
                        html.append(line);
                    }

                    in.close();
                    line = html.toString();
                    html.setLength(0);
                    // The \s* runs allow spaces between the source and video closing tags; line
                    // breaks are already gone because the page was joined into one line.
                    Matcher matcher = Pattern.compile("<video.*id=\\\"vjsplayer\\\".*>\\s*<source.*src=\\\"(.*)\\\"\\s*type.*>\\s*<\\/source>\\s*<\\/video>").matcher(line);
                    if (matcher.find()) {
                        video_urls.add(matcher.group(1));
                    }

                    this.connection.disconnect();
                    return new ServersAndFormats(video_urls, (List)null);
                }
                if (this.connection != null) this.connection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                this.connection.disconnect();
            }

            return new ServersAndFormats(video_urls, (List)null);
        }
    }
}
