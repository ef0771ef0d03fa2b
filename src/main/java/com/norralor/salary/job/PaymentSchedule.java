package com.norralor.salary.job;

/**
 * Quand une règle déclenche son versement.
 *
 * <ul>
 *   <li>{@link #IMMEDIAT} — la prime est versée dès que le déclencheur arrive.</li>
 *   <li>{@link #FIN_DE_MOIS} — la récompense ne tombe qu'à la fin du mois
 *       in-game.</li>
 * </ul>
 */
public enum PaymentSchedule {
    IMMEDIAT,
    FIN_DE_MOIS;

    public static PaymentSchedule fromString(String s) {
        if (s == null) return null;
        // Normalises spacing, case and the accented É so "fin de mois" and "Immédiat" both match;
        // unknown text yields null, which callers turn into IMMEDIAT.
        String v = s.trim().toUpperCase().replace(' ', '_').replace('É', 'E');
        return switch (v) {
            case "IMMEDIAT", "IMMEDIATE" -> IMMEDIAT;
            case "FIN_DE_MOIS", "END_OF_MONTH", "MENSUEL" -> FIN_DE_MOIS;
            default -> null;
        };
    }
}
