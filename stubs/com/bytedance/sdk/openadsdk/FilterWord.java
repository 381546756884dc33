package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's dislike reason shown by a dislike dialog. */
public class FilterWord {

    private final String id;
    private final String name;

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
