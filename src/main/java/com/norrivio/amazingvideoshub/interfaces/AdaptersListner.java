package com.norrivio.amazingvideoshub.interfaces;

import android.content.Context;

/** Told by SeeAllAdapter when a favourite changed, so the screen redraws its rows. */
public interface AdaptersListner {
    void notifythefouradapter(Context context);
}
