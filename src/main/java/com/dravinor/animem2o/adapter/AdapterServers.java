/*
 * Lists one row per server link for an episode and turns a link into playable sources only when
 * its power-up button is tapped. onBindViewHolder resets the recycled row, maps the link's host to
 * a short server code shown as the row label, and arms the button. Tapping the button hides it,
 * shows progress and starts a host-specific lookup through ServerReader with the holder; a VIP
 * link instead goes straight to bindSources. bindSources stores the URLs and optional quality
 * labels, and handleClick later uses the selected URL to open a player, pass it to an external app
 * or queue a download.
 */
package com.dravinor.animem2o.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.animem2o.MyApplication;
import com.dravinor.animem2o.R;
import com.dravinor.animem2o.helpers.CustomTextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each ServerViewHolder row is backed by the entry of serverUrls at the same position.
 */
public abstract class AdapterServers extends RecyclerView.Adapter<AdapterServers.ServerViewHolder> {

    /**
     * Holds one link per row, with row i showing entry i; a null list gives no rows at all.
     */
    public List<String> serverUrls;

    /**
     * The context is held weakly and every use calls get(); bindSources and the download branch
     * cast the result to Activity, so the context is expected to be one.
     */
    public WeakReference<Context> contextRef;

    /**
     * The same title is copied into every holder on bind and later used as the external player
     * title and the download notification title.
     */
    public String episodeTitle;

    /**
     * Base name for saved files; each handler appends .mp4 to it.
     */
    public String fileName;

    /**
     * handleClick reads the context through the reader's contextRef, which
     * onDetachedFromRecyclerView nulls, so those handlers depend on the adapter still being
     * attached.
     */
    public ServerReader serverReader;

    /**
     * The list is stored as passed, not copied, so later changes to it show up on the next count
     * or bind; the reader gets the same WeakReference object as the adapter.
     */
    public AdapterServers(List<String> serverUrls, Context context, String title, String fileName) {
        this.serverUrls = serverUrls;
        this.contextRef = new WeakReference<>(context);
        this.episodeTitle = title;
        this.fileName = fileName;
        this.serverReader = new ServerReader(contextRef);
    }

