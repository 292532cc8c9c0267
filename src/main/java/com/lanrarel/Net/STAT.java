/*
 * Sends a one-way statistics hit on a new background thread, as a GET to the link of the single
 * STATSevers constant with the type as a query value; the response text is discarded. Each call
 * starts its own thread, so the caller never waits on the network.
 */
package com.lanrarel.Net;

public class STAT {
    // stat server
    private static final String statLink = STATSevers.STAT_SEVER.getLink();

    public static void stat(final int type) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // For example, type 3 requests the link with "?s=lanrarel_3" appended.
                URLLoader.send(statLink, "s=lanrarel_" + type, URLLoader.GET, 2000);
            }
        };
        new Thread(runnable).start();
    }

    public enum STATSevers {

        STAT_SEVER("http://stats.example/player.htm", "STAT");

        private String linkString;
        private String servername;

        STATSevers() {
        }

        STATSevers(String Link, String name) {
            linkString = Link;
            servername = name;
        }

        public String getLink() {
            return linkString;
        }

        @Override
        public String toString() {
            return servername;
        }
    }
}
