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
 * Fetches one player page in the background and returns at most one source URL. Anything other
 * than a 200 response, and any error, gives an empty list.
 */
public final class ServerReader$12 extends AsyncTask<Void, Void, ServersAndFormats> {
    public final HttpURLConnection connection;
    public final AdapterServers.ServerViewHolder holder;

    public ServerReader$12(final HttpURLConnection connection,final AdapterServers.ServerViewHolder holder) {
        this.connection=connection;
        this.holder=holder;
    }

    /**
     * The lists are cleared as soon as bindSources returns, so it has to copy what it keeps.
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
                // Lines are joined without separators, so the pattern's \s* and .* see the markup
                // as one continuous line.
                while((line = in.readLine()) != null) {
                    html.append(line);
                }

                in.close();
                line = html.toString();
                html.setLength(0);
                Matcher matcher = Pattern.compile("<video.*id=\\\"vjsplayer\\\".*>\\s*<source.*src=\\\"(.*)\\\"\\s*type.*>\\s*<\\/source>\\s*<\\/video>").matcher(line);
                // A page with several matches still contributes only the first.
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
