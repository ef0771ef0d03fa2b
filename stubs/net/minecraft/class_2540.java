// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): var-ints, var-longs and UTF-8 strings on Netty's ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) { this.buf = buf; }

    /** writeVarLong: 7 bits a byte, high bit set while more follow. */
    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return this;
    }

    /** readVarLong */
    public long method_10792() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong trop long");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeVarInt */
    public class_2540 method_10804(int value) { return method_10791(value & 0xFFFFFFFFL); }

    /** readVarInt */
    public int method_10816() { return (int) method_10792(); }

    /** writeString */
    public class_2540 method_10814(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /** readString, refused past maxLength characters */
    public String method_10800(int maxLength) {
        // The length is read by readVarLong, taking up to ten bytes where Minecraft's readVarInt
        // refuses more than five.
        int len = method_10816();
        // Minecraft raises DecoderException here and also refuses negative lengths, unchecked
        // here.
        if (len > maxLength * 3) throw new IllegalStateException("Chaîne trop longue : " + len + " octets");
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("Chaîne trop longue : " + s.length() + " > " + maxLength);
        return s;
    }

    public class_2540 writeByte(int value) { buf.writeByte(value); return this; }

    public byte readByte() { return buf.readByte(); }
}
