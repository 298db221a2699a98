/*
 * Wraps a single Bitmap, stored as given, in a public field.
 */
package com.dorlario.model;

import android.graphics.Bitmap;

public class BitMapList 
{
	public Bitmap bm;

	public BitMapList(Bitmap mBItmap)
	{
		bm=mBItmap;
	}
}
