package com.dravinor.animem2o.adapter;

import android.os.AsyncTask;

import com.dravinor.animem2o.helpers.ServersAndFormats;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Two requests. The first page supplies the download_video arguments. The download page built from
 * them is then fetched, and every direct link on it is collected. A bad status, an empty body or
 * an error gives an empty list.
 */
public final class ServerReader$4 extends AsyncTask<Void, Void, ServersAndFormats> {
    public final HttpURLConnection connection;
    public final AdapterServers.ServerViewHolder holder;

    public ServerReader$4(final HttpURLConnection connection,final AdapterServers.ServerViewHolder holder) {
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
            if (this.connection == null || this.connection.getResponseCode() != 200) {
                return new ServersAndFormats(video_urls, (List)null);
            }

            this.connection.setConnectTimeout(10000);
            this.connection.setReadTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
            StringBuilder html = new StringBuilder();

            String line;
            while((line = in.readLine()) != null) {
                html.append(line);
            }

            in.close();
            if (html.length() == 0) {
                return new ServersAndFormats(video_urls, (List)null);
            }

            line = html.toString();
            html.setLength(0);
            // Flag 8 is Pattern.MULTILINE. The page has been joined into one line, so the greedy
            // groups can stretch across several tags.
            Matcher matcher = Pattern.compile("onclick=\"download_video\\(\\'(.*)\\',\\'(.*)\\',\\'(.*)\\'\\)\">.*Original", 8).matcher(line);

            String down_url;
            // down_url ends as the link built from the last match. A match without exactly three
            // groups resets it to null.
            label51:
            while(true) {
                down_url = null;

                while(true) {
                    if (!matcher.find()) {
                        break label51;
                    }

                    if (matcher.groupCount() != 3) {
                        continue label51;
                    }
                    down_url = "https://onlystream.tv/dl?op=download_orig&id=" + matcher.group(1) + "&mode=" + matcher.group(2) + "&hash=" + matcher.group(3);
                }
            }

            // Without a match the second request is never made.
            if (down_url == null) {
                return new ServersAndFormats(video_urls, (List)null);
            }

            // The second request always waits one second after the first page is read.
            Thread.sleep(1000L);
            in = new BufferedReader(new InputStreamReader(ServerReader.openConnection2(down_url).getInputStream()));
            html = new StringBuilder();

            while((line = in.readLine()) != null) {
                html.append(line);
            }

            in.close();
            if (html.length() == 0) {
                return new ServersAndFormats(video_urls, (List)null);
            }

            line = html.toString();
            html.setLength(0);
            Matcher matcher_down = Pattern.compile("<a class=\"btn btn-primary btn-go\" href=\"(.*)\">.*Direct Download Link", 8).matcher(line);

            // Every matching link is added, so the list can hold more than one URL.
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
