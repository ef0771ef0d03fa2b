// Stand-in for Minecraft's Screen (intermediary class_437): its size; init fires AFTER_INIT, render fires its afterRender.
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_437 {
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;

    /** init(client, width, height) */
    public void method_25423(class_310 client, int width, int height) {
        field_22789 = width;
        field_22790 = height;
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    /** render */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        ScreenEvents.afterRender(this).invoker().afterRender(this, context, mouseX, mouseY, delta);
    }
}
