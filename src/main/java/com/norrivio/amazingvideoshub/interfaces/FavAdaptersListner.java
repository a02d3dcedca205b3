package com.norrivio.amazingvideoshub.interfaces;

/** Told by SeeMoreAdapter when a favourite or rating changed. */
public interface FavAdaptersListner {
    void notifyFavAdapter();
}
