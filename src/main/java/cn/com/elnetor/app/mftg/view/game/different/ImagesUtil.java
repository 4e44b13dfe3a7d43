/*
 * Cuts a bitmap into a square grid of equal tiles, each wrapped in a DiffItemBean, and separately
 * scales a bitmap to a target size through a Matrix.
 */
package cn.com.elnetor.app.mftg.view.game.different;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

public class ImagesUtil
{
	public static List<DiffItemBean> createInitBitmaps(int type, Bitmap bitmap, Context context)
	{
		// 每个item的宽和高
		int width = bitmap.getWidth() / type;
		// Integer division drops the remainder: a 301 px wide image with type 3 gives 100 px
		// tiles, and its last pixel column is left out of every tile.
		int height = bitmap.getHeight() / type;

		// 切片
		ArrayList<DiffItemBean> diffLists = new ArrayList<DiffItemBean>();
		Bitmap childBitmap;
		for (int i = 1; i <= type; i++)
		{
			for (int j = 1; j <= type; j++)
			{
				// 起始位置，根据起始位置来创建切片
				childBitmap = Bitmap.createBitmap(bitmap, (j - 1) * width, (i - 1) * height, width, height);
				// Tiles are numbered row by row from 1: with type 3, i = 2 and j = 3 give 1 * 3 +
				// 3 = 6.
				DiffItemBean itemBean = new DiffItemBean((i - 1) * type + j, (i - 1) * type + j, childBitmap);
				diffLists.add(itemBean);
			}
		}
		return diffLists;
	}

	/**
	 * 重设bitmap大小
	 * 
	 */
	public Bitmap resizeBitmap(float newWidth, float newHeight, Bitmap bm)
	{
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap bmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return bmp;
	}
}
