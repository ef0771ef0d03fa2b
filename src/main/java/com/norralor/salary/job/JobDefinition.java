package com.norralor.salary.job;

import java.util.List;

/** Un métier complet : son id, son nom et ses règles de salaire. */
public record JobDefinition(String id,
                            String displayName,
                            boolean alwaysPayable,
                            int monthlyFixed,
                            List<SalaryRule> rules) {

    /**
     * Clé de progression d'une règle : déclencheur + index dans la liste.
     * Deux règles identiques (ex. deux fois VENTE_MENUISERIE) ont donc chacune
     * leur compteur.
     */
    public static String progressKey(SalaryRule rule, int index) {
        // The index, not the rule's content, makes the key unique, so reordering or inserting
        // rules in metiers.json moves stored progress onto a different rule; e.g. "VENTE_BOIS#1".
        return rule.trigger().name() + "#" + index;
    }
}
