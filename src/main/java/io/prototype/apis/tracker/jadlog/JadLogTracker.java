/*
 * Reads a carrier's tracking table from HTML and builds one tracker per table row, with an extra
 * document column. trackObject strips newlines, splits the page on row tags and skips the first
 * two pieces. It splits each remaining row into cells and extracts the last span text of each
 * cell. The first cell holds the time, the second the origin, the third the status, the fourth the
 * destination and the fifth the document.
 */
package io.prototype.apis.tracker.jadlog;

import io.prototype.apis.tracker.tracking.Tracker;
import io.prototype.apis.tracker.utils.NetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JadLogTracker extends Tracker {

    private final String document;

    public JadLogTracker(String from, String to, String document, String status, String time) {
        super(from, to, status, time);
        this.document = document;
    }

    public String getDocument() {
        return document;
    }

    public static List<Tracker> trackObject(String trackCode) {
        String content = NetUtils.fetchContent("http://www.jadlog.com.br/siteInstitucional/tracking_dev.jad?cte=" + trackCode);

        if (content == null) return Collections.emptyList();

        String[] list = content.replaceAll("\n", "").split("<tr");

        if (list.length <= 2) {
            return Collections.emptyList();
        }

        ArrayList<Tracker> trackers = new ArrayList<>();

        // Piece 0 is the text before the first row and piece 1 is the first row, so data starts at
        // index 2.
        for (int i = 2; i < list.length; i++) {
            String[] tds = list[i].split("<td");
            // Only a short first data row empties the whole result. Later short rows leave
            // unfilled columns null, and a later row with no cells is skipped.
            if (i == 2 && tds.length < 3) return Collections.emptyList();
            if (tds.length < 2) continue;
            String[] info = new String[5];
            // tds[0] is the text before the first cell, so cells 1 to 5 fill info[0] to info[4].
            for (int v = 1; v < Math.min(6, tds.length); v++) {

                info[v - 1] = extractSpan(tds[v]);
            }

            // Each pass halves runs of spaces, so the loop repeats until the time reads as
            // single-spaced "date hour".
            while (info[0].contains("  ")) {
                info[0] = info[0].replaceAll("  ", " ");
            }

            trackers.add(new JadLogTracker(info[1], info[3], info[4], info[2], info[0]));
        }

        return trackers;
    }

    /**
     * Returns the text between the last tag and the last closing span, e.g. "<span>SAO
     * PAULO</span></td>" gives "SAO PAULO". Without a closing span it gives an empty string.
     */
    private static String extractSpan(String text) {
        String[] pts = text.split("</span>");
        if (pts.length < 2) {
            return "";
        }
        String content = pts[pts.length - 2];
        content = content.substring(content.lastIndexOf(">") + 1);
        return content.trim();
    }

}
