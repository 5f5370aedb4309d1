/*
 * Scrapes a public tracking page for a postal code and turns each listed event into a tracker
 * entry. trackObject fetches the page, cuts it down to the text of one post block and splits that
 * into one chunk per list. It then reads labelled items from each chunk. parseLocal and parseDate
 * normalise the place and the date text so that the base class can parse the date. No page, or a
 * page without the post block, gives an empty list.
 */
package io.prototype.apis.tracker.correios;

import io.prototype.apis.tracker.tracking.Tracker;
import io.prototype.apis.tracker.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class CorreiosTracker extends Tracker {

    public CorreiosTracker(String from, String to, String status, String time) {
        super(from, to, status, time);
    }

    public static List<Tracker> trackObject(String code) {
        ArrayList<Tracker> tracks = new ArrayList<>();
        // Correios
        String content = NetUtils.fetchContent("https://www.linkcorreios.com.br/" + code);

        if (content != null) {
            if (content.contains("<div class=\"singlepost\">")) {
                String[] pts = content.split("<div class=\"singlepost\">");
                // Keeps only the text after the first post block marker.
                content = pts[1];
                pts = content.split("</div>");
                // Narrows further to the text between the first and second closing div, which is
                // where the event lists are expected.
                content = pts[1];
                // Bold and break tags are stripped first, so labels begin items cleanly; each
                // list-opening tag then starts a new chunk.
                pts = content.replaceAll("(<b>|</br>|</b>)", "").split("<ul.*>");
                for (String pt : pts) {
                    // Drops line breaks, doubled spaces and list tags, so splitting on the item
                    // close tag yields strings like "Status: ...".
                    pt = pt.replaceAll("[\n\r]", "").replaceAll("  ", "").replaceAll("</ul>", "").replaceAll("<li>", "");
                    String[] items = pt.split("</li>");
                    // Only chunks with more than two list items and a date become events, so stray
                    // fragments between lists are dropped.
                    if (items.length > 2) {
                        String from = "";
                        String to = "";
                        String date = "";
                        String status = "";
                        for (String li : items) {
                            li = li.trim();
                            if (li.startsWith("Data:")) {
                                date = parseDate(li.substring(5).trim());
                            } else if (li.startsWith("Local:")) {
                                // A single place means the item stayed put, so from and to are
                                // equal and isRiding is false; Origem and Destino set them apart.
                                from = parseLocal(li.substring(6).trim());
                                to = from;
                            } else if (li.startsWith("Status:")) {
                                status = li.substring(7).trim().toUpperCase();
                            } else if (li.startsWith("Origem:")) {
                                from = parseLocal(li.substring(7).trim());
                            } else if (li.startsWith("Destino:")) {
                                to = parseLocal(li.substring(8).trim());
                            }
                        }
                        if (!date.isEmpty()) tracks.add(new CorreiosTracker(from, to, status, date));
                    }
                }
            }
        }

        return tracks;
    }

    private static String parseLocal(String text) {
        // Tightens the slash spacing, e.g. "CURITIBA / PR" becomes "CURITIBA/PR".
        return text.replaceAll(" / ", "/").toUpperCase();
    }

    /**
     * Reduces a date line to "dd/MM/yyyy HH:mm": "12/03/2021 | Hora: 10:30" becomes
     * "12/03/2021|:10:30" once spaces and letters are removed, and the "|:" then turns into the
     * single space the base constructor splits on.
     */
    private static String parseDate(String text) {
        text = text.replaceAll(" ", "");
        text = text.replaceAll("[a-zA-Z]", "");
        text = text.replaceAll("\\|:", " ");
        text = text.trim();
        return text;
    }

}
