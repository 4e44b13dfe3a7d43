/*
 * Holds one tile of a split picture: an item number, a bitmap number and the tile bitmap.
 * ImagesUtil.createInitBitmaps fills all three and gives both numbers the same value, and the item
 * views read only the bitmap in setImage.
 */
package cn.com.elnetor.app.mftg.view.game.different;

import android.graphics.Bitmap;

public class DiffItemBean
{
    private Bitmap bitmap;
    private int bitmapId;
    private int itemId;

    public DiffItemBean()
    {
    }

    /**
     * Argument order is itemId, then bitmapId, then bitmap, unlike the field order above.
     */
    public DiffItemBean(int itemId, int bitmapId, Bitmap bitmap)
    {
        this.itemId = itemId;
        this.bitmapId = bitmapId;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public int getBitmapId()
    {
        return bitmapId;
    }

    public int getItemId()
    {
        return itemId;
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public void setBitmapId(int bitmapId)
    {
        this.bitmapId = bitmapId;
    }

    public void setItemId(int itemId)
    {
        this.itemId = itemId;
    }
}
