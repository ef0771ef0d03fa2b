package com.norralor.salary.economy;

import com.norralor.salary.perm.PermsBridge;

import java.util.function.Predicate;

import net.minecraft.class_2168;

/**
 * Permission nodes of the {@code /banque} tree, checked through {@link PermsBridge}.
 *
 * <table>
 *   <tr><td>Level</td><td>Nodes</td><td>Intended group</td></tr>
 *   <tr><td>—</td><td>{@link #VOIR} {@link #PAYER} {@link #RETIRER} {@link #DEPOSER} {@link #TOP}</td><td>everyone</td></tr>
 *   <tr><td>OP 2</td><td>{@link #ADMIN} → {@code voir} {@code journal} {@code total}</td><td>staff</td></tr>
 *   <tr><td>OP 2</td><td>{@link #ARGENT} → {@code donner} {@code prendre} {@code definir}</td><td>owner</td></tr>
 * </table>
 */
public final class BankPerms {
    private BankPerms() {}

    public static final String VOIR    = "dynasty.banque.voir";
    public static final String PAYER   = "dynasty.banque.payer";
    public static final String RETIRER = "dynasty.banque.retirer";
    public static final String DEPOSER = "dynasty.banque.deposer";
    public static final String TOP     = "dynasty.banque.top";
    /** {@code /banque admin voir}, {@code /banque admin journal}, {@code /banque admin total}. */
    public static final String ADMIN   = "dynasty.banque.admin";
    /**
     * {@code /banque admin donner}, {@code /banque admin prendre}, {@code /banque admin definir}.
     */
    public static final String ARGENT  = "dynasty.banque.admin.argent";

    /**
     * The true argument is passed through to PermsBridge.check. This is what lets the player nodes
     * differ from the staff nodes, which take an OP level instead.
     */
    public static Predicate<class_2168> joueur(String node) {
        return source -> PermsBridge.check(source, node, true);
    }

    /**
     * opLevel goes to PermsBridge.check together with the node. The command tree uses 2 for both
     * ADMIN and ARGENT.
     */
    public static Predicate<class_2168> staff(String node, int opLevel) {
        return source -> PermsBridge.check(source, node, opLevel);
    }
}
