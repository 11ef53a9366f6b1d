// Plain stand-in for the AppUpdater library class AppUpdater: it finds no update and shows
// nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;

public class AppUpdater {

    public AppUpdater(Context context) {
    }

    public AppUpdater showEvery(int times) {
        return this;
    }

    public void start() {
    }
}
