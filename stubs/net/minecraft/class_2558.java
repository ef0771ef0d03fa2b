// Stand-in for Minecraft's ClickEvent (intermediary class_2558): an action and its value.
package net.minecraft;

public record class_2558(class_2559 action, String value) {
    /** ClickEvent.Action */
    public enum class_2559 {
        /** RUN_COMMAND */
        field_11750,
        /** SUGGEST_COMMAND */
        field_11745
    }
}
