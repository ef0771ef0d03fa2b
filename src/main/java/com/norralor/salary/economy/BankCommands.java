/*
 * Registers the /banque command tree through Fabric's command event and runs the branches defined
 * here: balances, payments, swapping coin items for bank balance, exchange between the two
 * currencies, a richest-players list, and staff tools to view, log, total, trend and edit
 * balances. The Devise enum sends every money call to Bank or SolarBank, so one handler serves
 * both currencies. Handlers that take a name go through resolve, which tries online players, then
 * Bank's known names, then the server's profile cache. Coin counting and removal share coinSlots.
 * Handlers return 1 on success and 0 after error sends a red message.
 */
package com.norralor.salary.economy;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_5250;

/**
 * Commandes d'économie du mod, toutes sous /banque.
 * Sans devise précisée, les montants saisis sont en MoonCoins.
 */
public class BankCommands {
    /**
     * 2304 coins, the upper bound of the withdraw argument.
     */
    private static final int MAX_WITHDRAW = 64 * 36; // 36 emplacements de 64 pièces

    /** Propose les joueurs en ligne dont le nom commence par la saisie. */
    private static final SuggestionProvider<class_2168> PLAYERS = (ctx, b) -> {
        // The typed prefix and each candidate are lowercased, so matching ignores case while the
        // suggestion keeps the name's own casing; an empty prefix matches every name.
        String typed = b.getRemaining().toLowerCase();
        for (String n : ctx.getSource().method_9211().method_3760().method_14580()) {
            if (n.toLowerCase().startsWith(typed)) b.suggest(n);
        }
        return b.buildFuture();
    };

