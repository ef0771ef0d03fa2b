package com.norralor.salary.job;

/**
 * Palier de paiement pour un déclencheur : à chaque fois que {@code threshold}
 * actions sont atteintes, le joueur reçoit {@code reward} MoonCoins.
 *
 * @param trigger        déclencheur concerné
 * @param threshold      nombre d'actions requis pour que le montant soit versé
 * @param reward         MoonCoins versés à chaque palier atteint
 * @param bonusDecoBlock si {@code true}, un bloc décoratif aléatoire est également donné
 * @param schedule       IMMEDIAT (versé tout de suite) ou FIN_DE_MOIS
 */
public record SalaryRule(SalaryTrigger trigger, int threshold, int reward,
                         boolean bonusDecoBlock, PaymentSchedule schedule) {
}
