/*
 * Carries one player's salary snapshot from server to client: a job name, bank and solar balances
 * with their symbols, the last and pending payment amounts and a pay status byte. The CODEC ties
 * encode to decode, which must read the fields in the same order they are written.
 */
package com.norralor.salary.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SalaryPacket(
        String jobDisplayName,
        long balance,
        int lastPayment,
        int pendingBalance,
        byte payStatus,
        String symbol,
        long solarBalance,
        String solarSymbol
) implements class_8710 {

    public static final class_8710.class_9154<SalaryPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("norralor_salary", "salary_data_v4"));

    public static final class_9139<class_2540, SalaryPacket> CODEC =
            class_9139.method_56438((pkt, buf) -> pkt.encode(buf), SalaryPacket::decode);

    private void encode(class_2540 buf) {
        // A null string is written as empty text; decode turns an empty job name back into null,
        // but both symbols stay empty strings.
        buf.method_10814(jobDisplayName != null ? jobDisplayName : "");
        buf.method_10791(balance);
        buf.method_10804(lastPayment);
        buf.method_10804(pendingBalance);
        buf.writeByte(payStatus);
        buf.method_10814(symbol != null ? symbol : "");
        buf.method_10791(solarBalance);
        buf.method_10814(solarSymbol != null ? solarSymbol : "");
    }

    private static SalaryPacket decode(class_2540 buf) {
        // Reads back in exactly the order encode wrote. The numeric argument bounds each string
        // read: 256 for the name and 16 for each symbol.
        String name = buf.method_10800(256);
        long bal = buf.method_10792();
        int last = buf.method_10816();
        int pend = buf.method_10816();
        byte st = buf.readByte();
        String sym = buf.method_10800(16);
        long sbal = buf.method_10792();
        String ssym = buf.method_10800(16);
        return new SalaryPacket(name.isEmpty() ? null : name, bal, last, pend, st, sym, sbal, ssym);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
