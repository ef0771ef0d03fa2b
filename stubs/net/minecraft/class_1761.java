// Stand-in for Minecraft's ItemGroup (intermediary class_1761): a creative tab and the entries added to it.
package net.minecraft;

public class class_1761 {
    /** ItemGroup.Entries */
    public interface class_7704 {
        /** add */
        void method_45421(class_1935 item);
    }
}
