package com.jalmelio.orex.open;

import java.util.List;

/**
 * GoldFactory calls goldLoaded only for non-empty data, otherwise loadFail with code 0.
 */
public interface GoldListener {

    void goldLoaded(List<GoldNative> goldList);

    void loadFail(int code, String message);
}
