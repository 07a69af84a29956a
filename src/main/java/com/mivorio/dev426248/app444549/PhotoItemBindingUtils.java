/*
 * Fills a photo cell from a row of the items cursor: the stored media file becomes the image and
 * the item's title the text.
 */
package com.mivorio.dev426248.app444549;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A photo cell: the image that RssService stored at the row's _data, with the title over it.
 */
public class PhotoItemBindingUtils implements ItemBindingUtils
{
    @Override
    public int getLayout()
    {
        return R.layout.photo_item;
    }

    @Override
    public void bind(View view, Cursor cursor)
    {
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The file is decoded in full on every bind; a missing _data or title column throws
        // IllegalArgumentException from getColumnIndexOrThrow.
        photo.setImageBitmap(BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndexOrThrow("_data"))));
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
    }
}
