import io.prototype.apis.tracker.correios.CorreiosTracker;
import io.prototype.apis.tracker.jadlog.JadLogTracker;
import io.prototype.apis.tracker.tracking.Tracker;

import java.util.List;

/**
 * Prints the events of a parcel. Run after "mvn -B compile":
 * java -cp target/classes examples/Track.java correios|jadlog CODE
 */
public class Track {

    public static void main(String[] args) {
        List<Tracker> events = args[0].equals("jadlog")
                ? JadLogTracker.trackObject(args[1])
                : CorreiosTracker.trackObject(args[1]);
        for (Tracker event : events) {
            System.out.println(event);
            if (event instanceof JadLogTracker) {
                System.out.println("document='" + ((JadLogTracker) event).getDocument() + "'");
            }
        }
    }

}
