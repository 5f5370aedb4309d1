/*
 * Holds one tracking event: origin, destination, status and a time string. The constructor splits
 * the time at a space into date and hour. It then parses both as "dd/MM/yyyy" and "HH:mm" into an
 * epoch timestamp in the default time zone. A time without a space, or with missing or non-numeric
 * parts, throws at construction.
 */
package io.prototype.apis.tracker.tracking;

import java.util.Date;
import java.util.Objects;

public class Tracker {

    private final String from;
    private final String to;
    private final String status;
    private final String date;
    private final String hour;
    private final long timestamp;

    public Tracker(String from, String to, String status, String time) {
        this.from = from;
        this.to = to;
        this.status = status;

        String[] dat = time.split(" ");
        this.date = dat[0];
        this.hour = dat[1];

        String[] date = this.date.split("/");
        String[] hour = this.hour.split(":");

        // Date expects years since 1900 and a zero-based month
        timestamp = new Date(Integer.parseInt(date[2]) - 1900,
                Integer.parseInt(date[1]) - 1,
                Integer.parseInt(date[0]),
                Integer.parseInt(hour[0]),
                Integer.parseInt(hour[1])).getTime();
    }

    public String getDate() {
        return date;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * True when origin and destination differ; two nulls count as equal.
     */
    public boolean isRiding() {
        return !Objects.equals(from, to);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getStatus() {
        return status;
    }

    public String getHour() {
        return hour;
    }

    @Override
    public String toString() {
        return "Track {" +
                "\n      from='" + from + '\'' +
                "\n      to='" + to + '\'' +
                "\n      status='" + status + '\'' +
                "\n      date='" + date + '\'' +
                "\n      hour='" + hour + '\'' +
                "\n      timestamp=" + timestamp +
                "\n}";
    }

}
