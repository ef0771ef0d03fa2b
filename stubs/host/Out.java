// Console host (stand-in for the game's chat and screen): where every printed line goes, one line a message.
package host;

import java.util.function.Consumer;

public final class Out {
    private Out() {}

    /** Where the lines go; the tests may point it elsewhere. */
    public static Consumer<String> sink = System.out::println;

    public static void line(String s) { sink.accept(s); }
}
