package com.dravinor.animem2o.adapter;

import android.os.AsyncTask;

import com.dravinor.animem2o.helpers.ServersAndFormats;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches one page off the main thread and keeps the first video source URL it finds. A missing
 * connection, a non-200 response or an error all yield an empty list.
 */
public final class ServerReader$10 extends AsyncTask<Void, Void, ServersAndFormats> {
    public final HttpURLConnection connection;
    public final AdapterServers.ServerViewHolder holder;

    public ServerReader$10(final HttpURLConnection connection,final AdapterServers.ServerViewHolder holder) {
        this.connection=connection;
        this.holder=holder;
    }

    /**
     * Runs on the main thread. The result is cleared right after binding, so bindSources has to
     * copy the lists it keeps.
     */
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
                // readLine drops line breaks, so the page becomes one line. That lets the
                // pattern's .* span tags that sat on separate lines.
                while((line = in.readLine()) != null) {
                    html.append(line);
                }

                in.close();
                line = html.toString();
                html.setLength(0);
                Matcher matcher = Pattern.compile("<video id=\\\"video-js-video\\\".*>.*<source src=\\\"(.*)\\\" type.*\\/>.*<\\/video>").matcher(line);
                // Only the first match is used.
                if (matcher.find()) {
                    video_urls.add(matcher.group(1));
                }

                this.connection.disconnect();
                return new ServersAndFormats(video_urls, (List)null);
            }


        } catch (Exception e) {
            e.printStackTrace();
            this.connection.disconnect();
        }

        return new ServersAndFormats(video_urls, (List)null);
    }
}
