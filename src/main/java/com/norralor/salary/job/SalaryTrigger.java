package com.norralor.salary.job;

/**
 * Liste fermée de tout ce qui peut déclencher un salaire. C'est une énumération (et pas du
 * texte libre) pour que la table de configuration puisse être validée.
 *
 * Détectées automatiquement par ce mod : {@link #POISSON_PECHE}, {@link #MINERAI_MINE}.
 * Envoyées par d'autres mods : les ventes VENTE_* (marchand) et {@link #CONSTRUCTION}.
 * Toutes les autres sont signalées via {@code /salary logfor <joueur> <declencheur> [quantite]}.
 */
public enum SalaryTrigger {

    /**
     * The constant names are the exact values accepted in "declencheur". Renaming one makes
     * existing rules that use the old name unknown, and they are skipped with a warning.
     */
    CONSTRUCTION("construction validée"),
    JOUR_EXPLORATION("jour d'exploration"),
    JOUR_EXPLORATION_EQUIPE("jour d'exploration en équipe"),
    TERRAFORMATION("terraforming effectué"),
    VENTE_POTION("potion vendue"),
    VENTE_ARME("arme/outil vendu"),
    VENTE_ARMURE("pièce d'armure vendue"),
    VENTE_MENUISERIE("menuiserie vendue"),
    VENTE_BOIS("bois vendu"),
    VENTE_LIVRE("livre vendu"),
    ENCHANTEMENT("enchantement effectué"),
    VENTE_RECOLTE("légume/fruit/blé vendu"),
    VENTE_MARECHAL("vente de maréchal-ferrant"),
    POISSON_PECHE("poisson pêché (auto)"),
    VENTE_POISSON("poisson vendu"),
    PLAT_CUISINE("plat cuisiné"),
    VENTE_PATISSERIE("pâtisserie vendue"),
    VENTE_LAINE("laine / bloc ou rayon de miel vendu"),
    VENTE_MOUTON("mouton vendu"),
    SYSTEME_REDSTONE("système de redstone réalisé"),
    PATIENT_SOIGNE("patient soigné"),
    VENTE_AUTRE("autre vente"),
    MINERAI_MINE("minerai miné (auto)"),
    VENTE_MINERAI("minerai vendu"),
    MISSION("mission accomplie"),
    VENTE_PIERRE("bloc de pierre vendu"),
    VENTE_NETHERITE("minerai/lingot de netherite vendu"),
    VENTE_CHEVAL("cheval vendu"),
    VENTE_LAISSE("laisse vendue"),
    VENTE_CUIR("cuir vendu"),
    VENTE_POMME("pomme vendue"),
    VENTE_ARMURE_MONTURE("armure de monture vendue"),
    VENTE_ETIQUETTE("étiquette vendue"),
    VENTE_LIVRE_ENCHANTE("livre enchanté vendu"),
    VENTE_GRAINE("graine vendue"),
    VENTE_MIEL("bouteille de miel vendue"),
    VENTE_OEUF("œuf vendu"),
    VENTE_PLAT("plat cuisiné vendu"),
    VENTE_VIANDE_CUITE("viande/poisson cuit vendu"),
    VENTE_ARME_ENCHANTEE("arme/outil enchanté vendu"),
    VENTE_BOIS_RARE("bois de biome moddé vendu"),
    VENTE_MENUISERIE_RARE("ameublement en bois moddé vendu"),

    // Emplacements "tâche libre" pour des déclencheurs signalés à la main.
    TACHE_1("tâche libre n°1"),
    TACHE_2("tâche libre n°2"),
    TACHE_3("tâche libre n°3"),
    TACHE_4("tâche libre n°4"),
    TACHE_5("tâche libre n°5");

    /** Description lisible pour afficher le catalogue et les comptes rendus. */
    public final String description;

    SalaryTrigger(String description) {
        this.description = description;
    }

    /** Résout un nom saisi dans le JSON ; null si inconnu. */
    public static SalaryTrigger fromString(String s) {
        if (s == null) {
            return null;
        }
        try {
            // Case and surrounding spaces are ignored, so " vente_bois" resolves to VENTE_BOIS.
            // Any other spelling gives null instead of an exception.
            return valueOf(s.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
