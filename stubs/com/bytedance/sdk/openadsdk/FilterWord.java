package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's dislike reason shown by a dislike dialog. */
public class FilterWord {

    private final String name;

    public FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
