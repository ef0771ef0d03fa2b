// Stand-in for Fabric API's ScreenEvents: AFTER_INIT, and each screen's own afterRender event.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    private ScreenEvents() {}

    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
            ls -> (client, screen, w, h) -> { for (AfterInit l : ls) l.afterInit(client, screen, w, h); });

    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    /**
     * Events here stay for the screen's whole life, across re-initialisation; Fabric API recreates
     * a screen's events each time it is initialised.
     */
    public static synchronized Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterRender.class,
                ls -> (sc, ctx, mx, my, delta) -> { for (AfterRender l : ls) l.afterRender(sc, ctx, mx, my, delta); }));
    }

    @FunctionalInterface
    public interface AfterInit { void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight); }

    @FunctionalInterface
    public interface AfterRender { void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta); }
}
