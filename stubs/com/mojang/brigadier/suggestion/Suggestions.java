// Stand-in for Brigadier's Suggestions: the completions a provider returned, in the order given.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() { return list; }
}
