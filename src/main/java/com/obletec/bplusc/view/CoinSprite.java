package com.obletec.bplusc.view;

import android.graphics.Bitmap;

/** One falling coin of the coin rain: its picture and position. Coins at one position are equal. */
class CoinSprite
{
    final CoinRainView owner;

    Bitmap bitmap;

    int x;

    int y;

    CoinSprite(CoinRainView owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof CoinSprite))
        {
            return false;
        }
        CoinSprite other = (CoinSprite) o;
        // Equality and hash use position only, so two coins at one spot are equal. A set or
        // remove(Object) treats them as one.
        return other.x == x && other.y == y;
    }

    @Override
    public int hashCode()
    {
        return 31 * x + y;
    }
}
