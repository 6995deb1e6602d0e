package com.dravinor.animem2o.helpers;

import java.util.List;

/**
 * Holds lists of servers and formats.
 */

public class ServersAndFormats {

    /**
     * Lists of the servers and the formats.
     */
    public List<String> servers;
    public List<String> formats;

    /**
     * The lists are stored as given, not copied.
     */
    public ServersAndFormats(List<String> servers, List<String> formats) {
        this.servers = servers;
        this.formats = formats;
    }

    /**
     * Clears the servers and the formats lists and drops them.
     */
    public void clear() {
        // Because the lists are shared with the caller, clear() also empties the caller's lists;
        // afterwards both getters return null.
        if ( servers != null ) {
            servers.clear();
            servers = null;
        }
        if ( formats != null ) {
            formats.clear();
            formats = null;
        }
    }

    public List<String> getFormats() {
        return formats;
    }

    public List<String> getServers() {
        return servers;
    }
}