    /**
     * Only hooks registerAll into Fabric's command registration event; the tree is built when that
     * event fires, not when this method runs.
     */
    public void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> registerAll(dispatcher));
    }

    /**
     * Every literal has its own requires guard, and a branch is only reachable if its parent's
     * guard also passes. Amount bounds differ by branch: payer takes a long of at least 1, retirer
     * an int from 1 to MAX_WITHDRAW, deposer an int of at least 1. The trailing devise word is
     * optional and each branch falls back to Devise.MC without it. Bare /banque shows the balance
     * and bare deposer deposits every held coin.
     */
    void registerAll(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("banque")
                .requires(BankPerms.joueur(BankPerms.VOIR))
                .executes(this::cmdBalance)

                .then(class_2170.method_9247("payer")
                        .requires(BankPerms.joueur(BankPerms.PAYER))
                        .then(class_2170.method_9244("joueur", StringArgumentType.word()).suggests(PLAYERS)
                                .then(class_2170.method_9244("montant", LongArgumentType.longArg(1))
                                        .executes(ctx -> cmdPay(ctx, Devise.MC))
                                        .then(class_2170.method_9244("devise", StringArgumentType.word()).suggests(DEVISES)
                                                .executes(ctx -> cmdPay(ctx, devise(ctx)))))))

                .then(class_2170.method_9247("retirer")
                        .requires(BankPerms.joueur(BankPerms.RETIRER))
                        .then(class_2170.method_9244("montant", IntegerArgumentType.integer(1, MAX_WITHDRAW))
                                .executes(ctx -> cmdWithdraw(ctx, Devise.MC))
                                .then(class_2170.method_9244("devise", StringArgumentType.word()).suggests(DEVISES)
                                        .executes(ctx -> cmdWithdraw(ctx, devise(ctx))))))

                .then(class_2170.method_9247("deposer")
                        .requires(BankPerms.joueur(BankPerms.DEPOSER))
                        .executes(this::cmdDepositAll)
                        .then(class_2170.method_9244("montant", IntegerArgumentType.integer(1))
                                .executes(ctx -> cmdDeposit(ctx, IntegerArgumentType.getInteger(ctx, "montant"), Devise.MC))
                                .then(class_2170.method_9244("devise", StringArgumentType.word()).suggests(DEVISES)
                                        .executes(ctx -> cmdDeposit(ctx, IntegerArgumentType.getInteger(ctx, "montant"), devise(ctx))))))

                .then(class_2170.method_9247("moneytrade")
                        .requires(BankPerms.joueur("dynasty.banque.moneytrade"))
                        .executes(this::cmdTradeHelp)
                        .then(class_2170.method_9247("mc")
                                .then(class_2170.method_9244("montant", LongArgumentType.longArg(1))
                                        .executes(ctx -> cmdTrade(ctx, Devise.MC))))
                        .then(class_2170.method_9247("sc")
                                .then(class_2170.method_9244("montant", LongArgumentType.longArg(1))
                                        .executes(ctx -> cmdTrade(ctx, Devise.SC)))))

                .then(class_2170.method_9247("top")
                        .requires(BankPerms.joueur(BankPerms.TOP))
                        .executes(this::cmdTop))

                .then(LoanCommands.caisse())
                .then(LoanCommands.pret())

                .then(class_2170.method_9247("admin")
                        .requires(BankPerms.staff(BankPerms.ADMIN, 2))
                        .then(class_2170.method_9247("voir")
                                .then(class_2170.method_9244("joueur", StringArgumentType.word()).suggests(PLAYERS)
                                        .executes(this::cmdAdminView)))
                        .then(class_2170.method_9247("journal")
                                .executes(ctx -> cmdJournal(ctx, null))
                                .then(class_2170.method_9244("joueur", StringArgumentType.word()).suggests(PLAYERS)
                                        .executes(ctx -> cmdJournal(ctx, StringArgumentType.getString(ctx, "joueur")))))
                        .then(class_2170.method_9247("total")
                                .executes(this::cmdTotal))
                        .then(class_2170.method_9247("economie")
                                .executes(this::cmdEconomie))
                        .then(adminMoney("donner"))
                        .then(adminMoney("prendre"))
                        .then(adminMoney("definir"))));
    }

    /**
     * Builds one of the three staff money verbs. definir accepts 0 so a balance can be set to
     * zero, while donner and prendre need at least 1. The action string is handed on unchanged to
     * cmdAdminMoney, which switches on it.
     */
    private LiteralArgumentBuilder<class_2168> adminMoney(String action) {
        return class_2170.method_9247(action)
                .requires(BankPerms.staff(BankPerms.ARGENT, 2))
                .then(class_2170.method_9244("joueur", StringArgumentType.word()).suggests(PLAYERS)
                        .then(class_2170.method_9244("montant", LongArgumentType.longArg(action.equals("definir") ? 0 : 1))
                                .executes(ctx -> cmdAdminMoney(ctx, action, Devise.MC))
                                .then(class_2170.method_9244("devise", StringArgumentType.word()).suggests(DEVISES)
                                        .executes(ctx -> cmdAdminMoney(ctx, action, devise(ctx))))));
    }

    // ── Devise ──────────────────────────────────────────────────────

    /** Les deux monnaies du serveur, pour que les mêmes verbes marchent sur l'une comme sur l'autre. */
    enum Devise {
        /**
         * Declaration order matters: cmdBalance and cmdDepositAll loop over values(), so MC is
         * always handled before SC.
         */
        MC, SC;

        /**
         * Each member tests this == MC and sends everything else to the SolarBank or solar branch,
         * so any constant added later would be treated like SC.
         */
        long balance(UUID p) { return this == MC ? Bank.balance(p) : SolarBank.balance(p); }
        boolean deposit(UUID p, long a, String l) { return this == MC ? Bank.deposit(p, a, l) : SolarBank.deposit(p, a, l); }
        boolean withdraw(UUID p, long a, String l) { return this == MC ? Bank.withdraw(p, a, l) : SolarBank.withdraw(p, a, l); }
        boolean transfer(UUID f, UUID t, long a, String l) { return this == MC ? Bank.transfer(f, t, a, l) : SolarBank.transfer(f, t, a, l); }
        void set(UUID p, long a, String l) { if (this == MC) Bank.set(p, a, l); else SolarBank.set(p, a, l); }
        String format(long a) { return this == MC ? CurrencyConfig.format(a) : CurrencyConfig.solarFormat(a); }
        String label() { return this == MC ? CurrencyConfig.name : CurrencyConfig.solarName; }
        class_1792 item() { return this == MC ? ModItems.MOONCOIN : ModItems.SOLARCOIN; }
        /**
         * Delegates to the outer static money and solar builders, so the two currencies keep their
         * own colours and formatting.
         */
        class_5250 money(long a) { return this == MC ? BankCommands.money(a) : BankCommands.solar(a); }
    }

    /**
     * Suggests only the two short codes, although devise also accepts the longer spellings.
     */
    private static final SuggestionProvider<class_2168> DEVISES = (ctx, b) -> {
        b.suggest("mc"); b.suggest("sc"); return b.buildFuture();
    };

    /** "mc", "sc", "moon", "solar", "solaire" ; toute autre saisie est refusée. */
    private static Devise devise(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        // Locale.ROOT keeps the lowercasing from depending on the server's default locale.
        String d = StringArgumentType.getString(ctx, "devise").toLowerCase(Locale.ROOT);
        // Prefix matching means "Moon", "moon" or "mooncoins" all give MC.
        if (d.equals("mc") || d.startsWith("moon")) return Devise.MC;
        // Both prefixes are needed: "solaire" does not start with "solar", since the fifth letters
        // differ.
        if (d.equals("sc") || d.startsWith("solar") || d.startsWith("solaire")) return Devise.SC;
        // Throwing a command syntax exception lets Brigadier report the failure itself instead of
        // the handler sending a message and returning 0.
        throw new SimpleCommandExceptionType(
                class_2561.method_43470("Devise inconnue : " + d + " (mc ou sc)")).create();
    }

    // ── Joueur ──────────────────────────────────────────────────────

    private int cmdBalance(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        // Passes the caller's UUID and current name to Bank.touch before any balance is read.
        Bank.touch(p.method_5667(), p.method_5477().getString());
        for (Devise d : Devise.values()) {
            // When coins are disabled the count is forced to 0, so the pocket suffix below is
            // never added.
            int coins = CurrencyConfig.coinsEnabled ? countCoins(p.method_31548(), d.item()) : 0;
            class_5250 line = prefix()
                    .method_10852(class_2561.method_43470(d.label() + " : ").method_27692(class_124.field_1080))
                    .method_10852(d.money(d.balance(p.method_5667())));
            // Only shown when coins are held; the suffix agrees in number, e.g. 1 gives "pièce"
            // and 3 gives "pièces".
            if (coins > 0) {
                line.method_10852(class_2561.method_43470("  (+ " + coins + " pièce" + (coins > 1 ? "s" : "") + " en poche)")
                        .method_27692(class_124.field_1063));
            }
            // One chat line per currency, so a player always receives two lines.
            p.method_7353(line, false);
        }
        return 1;
    }

    private int cmdPay(CommandContext<class_2168> ctx, Devise d) throws CommandSyntaxException {
        class_3222 from = ctx.getSource().method_9207();
        long amount = LongArgumentType.getLong(ctx, "montant");
        Target to = resolve(ctx, StringArgumentType.getString(ctx, "joueur"));

        // resolve returns null when no online player, known account or cached profile matches.
        if (to == null) return error(from, "Joueur inconnu : " + StringArgumentType.getString(ctx, "joueur"));
        // Compared by UUID, so the same player under a different spelling of the name is still
        // refused.
        if (to.id.equals(from.method_5667())) return error(from, "Tu ne peux pas te payer toi-même.");
        // The per-payment cap applies only to MC and only when maxTransfer is positive: with
        // maxTransfer 1000, paying 1500 is refused and 1000 passes, while SC payments are never
        // capped.
        if (d == Devise.MC && CurrencyConfig.maxTransfer > 0 && amount > CurrencyConfig.maxTransfer)
            return error(from, "Paiement limité à " + CurrencyConfig.format(CurrencyConfig.maxTransfer) + " à la fois.");

        // Both sides are touched before the transfer, so the recipient's UUID and name reach Bank
        // even if they are offline.
        Bank.touch(from.method_5667(), from.method_5477().getString());
        Bank.touch(to.id, to.name);

        // A false result is reported as insufficient funds, and the message shows the payer's
        // current balance in that currency.
        if (!d.transfer(from.method_5667(), to.id, amount,
                "paiement de " + from.method_5477().getString() + " à " + to.name)) {
            return error(from, "Solde insuffisant : tu as " + d.format(d.balance(from.method_5667())) + ".");
        }
        from.method_7353(prefix()
                .method_10852(class_2561.method_43470("Tu as payé ").method_27692(class_124.field_1060))
                .method_10852(d.money(amount))
                .method_10852(class_2561.method_43470(" à " + to.name + ".").method_27692(class_124.field_1060)), false);

        // The recipient is looked up by UUID and only told about the payment when found; the
        // payer's confirmation is sent either way.
        class_3222 receiver = ctx.getSource().method_9211().method_3760().method_14602(to.id);
        if (receiver != null) {
            receiver.method_7353(prefix()
                    .method_10852(class_2561.method_43470(from.method_5477().getString() + " t'a payé ").method_27692(class_124.field_1060))
                    .method_10852(d.money(amount))
                    .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1060)), false);
        }
        return 1;
    }

    private int cmdWithdraw(CommandContext<class_2168> ctx, Devise d) throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        // Checked before any balance change, so nothing is debited when coins are off.
        if (!CurrencyConfig.coinsEnabled) return error(p, "Les pièces sont désactivées sur ce serveur.");

        int amount = IntegerArgumentType.getInteger(ctx, "montant");
        // The balance is debited first; if that fails, the method returns before any item is
        // created.
        if (!d.withdraw(p.method_5667(), amount, "retrait en pièces")) {
            return error(p, "Solde insuffisant : tu as " + d.format(d.balance(p.method_5667())) + ".");
        }
        // Splits the amount into stacks of at most 64 items, e.g. 150 becomes 64, 64 and 22.
        int left = amount;
        while (left > 0) {
            int stack = Math.min(64, left);
            p.method_31548().method_7398(new class_1799(d.item(), stack));
            left -= stack;
        }
        p.method_7353(prefix()
                .method_10852(class_2561.method_43470(amount + " pièce" + (amount > 1 ? "s" : "") + " " + d.label()
                        + " retirée" + (amount > 1 ? "s" : "") + ". Solde : ")
                        .method_27692(class_124.field_1060))
                .method_10852(d.money(d.balance(p.method_5667()))), false);
        return 1;
    }

    private int cmdDepositAll(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        if (!CurrencyConfig.coinsEnabled) return error(p, "Les pièces sont désactivées sur ce serveur.");
        // any records whether at least one currency had coins, so the error below fires only when
        // both counts are zero.
        boolean any = false;
        for (Devise d : Devise.values()) {
            // Integer.MAX_VALUE as the wanted amount makes deposit take every coin of that
            // currency the player holds.
            if (countCoins(p.method_31548(), d.item()) > 0) { deposit(p, Integer.MAX_VALUE, d); any = true; }
        }
        if (!any) return error(p, "Tu n'as aucune pièce sur toi.");
        return 1;
    }

    private int cmdDeposit(CommandContext<class_2168> ctx, int wanted, Devise d) throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        if (!CurrencyConfig.coinsEnabled) return error(p, "Les pièces sont désactivées sur ce serveur.");
        // Refuses early when no coin of that currency is held, so deposit never runs with zero.
        if (countCoins(p.method_31548(), d.item()) == 0) return error(p, "Tu n'as aucune pièce " + d.label() + " sur toi.");
        deposit(p, wanted, d);
        return 1;
    }

    private void deposit(class_3222 p, int wanted, Devise d) {
        // The deposit is clamped to what is held: holding 40 and asking for 100 deposits 40.
        int amount = Math.min(countCoins(p.method_31548(), d.item()), wanted);
        // The items are removed before the same amount is credited, and the credit uses amount,
        // not wanted.
        removeCoins(p.method_31548(), amount, d.item());
        Bank.touch(p.method_5667(), p.method_5477().getString());
        d.deposit(p.method_5667(), amount, "dépôt de pièces");
        p.method_7353(prefix()
                .method_10852(class_2561.method_43470(amount + " pièce" + (amount > 1 ? "s" : "") + " " + d.label()
                        + " versée" + (amount > 1 ? "s" : "") + ". Solde : ")
                        .method_27692(class_124.field_1060))
                .method_10852(d.money(d.balance(p.method_5667()))), false);
    }

    /** /banque moneytrade sans argument : affiche le taux de change et l'usage. */
    private int cmdTradeHelp(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        // solarPerMoon is read straight from CurrencyConfig and shown as the exchange rate.
        long rate = CurrencyConfig.solarPerMoon;
        // The fee clause appears only when moneytradeFee is positive, and fmtPct prints whole fees
        // without decimals.
        p.method_7353(prefix()
                .method_10852(class_2561.method_43470("Taux : 1 " + CurrencyConfig.name + " = " + rate + " "
                        + CurrencyConfig.solarPlural
                        + (CurrencyConfig.moneytradeFee > 0 ? " · frais de change : " + fmtPct(CurrencyConfig.moneytradeFee) : ""))
                        .method_27692(class_124.field_1080)), false);
        p.method_7353(class_2561.method_43470("  /banque moneytrade mc <montant>").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(" : " + CurrencyConfig.plural + " → " + CurrencyConfig.solarPlural)
                        .method_27692(class_124.field_1080)), false);
        // coutSolaire(1) is shown as the SC price of one MC, fees included as the message states.
        p.method_7353(class_2561.method_43470("  /banque moneytrade sc <montant>").method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(" : " + CurrencyConfig.solarPlural + " → " + CurrencyConfig.plural
                        + " (" + SolarBank.coutSolaire(1) + " pour 1, frais compris)")
                        .method_27692(class_124.field_1080)), false);
        return 1;
    }

    private int cmdTrade(CommandContext<class_2168> ctx, Devise from) throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        // A closed exchange refuses before any name is touched or balance read.
        if (!CurrencyConfig.moneytradeEnabled) return error(p, "Le change est fermé pour le moment.");
        long amount = LongArgumentType.getLong(ctx, "montant");
        UUID id = p.method_5667();
        Bank.touch(id, p.method_5477().getString());

        if (from == Devise.MC) {
            // moonToSolar returns the SC credited, or a negative value that is reported here as
            // insufficient MC.
            long got = SolarBank.moonToSolar(id, amount);
            if (got < 0) return error(p, "Solde insuffisant : tu as " + CurrencyConfig.format(Bank.balance(id)) + ".");
            p.method_7353(prefix()
                    .method_10852(class_2561.method_43470("Change : ").method_27692(class_124.field_1060))
                    .method_10852(money(amount))
                    .method_10852(class_2561.method_43470(" → ").method_27692(class_124.field_1080))
                    .method_10852(solar(got)), false);
        } else {
            // Amounts below the price of one MC are refused before solarToMoon is called, since
            // they could not buy a single unit.
            long min = SolarBank.coutSolaire(1);
            if (amount < min)
                return error(p, "Il faut au moins " + CurrencyConfig.solarFormat(min) + " pour obtenir 1 "
                        + CurrencyConfig.name + " (frais compris).");
            // got is the number of MC obtained; a negative value is reported as insufficient SC.
            long got = SolarBank.solarToMoon(id, amount);
            if (got < 0) return error(p, "Solde insuffisant : tu as " + CurrencyConfig.solarFormat(SolarBank.balance(id)) + ".");
            // The SC actually spent is recomputed from got rather than assumed equal to amount.
            long used = SolarBank.coutSolaire(got);
            p.method_7353(prefix()
                    .method_10852(class_2561.method_43470("Change : ").method_27692(class_124.field_1060))
                    .method_10852(solar(used))
                    .method_10852(class_2561.method_43470(" → ").method_27692(class_124.field_1080))
                    .method_10852(money(got)), false);
            // Any remainder is reported as left on the account: if coutSolaire(2) were 220 and 250
            // was entered, 30 would be named as unconverted.
            if (used < amount)
                p.method_7353(class_2561.method_43470("  " + CurrencyConfig.solarFormat(amount - used)
                        + " non convertis (pas assez pour 1 " + CurrencyConfig.name + " de plus) restent sur ton compte.")
                        .method_27692(class_124.field_1063), false);
        }
        // Both balances are read after the exchange, so this line reflects the new state.
        p.method_7353(class_2561.method_43470("  Soldes : ").method_27692(class_124.field_1080)
                .method_10852(money(Bank.balance(id)))
                .method_10852(class_2561.method_43470(" · ").method_27692(class_124.field_1063))
                .method_10852(solar(SolarBank.balance(id))), false);
        return 1;
    }

    private int cmdTop(CommandContext<class_2168> ctx) {
        // les caisses de ville ne sont pas de l'argent de joueur : on les sort du classement
        List<Map.Entry<UUID, Long>> top = new ArrayList<>();
        // Fetches extra entries, ten plus one per configured caisse plus eight, so that after
        // skipping caisse accounts up to ten remain; with 3 caisses, 21 are requested.
        for (var e : Bank.top(10 + LoanConfig.caisses.size() + 8)) {
            // Accounts are skipped by name prefix, so a player whose recorded name starts with
            // "Caisse de " is also left out.
            if (Bank.nameOf(e.getKey()).startsWith("Caisse de ")) continue;
            top.add(e);
            // Stops collecting once ten player accounts are kept.
            if (top.size() >= 10) break;
        }
        ctx.getSource().method_9226(() -> prefix().method_10852(class_2561.method_43470("Les plus riches").method_27692(class_124.field_1065)), false);
        int i = 1;
        for (var e : top) {
            // Listing stops at the first entry whose balance is zero or less; no later entry is
            // shown.
            if (e.getValue() <= 0) break;
            // The rank is copied into a final local because the message is built later inside a
            // lambda.
            final int rank = i++;
            ctx.getSource().method_9226(() -> class_2561.method_43470(" " + rank + ". " + Bank.nameOf(e.getKey()) + " — ")
                    .method_27692(class_124.field_1080).method_10852(money(e.getValue())), false);
        }
        return 1;
    }

    // ── Staff ───────────────────────────────────────────────────────

    private int cmdAdminView(CommandContext<class_2168> ctx) {
        // Uses the same lookup as payments, so offline and cached players can be viewed too.
        Target t = resolve(ctx, StringArgumentType.getString(ctx, "joueur"));
        // method_9213 carries the failure text, and 0 marks the command as failed.
        if (t == null) { ctx.getSource().method_9213(class_2561.method_43470("Joueur inconnu.")); return 0; }
        ctx.getSource().method_9226(() -> prefix()
                .method_10852(class_2561.method_43470(t.name + " : ").method_27692(class_124.field_1080))
                .method_10852(money(Bank.balance(t.id)))
                .method_10852(class_2561.method_43470(" · ").method_27692(class_124.field_1063))
                .method_10852(solar(SolarBank.balance(t.id))), false);
        return 1;
    }

    private int cmdJournal(CommandContext<class_2168> ctx, String name) {
        // A null name comes from the bare journal branch; at most 15 lines are requested either
        // way.
        List<String> lines = Bank.lastLogLines(name, 15);
        if (lines.isEmpty()) {
            ctx.getSource().method_9226(() -> prefix().method_10852(class_2561.method_43470("Journal vide.").method_27692(class_124.field_1080)), false);
            return 1;
        }
        // Each log line is sent as its own message with no prefix.
        for (String l : lines) {
            ctx.getSource().method_9226(() -> class_2561.method_43470(l).method_27692(class_124.field_1080), false);
        }
        return 1;
    }

    private int cmdTotal(CommandContext<class_2168> ctx) {
        // Shows the totals reported by Bank and SolarBank side by side, each in its own format.
        ctx.getSource().method_9226(() -> prefix()
                .method_10852(class_2561.method_43470("Masse monétaire : ").method_27692(class_124.field_1080))
                .method_10852(money(Bank.totalSupply()))
                .method_10852(class_2561.method_43470(" · ").method_27692(class_124.field_1063))
                .method_10852(solar(SolarBank.totalSupply())), false);
        return 1;
    }

    private int cmdEconomie(CommandContext<class_2168> ctx) {
        // Takes a single snapshot, so every figure in the first three lines comes from the same
        // reading.
        Economie.Releve m = Economie.maintenant();

        class_2168 src = ctx.getSource();
        src.method_9226(() -> prefix()
                .method_10852(class_2561.method_43470("Économie — maintenant").method_27692(class_124.field_1065)), false);
        src.method_9226(() -> class_2561.method_43470("  Joueurs : ").method_27692(class_124.field_1080)
                .method_10852(money(m.moonJoueurs()))
                .method_10852(class_2561.method_43470("  ·  caisses de ville : ").method_27692(class_124.field_1080))
                .method_10852(money(m.moonCaisses()))
                .method_10852(class_2561.method_43470("  ·  SolarCoins : ").method_27692(class_124.field_1080))
                .method_10852(solar(m.solar())), false);
        // The average is integer division of players' MC by account count, and 0 when there are no
        // accounts: 1000 over 3 accounts shows 333.
        src.method_9226(() -> class_2561.method_43470("  Total (en " + CurrencyConfig.plural + ") : ").method_27692(class_124.field_1080)
                .method_10852(money(m.totalEnMoon()))
                .method_10852(class_2561.method_43470("  ·  " + m.comptes() + " comptes, moyenne "
                        + CurrencyConfig.format(m.comptes() == 0 ? 0 : m.moonJoueurs() / m.comptes())).method_27692(class_124.field_1063)), false);

        // tendance : variation jour par jour sur les derniers relevés quotidiens
        List<Economie.Releve> rows = Economie.historique(8);
        // Trends need at least two daily records, because each row is compared with the next one.
        if (rows.size() < 2) {
            src.method_9226(() -> class_2561.method_43470("  Historique : un relevé par jour dans world/norralor_salary/economie.csv (revenir demain).").method_27692(class_124.field_1063), false);
            return 1;
        }
        src.method_9226(() -> class_2561.method_43470("  Derniers jours (total en " + CurrencyConfig.plural + ", variation) :").method_27692(class_124.field_1080), false);
        // Rows are treated as newest first: row i is compared with the older row i + 1, and the
        // oldest row gets no line of its own.
        for (int i = 0; i < rows.size() - 1; i++) {
            Economie.Releve today = rows.get(i);
            Economie.Releve before = rows.get(i + 1);
            // A previous total of 0 gives 0 % to avoid dividing by zero; 1100 after 1000 gives
            // +10.0 %.
            double pct = before.totalEnMoon() == 0 ? 0
                    : ((double) (today.totalEnMoon() - before.totalEnMoon()) * 100.0 / before.totalEnMoon());
            // Above 10 % takes the first colour, above 3 % the second, and anything else,
            // including decreases, the third; exactly 10.0 falls in the middle band.
            class_124 color = pct > 10 ? class_124.field_1061 : pct > 3 ? class_124.field_1054 : class_124.field_1060;
            src.method_9226(() -> class_2561.method_43470("   " + today.date() + " : "
                            + CurrencyConfig.format(today.totalEnMoon()) + "  ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(String.format(Locale.FRANCE, "%+.1f %%", pct))
                            .method_27692(color)), false);
        }
        // l'alerte, en clair
        Economie.Releve recent = rows.get(0), ancien = rows.get(rows.size() - 1);
        // The whole-period change is printed only when the oldest total is positive.
        if (ancien.totalEnMoon() > 0) {
            // Compares newest with oldest: 1200 after 1000 gives +20.0 %, the level the message
            // warns about.
            double sem = (double) (recent.totalEnMoon() - ancien.totalEnMoon()) * 100.0 / ancien.totalEnMoon();
            src.method_9226(() -> class_2561.method_43470(String.format(Locale.FRANCE,
                    "  Sur la période : %+.1f %% (au-delà de +20 %% par semaine sans nouveaux joueurs : trop d'argent créé)", sem))
                    .method_27692(class_124.field_1063), false);
        }
        return 1;
    }

    private int cmdAdminMoney(CommandContext<class_2168> ctx, String action, Devise d) {
        Target t = resolve(ctx, StringArgumentType.getString(ctx, "joueur"));
        if (t == null) { ctx.getSource().method_9213(class_2561.method_43470("Joueur inconnu.")); return 0; }
        long amount = LongArgumentType.getLong(ctx, "montant");
        // The log reason names the command source, so staff edits can be told apart in the
        // journal.
        String reason = "admin " + ctx.getSource().method_9214();
        // The target is touched before the change so Bank holds their UUID and name.
        Bank.touch(t.id, t.name);
        // donner credits, prendre debits and reports a shortfall, and any other action, in
        // practice definir, overwrites the balance.
        switch (action) {
            case "donner" -> d.deposit(t.id, amount, reason);
            case "prendre" -> {
                if (!d.withdraw(t.id, amount, reason)) {
                    ctx.getSource().method_9213(class_2561.method_43470(t.name + " n'a que " + d.format(d.balance(t.id)) + "."));
                    return 0;
                }
            }
            default -> d.set(t.id, amount, reason);
        }
        // Unlike the other handlers, this feedback passes true as the second argument; the balance
        // is read again after the change.
        ctx.getSource().method_9226(() -> prefix()
                .method_10852(class_2561.method_43470("Solde " + d.label() + " de " + t.name + " : ").method_27692(class_124.field_1060))
                .method_10852(d.money(d.balance(t.id))), true);
        return 1;
    }

    // ── Joueurs (en ligne, sinon déjà connu du serveur) ─────────────

    private record Target(UUID id, String name) {}

    private static Target resolve(CommandContext<class_2168> ctx, String name) {
        // Only one leading @ is removed, so "@Alex" is looked up as "Alex".
        if (name.startsWith("@")) name = name.substring(1);
        // Online players come first, so a connected player's live name and UUID win over stored
        // records.
        class_3222 online = ctx.getSource().method_9211().method_3760().method_14566(name);
        if (online != null) return new Target(online.method_5667(), online.method_5477().getString());

        // Falls back to accounts Bank already knows by name.
        UUID known = Bank.findByName(name);
        if (known != null) return new Target(known, Bank.nameOf(known));

        // The profile cache is the last resort; if it is missing the result is empty and resolve
        // returns null.
        class_3312 cache = ctx.getSource().method_9211().method_3793();
        Optional<GameProfile> gp = cache != null ? cache.method_14515(name) : Optional.empty();
        return gp.map(g -> new Target(g.getId(), g.getName())).orElse(null);
    }

    // ── Pièces ──────────────────────────────────────────────────────

    static int countCoins(class_1661 inv) { return countCoins(inv, ModItems.MOONCOIN); }
    /**
     * Sums the stack counts of every matching slot; 0 when none match.
     */
    static int countCoins(class_1661 inv, class_1792 coin) {
        int total = 0;
        for (class_1799 s : coinSlots(inv, coin)) total += s.method_7947();
        return total;
    }

    /**
     * The two-argument overload, like the one-argument countCoins, defaults to MOONCOIN.
     */
    static void removeCoins(class_1661 inv, int amount) { removeCoins(inv, amount, ModItems.MOONCOIN); }
    /**
     * Shrinks matching stacks in coinSlots order until the amount is reached; asking for more than
     * is held just empties every matching stack.
     */
    static void removeCoins(class_1661 inv, int amount, class_1792 coin) {
        int left = amount;
        for (class_1799 s : coinSlots(inv, coin)) {
            if (left <= 0) break;
            int take = Math.min(left, s.method_7947());
            s.method_7934(take);
            left -= take;
        }
        // Called once after all stacks are shrunk.
        inv.method_5431();
    }

    /**
     * Collects the non-empty stacks matching the coin from field_7547 and then field_7544; the
     * list holds the stacks themselves, so shrinking them in removeCoins changes the inventory.
     */
    private static List<class_1799> coinSlots(class_1661 inv, class_1792 coin) {
        List<class_1799> out = new ArrayList<>();
        for (class_1799 s : inv.field_7547) if (!s.method_7960() && s.method_31574(coin)) out.add(s);
        for (class_1799 s : inv.field_7544) if (!s.method_7960() && s.method_31574(coin)) out.add(s);
        return out;
    }

    // ── Affichage ───────────────────────────────────────────────────

    static class_5250 prefix() {
        // Builds a new component on each call because callers append to the result, and a shared
        // instance would pile up appended text.
        return class_2561.method_43470("[").method_27692(class_124.field_1063)
                .method_10852(class_2561.method_43470("Banque").method_27692(class_124.field_1076))
                .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063));
    }

    private static String fmtPct(double v) {
        // Whole values print without a decimal part: 5.0 gives "5 %" and 2.5 gives "2.5 %".
        return (v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v)) + " %";
    }

    static class_5250 money(long amount) {
        // MC goes through CurrencyConfig.format, so amount display stays in one place.
        return class_2561.method_43470(CurrencyConfig.format(amount)).method_27692(class_124.field_1065);
    }

    static class_5250 solar(long amount) {
        // SC is shown as the raw number plus solarSymbol in a second colour, not through
        // solarFormat.
        return class_2561.method_43470(amount + " ")
                .method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(CurrencyConfig.solarSymbol).method_27692(class_124.field_1076));
    }

    /**
     * Returns 0 so handlers can end with return error(...) and mark the command as failed.
     */
    private static int error(class_3222 p, String msg) {
        p.method_7353(prefix().method_10852(class_2561.method_43470(msg).method_27692(class_124.field_1061)), false);
        return 0;
    }
}
