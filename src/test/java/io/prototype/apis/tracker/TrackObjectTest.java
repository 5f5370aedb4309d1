/*
 * Runs both trackers end to end against local pages. startSites starts TrackingSites on a free
 * port from parcels.tsv and makes it the JVM's HTTP and HTTPS proxy, so each trackObject call
 * reaches it instead of the carriers' sites. Each test then checks the parsed events against rows
 * of that file. @BeforeAll on a static method makes this setup run once, before any test.
 */
package io.prototype.apis.tracker;

import io.prototype.apis.tracker.correios.CorreiosTracker;
import io.prototype.apis.tracker.jadlog.JadLogTracker;
import io.prototype.apis.tracker.tracking.Tracker;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.TrackingSites;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TrackObjectTest {

    @BeforeAll
    static void startSites() throws Exception {
        // Port 0 lets the system pick a free port; start returns the port actually bound, and both
        // proxy settings below need it.
        String port = String.valueOf(TrackingSites.start(Path.of("src/test/resources/parcels.tsv"), 0));
        // HTTPS requests arrive at the same port as CONNECT requests, which TrackingSites answers
        // only for the Correios host.
        for (String scheme : List.of("http", "https")) {
            System.setProperty(scheme + ".proxyHost", "localhost");
            System.setProperty(scheme + ".proxyPort", port);
        }
        // This path and password match the store that start creates, so these settings must follow
        // the start call.
        System.setProperty("javax.net.ssl.trustStore", "target/sites.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @Test
    void correiosGivesEachEventOfTheCode() {
        List<Tracker> events = CorreiosTracker.trackObject("AA123456789BR");
        assertEquals(2, events.size());
        Tracker posted = events.get(0);
        assertEquals("SAO PAULO/SP", posted.getTo());
        assertFalse(posted.isRiding());
        assertEquals("OBJETO POSTADO", posted.getStatus());
        Tracker moving = events.get(1);
        assertEquals(List.of("SAO PAULO/SP", "CURITIBA/PR", "OBJETO EM TRÂNSITO", "12/03/2020", "14:30"),
                List.of(moving.getFrom(), moving.getTo(), moving.getStatus(), moving.getDate(), moving.getHour()));
        assertTrue(moving.isRiding());
        // 12/03/2020 reads day first, giving 12 March. The expected millis are taken in the system
        // default zone, so the assertion expects the tracker to read the date as local time.
        long local = LocalDateTime.of(2020, 3, 12, 14, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(local, moving.getTimestamp());
    }

    @Test
    void jadLogGivesEachEventInOrderWithItsDocument() {
        // The page's last row has no cells and is skipped.
        List<Tracker> events = JadLogTracker.trackObject("10086");
        assertEquals(List.of("CAMPINAS SAO PAULO EMISSAO 05/04/2021 08:00 CTE 1",
                        "SAO PAULO RECIFE TRANSFERENCIA 06/04/2021 17:45 CTE 2"),
                events.stream().map(event -> String.join(" ", event.getFrom(), event.getTo(), event.getStatus(),
                        event.getDate(), event.getHour(), ((JadLogTracker) event).getDocument())).toList());
    }

    @Test
    void unknownOrUnreadablePageGivesNoEvent() {
        // These codes have no rows: Correios gets a page with an empty body, and JadLog gets a
        // table with only its header row.
        assertTrue(CorreiosTracker.trackObject("XX000000000BR").isEmpty());
        assertTrue(JadLogTracker.trackObject("99999").isEmpty());
        // The stand-in answers 404 here, so the page cannot be read.
        assertTrue(CorreiosTracker.trackObject("AA123456789BR/missing").isEmpty());
    }

    @Test
    void shortEventsAreDropped() {
        // A Correios list of two items or with no date is dropped; a short first JadLog row empties
        // the result.
        assertEquals(1, CorreiosTracker.trackObject("BB123456789BR").size());
        assertTrue(JadLogTracker.trackObject("20086").isEmpty());
    }

}
