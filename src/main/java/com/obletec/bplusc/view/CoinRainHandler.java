package com.obletec.bplusc.view;

import android.os.Handler;
import android.os.Message;

/**
 * Frame step of the coin rain (message 1): each coin falls by a step that grows with its size; a
 * coin that left the bottom starts again above the top at a new place. Then the view is redrawn.
 */
class CoinRainHandler extends Handler
{
    final CoinRainView owner;

    CoinRainHandler(CoinRainView owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Other messages, and a view with no coin list, are ignored.
        if (msg.what != 1 || owner.coins == null)
        {
            return;
        }
        int height = owner.getHeight();
        for (int i = 0; i < owner.coins.size(); i++)
        {
            CoinSprite coin = (CoinSprite) owner.coins.get(i);
            // A coin without a bitmap falls as if it were coinSize tall.
            int size = coin.bitmap != null ? coin.bitmap.getHeight() : owner.coinSize;
            // A sixth of the size, at least 4 px: a 30 px coin moves 5, an 18 px coin 4.
            coin.y += Math.max(4, size / 6);
            // Before layout the height is 0, so coins keep falling and are never reset.
            if (height > 0 && coin.y >= height)
            {
                coin.y = -size;
                // x ends up in 5..range+4. Width 720 and coinSize 60 give 5..659. When range is 0
                // or less, x stays as it was.
                int range = owner.screenWidth - owner.coinSize - 5;
                if (range > 0)
                {
                    coin.x = owner.random.nextInt(range) + 5;
                }
            }
        }
        owner.invalidate();
    }
}
