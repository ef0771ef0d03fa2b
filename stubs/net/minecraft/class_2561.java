// Stand-in for Minecraft's Text (intermediary class_2561): literal content, siblings and a style.
package net.minecraft;

import com.mojang.brigadier.Message;

import java.util.List;

public interface class_2561 extends Message {
    /** Plain text: this text's content followed by its siblings'. */
    @Override
    String getString();

    List<class_2561> getSiblings();

    class_2583 method_10866();

    /** copy */
    class_5250 method_27661();

    /** literal */
    static class_5250 method_43470(String text) { return new class_5250(text); }

    /** empty */
    static class_5250 method_43473() { return new class_5250(""); }
}
