package com.norrivio.amazingvideoshub.interfaces;

import android.content.Context;

/** Told by VideosDB (mode 4) whether the catalog reload succeeded. */
public interface RefreshTheAppListner {
    void ReopenTheApp(Context context);

    void CloseTheApp(Context context);
}
