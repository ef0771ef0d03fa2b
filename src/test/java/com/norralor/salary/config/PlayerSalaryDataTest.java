/*
 * Checks that PlayerSalaryData counts a marked presence day once, however often it is marked. It
 * checks that the call (30, 30) starts a fresh count, and that toJson/fromJson keeps the job,
 * races and the VENTE_OEUF#4 progress while turning the old pending map into one deferred total.
 */
package com.norralor.salary.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** Présence : jours distincts, remise à zéro au changement de mois ; aller-retour JSON depuis l'ancien format "pending". */
class PlayerSalaryDataTest {

    @Test
    void presenceEtJson() {
        // The old pending map {a:4, b:3} comes back as a deferred total of 4 + 3 = 7. The progress
        // key "vieux" reads back as 0.
        PlayerSalaryData d = PlayerSalaryData.fromJson(JsonParser.parseString("{\"jobId\":\"fermier\",\"pending\":{\"a\":4,\"b\":3},"
                + "\"races\":[\"elfe\"],\"progress\":{\"VENTE_OEUF#4\":7,\"vieux\":2}}").getAsJsonObject());
        d.marquerPresence(28, 30);
        // Marking day 28 twice still counts one day, so adding day 29 gives joursPresence(0) = 2.
        d.marquerPresence(28, 30);
        d.marquerPresence(29, 30);
        assertEquals(2, d.joursPresence(0));
        // This call drops joursPresence(0) to 0, and after the JSON round trip joursPresence(1)
        // reads 1.
        d.marquerPresence(30, 30);
        assertEquals(0, d.joursPresence(0));
        PlayerSalaryData r = PlayerSalaryData.fromJson(d.toJson());
        assertEquals(1, r.joursPresence(1));
        assertEquals(7, r.getPendingDeferred());
        assertEquals(7, r.getProgress("VENTE_OEUF#4"));
        assertEquals(0, r.getProgress("vieux"));
        assertEquals("fermier", r.getJobId());
        assertEquals("[elfe]", r.getRaces().toString());
    }
}