    @Override
    public int getItemCount() {
        if(serverUrls == null) {
            return 0;
        } else {
            return serverUrls.size();
        }
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, final int position) {
        // Both views are looked up again on every bind rather than cached in the holder.
        CustomTextView official_server = (CustomTextView) ServerViewHolder.getView(holder).findViewById(R.id.label_official_server);
        ImageView power_up = (ImageView) ServerViewHolder.getView(holder).findViewById(R.id.power_up_server);
        ServerViewHolder.setTitle(holder, episodeTitle);
        ServerViewHolder.setFileName(holder,fileName);
        // A recycled holder may still show another server's state, so the row starts over with its
        // power-up icon.
        power_up.setVisibility(View.VISIBLE);
        holder.progressLayout.setVisibility(View.GONE);
        holder.notWorkingLayout.setVisibility(View.GONE);
        holder.playButtons.setVisibility(View.GONE);
        holder.formatIcon.setVisibility(View.VISIBLE);
        ServerViewHolder.setCookieRequired(holder, false);
        String url = serverUrls.get(position);
        URI uri = null;
        // A malformed link only has its stack trace printed; uri stays null and falls into the
        // empty-code branch below.
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        String code = "";
        // A link that can't be parsed or names no host keeps the empty code, which no case below
        // matches, so its row shows as not working.
        if (uri == null || uri.getHost() == null)
            code = "";
        else if (uri.getHost().startsWith("www."))
            code =uri.getHost().substring(4);
        else code = uri.getHost();
        // n is a per-host number that the second switch folds into a server code, so hosts sharing
        // one handler share one code: rapidvid.to and rapidvideo.com both give n=3 and then "RV".
        // An unknown host keeps n=-1, which the second switch does not match, so code stays the
        // bare host name.
        int n = -1;
        switch (code) {
            case "rapidvid.to":
            case "rapidvideo.com":{
                n=3;
                break;
            }
            case "openload.co":{
                n=2;
                break;
            }
            case "drive.google.com":{
                n=5;
                break;
            }
            case "docs.google.com":{
                n=6;
                break;
            }
            case "streamango.com":{
                n=7;
                break;
            }
            case "mp4upload.com":{
                n=8;
                break;
            }
            case "vidoza.net":{
                n=9;
                break;
            }
            case "ok.ru":{
                n=10;
                break;
            }
            case "gounlimited.to":{
                n=11;
                break;
            }
            case "sendvid.com":{
                n=12;
                break;
            }
            case "verystream.com":{
                n=13;
                break;
            }
            case "vup.to":{
                n=14;
                break;
            }
            case "vev.red":{
                n=15;
                break;
            }
            case "vev.io":{
                n=16;
                break;
            }
            case "cloudvideo.tv":{
                n=17;
                break;
            }
            case "estream.xyz":{
                n=18;
                break;
            }
            case "dailymotion.com":{
                n=19;
                break;
            }
            case "player.videohub.example":{
                n=20;
                break;
            }
            case "player2.videohub.example":{
                n=21;
                break;
            }
            case "player3.videohub.example":{
                n=22;
                break;
            }
            case "player4.videohub.example":{
                n=23;
                break;
            }
            case "videohub.example":{
                n=24;
                break;
            }
            case "mega.nz":{
                n=25;
                break;
            }
            case "onlystream.tv":{
                n=0;
                break;
            }
            case "jawcloud.co":{
                n=1;
                break;
            }
            default:{
            }
        }
        // The code chosen here is both the row label and the branch taken by the power-up
        // listener; the five player hosts all fold into "VIP".
        switch (n){
            case 3:
            case 4:{
                code = "RV";
                break;
            }
            case 5:
            case 6:{
                code = "GD";
                break;
            }
            case 2: {
                code = "OP";
                break;
            }
            case 7: {
                code = "SM";
                break;
            }
            case 8: {
                code = "MU";
                break;
            }
            case 9: {
                code = "VD";
                break;
            }
            case 10: {
                code = "OR";
                break;
            }
            case 11: {
                code = "GU";
                break;
            }
            case 12: {
                code = "SV";
                break;
            }
            case 13: {
                code = "VS";
                break;
            }
            case 14: {
                code = "VT";
                break;
            }
            case 15:
            case 16: {
                code = "VR";
                break;
            }
            case 17: {
                code = "CV";
                break;
            }
            case 18: {
                code = "ES";
                break;
            }
            case 19: {
                code = "DM";
                break;
            }
            case 20:
            case 21:
            case 22:
            case 23:
            case 24: {
                code = "VIP";
                break;
            }
            case 25: {
                code = "MG";
                break;
            }
            case 0: {
                code = "OS";
                break;
            }
            case 1: {
                code = "JW";
                break;
            }
        }
        // The code is stored on the holder because the click listener reads viewHolder.serverCode
        // later, after this bind has returned.
        ServerViewHolder.setServerCode(holder,code);
        // Only GD rows need a cookie; the flag was reset to false above, so a recycled row never
        // keeps it from an earlier server.
        if (ServerViewHolder.getServerCode(holder).equals("GD")) {
            ServerViewHolder.setCookieRequired(holder,true);
        }
        // The label is a fixed prefix followed by the code, or by the raw host when the host is
        // unknown.
        official_server.setText("سيرفر " + ServerViewHolder.getServerCode(holder));
        // Every child of playButtons gets a listener that calls handleClick on this holder.
        ServerViewHolder.bindButtonClicks(holder);

        // The listener captures position at bind time, and serverUrls.get(position) inside it
        // expects the list not to have shrunk since.
        power_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides itself, so it can't start another lookup on this row until the
                // next bind makes it visible again.
                view.setVisibility(View.GONE);
                ServerViewHolder.getProgressLayout(holder).setVisibility(View.VISIBLE);
                final ServerViewHolder viewHolder = holder;
                final String url = serverUrls.get(position);
                final WeakReference<Context> contextRef = AdapterServers.this.contextRef;
                // Only the VIP branch fills this list; branches that start a lookup return early
                // and pass the holder on instead.
                final ArrayList<String> sources = new ArrayList<>();

                // MU, CV and VS fall through with break when their pattern fails, and codes with
                // no case (RV, OP, SM, DM, VT, ES, MG, JW and unknown hosts) also fall through,
                // reaching bindSources with an empty list, which shows the not-working layout.
                switch (viewHolder.serverCode) {
                    case "OS": {
                        // Dropping /e/ turns the embed link into the page link, for example
                        // host/e/abc becomes host/abc.
                        String pageUrl = url.replace("/e/", "/");
                        HttpURLConnection conn = ServerReader.createGetConnection(pageUrl);
                        new ServerReader.OnlyStreamRetriever(conn, viewHolder).execute();
                        sources.clear();
                        return;
                    }
                    case "GU": {
                        // Removing the embed- prefix turns /embed-abc.html into /abc.html.
                        String pageUrl = url.replace("/embed-", "/");
                        HttpURLConnection conn = ServerReader.createGetConnection(pageUrl);
                        new ServerReader.GoUnlimitedRetriever(conn, viewHolder).execute();
                        sources.clear();
                        return;
                    }
                    case "SV": {
                        String bareUrl = url.replaceAll("\\.html","");
                        String path = "embed/"+(bareUrl.contains("embed")?bareUrl.split("/")[4]:bareUrl.split("/")[3]);
                        HttpURLConnection conn = ServerReader.createGetConnection("http://sendvid.com/"+path);
                        new ServerReader.SendvidRetriever(conn, viewHolder).execute();
                        sources.clear();
                        return;
                    }
                    case "OR": {
                        // OR and VD call the same fetch with false; only GD passes true.
                        ServerReader.fetchServers(viewHolder, url, contextRef.get(), false);
                        sources.clear();
                        return;
                    }
                    case "GD": {
                        ServerReader.fetchServers(viewHolder, url, contextRef.get(), true);
                        sources.clear();
                        return;
                    }
                    case "MU": {
                        final Pattern mp4uploadReMatcher = Pattern.compile("^(?:http:\\/\\/|https:\\/\\/)(?:www\\.)?mp4upload.com\\/(embed-)?(.*)");
                        Matcher embedLinkMatcher = mp4uploadReMatcher.matcher(url);
                        if (embedLinkMatcher.find()) {
                            String file = embedLinkMatcher.group(2);
                            file = file.replaceAll("\\.html","");
                            final String embedUrl = "https://www.mp4upload.com/embed-" + file + ".html";
                            // The last string is a JavaScript expression that reads the src of one
                            // element on the embed page.
                            ServerReader.scrapeWithWebView(viewHolder, embedUrl, "document.getElementById('vid_html5_api').src", contextRef.get());
                            sources.clear();
                            return;
                        }
                        break;
                    }
                    case "VD": {
                        ServerReader.fetchServers(viewHolder, url, contextRef.get(), false);
                        sources.clear();
                        return;
                    }
                    case "CV": {
                        final Pattern cloudvideoRegexFinder = Pattern.compile("^(http:\\/\\/|https:\\/\\/)cloudvideo\\.tv\\/(embed-)?(.*)");
                        final Matcher embedLinkMatcher = cloudvideoRegexFinder.matcher(url);
                        if (embedLinkMatcher.find()) {
                            String file = embedLinkMatcher.group(3);
                            file = file.replaceAll("\\.html","");
                            final String embedUrl = "https://cloudvideo.tv/embed-" + file + ".html";
                            final HttpURLConnection conn = ServerReader.createGetConnection(embedUrl);
                            new ServerReader.CloudvideoRetriever(conn, viewHolder).execute();
                            sources.clear();
                            return;
                        }
                        break;
                    }
                    case "VS": {
                        // Either host and either /e/ or /stream/ are accepted; a /stream/ link is
                        // rewritten to the /e/ form before it is loaded.
                        final Pattern verystreamRegexFinder = Pattern.compile("^(http:\\/\\/|https:\\/\\/)(verystream\\.com|woof\\.tube)\\/(e|stream)\\/.*");
                        Matcher embedLinkMatcher = verystreamRegexFinder.matcher(url);
                        if (embedLinkMatcher.find()) {
                            ServerReader.scrapeWithWebView(viewHolder, url.replace("/stream/", "/e/"), "document.getElementById('dogevideo_html5_api').src", contextRef.get());
                            sources.clear();
                            return;
                        }
                        break;
                    }
                    case "VR": {
                        String path = url.replace("/embed/", "/").replace("//vev.io/", "//vev.red/");
                        ServerReader.scrapeWithWebView(viewHolder, path, "document.getElementById('vjs_video_3_html5_api').src", contextRef.get());
                        sources.clear();
                        return;
                    }
                    case "VIP": {
                        // The link itself is used as the only source, so bindSources hides the
                        // quality icon for this row.
                        sources.add(url);
                        break;
                    }
                }
                // Passing null labels makes bindSources store qualityLabels as null, and
                // handleClick then opens no quality dialog.
                viewHolder.bindSources(sources, null);
                // bindSources has already copied the entries into urls with addAll, so clearing
                // this local list leaves the holder's list intact.
                sources.clear();
            }
        });
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_server, parent, false);
        return new ServerViewHolder(v);
    }

    @Override
    public void onViewDetachedFromWindow(ServerViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Only the reader's field is cleared; any handleClick branch that calls
        // reader.contextRef.get() depends on this not having run yet.
        serverReader.contextRef = null;
    }

    /**
     * The inner, non-static class reads the adapter's contextRef and serverReader directly. Per
     * row it keeps the resolved URLs, optional labels with a selected index, and the cookie
     * settings used when a URL is handed out.
     */
    public class ServerViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public String title;
        public RelativeLayout notWorkingLayout;
        public RelativeLayout progressLayout;
        public LinearLayout playButtons;
        /**
         * Filled by bindSources; every play and download button uses the entry at selectedIndex.
         */
        public List<String> urls = new ArrayList<>();
        /**
         * Runs parallel to urls when present; null means the source has no labels.
         */
        public List<String> qualityLabels = new ArrayList<>();
        public ImageView formatIcon;
        public String serverCode;
        /**
         * Stays -1 until bindSources loads sources and sets it to 0; the quality dialog changes it
         * after that.
         */
        public int selectedIndex = -1;
        public String fileName;
        /**
         * The cookie is attached to outgoing requests and intents only while this is true.
         */
        public boolean cookieRequired = false;
        public String cookie = null;

        /**
         * The fixed child views are looked up once, when the row is inflated.
         */
        public ServerViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            formatIcon = view.findViewById(R.id.episode_format);
            notWorkingLayout = view.findViewById(R.id.server_notworking);
            playButtons = view.findViewById(R.id.button_play_server);
            progressLayout = view.findViewById(R.id.progressBar);
        }

        /**
         * Acts on the id of the tapped child of playButtons. Every branch except the quality
         * dialog reads urls.get(selectedIndex), so it relies on bindSources having stored sources
         * first.
         */
        public final void handleClick(View view) {
            int id = view.getId();
            if (id == R.id.episode_format) {
                // When bindSources received no labels, qualityLabels is null and the tap is
                // ignored.
                if(qualityLabels != null) {
                    MaterialAlertDialogBuilder alertadd = new MaterialAlertDialogBuilder(AdapterServers.this.contextRef.get(), R.style.DialogThemeQuality);
                    alertadd.setTitle(R.string.episode_format);
                    CharSequence[] cs = qualityLabels.toArray(new String[0]);
                    // The current choice is shown as checked; picking an item updates
                    // selectedIndex at once, and the positive button only dismisses the dialog.
                    int checkedItem = selectedIndex;
                    DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ServerViewHolder.setSelectedIndex(ServerViewHolder.this, which);
                        }
                    };
                    // single-choice list of the available qualities
                    alertadd.setSingleChoiceItems(cs, checkedItem, itemListener);
                    alertadd.setPositiveButton(R.string.accept_dialog, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog can't be cancelled, so the accept button is the only way to close
                    // it.
                    alertadd.setCancelable(false);
                    alertadd.show();
                }
            } else if (id == R.id.others_play) {
                // The internal player gets the selected URL together with this row's file name and
                // cookie settings.
                serverReader.openVideoPlayer(urls.get(selectedIndex), fileName, cookie, cookieRequired);
            } else if (id == R.id.mx_player) {
                ServerReader reader = AdapterServers.this.serverReader;
                String url = urls.get(selectedIndex);
                Context appContext = reader.contextRef.get().getApplicationContext();
                String packageName = "com.mxtech.videoplayer.ad";
                // Both package names are checked. If both are installed the pro package and its
                // activity are used, and if neither is, the free package name is stored on the
                // reader before its dialog is shown.
                boolean freeInstalled = ServerReader.isAppEnabled(appContext, "com.mxtech.videoplayer.ad");
                boolean proInstalled = ServerReader.isAppEnabled(reader.contextRef.get().getApplicationContext(), "com.mxtech.videoplayer.pro");
                if (!freeInstalled && !proInstalled) {
                    reader.packageName = "com.mxtech.videoplayer.ad";
                    reader.dialog.show();
                } else {
                    String activityName;
                    if (proInstalled) {
                        activityName = "com.mxtech.videoplayer.ActivityScreen";
                        packageName = "com.mxtech.videoplayer.pro";
                    } else {
                        activityName = "com.mxtech.videoplayer.ad.ActivityScreen";
                    }
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.setDataAndType(Uri.parse(url), "video/*");
                        intent.setPackage(packageName);
                        intent.setClassName(packageName, activityName);
                        intent.putExtra("title", title);
                        intent.putExtra("filename", fileName + ".mp4");
                        if (cookieRequired) {
                            // The cookie is passed as a flat name/value pair of header strings.
                            intent.putExtra("headers", new String[]{"Cookie", cookie});
                        }
                        intent.putExtra("secure_uri", true);
                        reader.contextRef.get().startActivity(intent);
                    } catch (Exception e) {
                        // Failures such as a missing activity are only logged.
                        e.fillInStackTrace();
                        Log.d("errorMx", e.getMessage());
                    }
                }
            } else if (id == R.id.adm) {
                ServerReader reader = AdapterServers.this.serverReader;
                String url = urls.get(selectedIndex);
                // Three package names are checked. pay is preferred, then the standard package,
                // and the old package is kept as the fallback when it is the only one installed.
                boolean admInstalled = ServerReader.isAppEnabled(reader.contextRef.get().getApplicationContext(), "com.dv.adm");
                boolean admPayInstalled = ServerReader.isAppEnabled(reader.contextRef.get().getApplicationContext(), "com.dv.adm.pay");
                Context appContext = reader.contextRef.get().getApplicationContext();
                String packageName = "com.dv.adm.old";
                boolean admOldInstalled = ServerReader.isAppEnabled(appContext, "com.dv.adm.old");
                if (!admInstalled && !admPayInstalled && !admOldInstalled) {
                    reader.packageName = "com.dv.adm";
                    reader.dialog.show();
                } else {
                    if (admPayInstalled) {
                        packageName = "com.dv.adm.pay";
                    } else if (admInstalled) {
                        packageName = "com.dv.adm";
                    }
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setDataAndType(Uri.parse(url), "video/*");
                        intent.setPackage(packageName);
                        intent.putExtra("com.android.extra.filename", fileName + ".mp4");
                        // The cookie is added under three extras, one of them a Bundle under the
                        // platform's HTTP headers key.
                        if (cookieRequired) {
                            intent.putExtra("Cookies", cookie);
                            intent.putExtra("headers", new String[]{"Cookie", cookie});
                            Bundle headers = new Bundle();
                            headers.putString("Cookie", cookie);
                            intent.putExtra("android.media.intent.extra.HTTP_HEADERS", headers);
                        }
                        reader.contextRef.get().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (id == R.id.normal_download) {
                ServerReader reader = AdapterServers.this.serverReader;
                String url = urls.get(selectedIndex);
                Context context = reader.contextRef.get();
                boolean permissionGranted;
                // Before API 23 permissions are granted at install time, so no runtime check is
                // needed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Log.v("Permission", "Permission is granted");
                    permissionGranted = true;
                } else if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    Log.v("Permission", "Permission is revoked");
                    // The request is asynchronous, so this tap ends without downloading and the
                    // user has to tap again after granting; the cast needs an Activity context.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    permissionGranted = false;
                } else {
                    Log.v("Permission", "Permission is granted");
                    permissionGranted = true;
                }
                if (permissionGranted) {
                    try {
                        // A null storage path stops here with a message; the path is fetched again
                        // below and checked once more.
                        if (ServerReader.getStoragePath() == null) {
                            Toast.makeText(reader.contextRef.get(),
                                    "\u0627\u0644\u0645\u0633\u0627\u062d\u0629 \u0627\u0644\u0645\u062a\u0648\u0641\u0631\u0629 \u0639\u0644\u0649 \u0647\u0627\u062a\u0641\u0643 \u063a\u064a\u0631 \u0643\u0627\u0641\u064a\u0629.",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            boolean directoryReady = false;
                            String downloadDirectory = ServerReader.getStoragePath();
                            if (downloadDirectory != null) {
                                File directory = new File(downloadDirectory);
                                // mkdirs runs only when the directory is missing; if it can't be
                                // created, an error message is shown and nothing is queued.
                                if (directory.exists() || directory.mkdirs()) {
                                    directoryReady = true;
                                }
                            }
                            if (!directoryReady) {
                                Toast.makeText(reader.contextRef.get(),
                                        "\u062d\u0635\u0644 \u062e\u0637\u0623 \u0641\u064a \u0627\u0644\u062a\u062d\u0645\u064a\u0644",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                DownloadManager downloadManager = (DownloadManager) reader.contextRef.get()
                                        .getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                if (cookieRequired) {
                                    request.addRequestHeader("cookie", cookie);
                                }
                                request.allowScanningByMediaScanner();
                                File file = new File(ServerReader.getStoragePath(), fileName + ".mp4");
                                // The file is saved under the storage path as fileName plus .mp4,
                                // so a fileName of ep1 gives ep1.mp4 there; metered and roaming
                                // networks are both allowed.
                                request.setMimeType("video/*").setNotificationVisibility(1).setTitle(title)
                                        .setNotificationVisibility(1).setDestinationUri(Uri.fromFile(file))
                                        .setAllowedOverMetered(true).setAllowedOverRoaming(true);
                                // getSystemService may return null, and in that case an error
                                // message takes the place of the enqueue.
                                if (downloadManager != null) {
                                    downloadManager.enqueue(request);
                                    Toast.makeText(reader.contextRef.get(),
                                            "\u064a\u062a\u0645 \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u062d\u0644\u0642\u0629 \u062d\u0627\u0644\u064a\u0627",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(reader.contextRef.get(),
                                            "\u062d\u0635\u0644 \u062e\u0637\u0623 \u0641\u064a \u0627\u0644\u062a\u062d\u0645\u064a\u0644",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while the request is built or queued ends in the same
                        // error message.
                        e.printStackTrace();
                        Toast.makeText(reader.contextRef.get(),
                                "\u062d\u0635\u0644 \u062e\u0637\u0623 \u0641\u064a \u0627\u0644\u062a\u062d\u0645\u064a\u0644",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Null and empty lists both end the progress state with the not-working layout and leave
         * urls and selectedIndex as they were. Otherwise the play buttons appear, the quality icon
         * hides for exactly one source, an ad is shown if the application has one loaded, and the
         * sources are stored with the first one selected. Null or empty labels are stored as null.
         */
        public void bindSources(List<String> sources, List<String> qualityLabels) {
            if (sources == null) {
                this.notWorkingLayout.setVisibility(View.VISIBLE);
                this.progressLayout.setVisibility(View.GONE);
                return;
            }
            if(sources.size() == 0) {
                this.notWorkingLayout.setVisibility(View.VISIBLE);
                this.progressLayout.setVisibility(View.GONE);
                return;
            }
            this.playButtons.setVisibility(View.VISIBLE);
            if (sources.size() == 1) {
                formatIcon.setVisibility(View.GONE);
            }
            progressLayout.setVisibility(View.GONE);
            // The context must be an Activity because the ad state is read from the MyApplication
            // it returns.
            Activity activity = (Activity) contextRef.get();
            if(((MyApplication)activity.getApplication()).isAdLoaded()) {
                ((MyApplication)activity.getApplication()).showAd();
            }
            // Always true at this point, since null and empty lists returned above.
            if (sources.size() > 0) {
                // Sources loaded before (for this row or the server it showed before) are replaced.
                this.urls.clear();
                this.urls.addAll(sources);
                if(qualityLabels != null) {
                    if (qualityLabels.size() > 0) {
                        this.qualityLabels = new ArrayList<>(qualityLabels);
                    } else
                        this.qualityLabels = null;
                } else
                    this.qualityLabels = null;
                // Resetting to 0 keeps the index inside the new urls list, even when the row held
                // more sources before.
                this.selectedIndex = 0;
            }
        }

        /**
         * Called on every bind, which replaces the listeners set on each child of playButtons by
         * the bind before.
         */
        public static void bindButtonClicks(ServerViewHolder holder) {
            for (int i = 0; i < holder.playButtons.getChildCount(); i++) {
                holder.playButtons.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ServerViewHolder.handleClick(holder, view);
                    }
                });
            }
        }

        public static void handleClick(ServerViewHolder viewHolder, View view) {
            viewHolder.handleClick(view);
        }

        /**
         * Static wrappers around the holder's fields, used by the adapter's bind code; each setter
         * returns the value it assigned.
         */
        public static int setSelectedIndex(ServerViewHolder viewHolder, int i) {
            return viewHolder.selectedIndex = i;
        }

        public static String getServerCode(ServerViewHolder viewHolder) {
            return viewHolder.serverCode;
        }

        public static String setServerCode(ServerViewHolder viewHolder, String serverCode) {
            return viewHolder.serverCode = serverCode;
        }

        public static String setTitle(ServerViewHolder viewHolder, String title) {
            return viewHolder.title = title;
        }

        public static String setFileName(ServerViewHolder viewHolder, String fileName) {
            return viewHolder.fileName = fileName;
        }

        public static boolean setCookieRequired(ServerViewHolder viewHolder, boolean cookieRequired) {
            return viewHolder.cookieRequired = cookieRequired;
        }

        public static RelativeLayout getProgressLayout(ServerViewHolder viewHolder) {
            return viewHolder.progressLayout;
        }

        public static View getView(ServerViewHolder viewHolder) {
            return viewHolder.view;
        }
    }

}
