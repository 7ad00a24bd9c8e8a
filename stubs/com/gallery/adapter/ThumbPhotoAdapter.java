// Stand-in for the maker's gallery-picker library (com.gallery): the grid's adapter of photo thumbnails,
// each decoded downsampled to the size of a cell, and the callbacks of the screen that picks.
package com.gallery.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallery.model.Photo;

import java.util.List;

public class ThumbPhotoAdapter extends BaseAdapter {
    private final Context context;
    private final List<Photo> photos;
    private final int thumbSize;

    public interface IItemsListener {
        void itemClick(Object item);

        void itemSingleClicked(Object item);

        void itemSelected(Object item);

        void itemDeselected(Object item);

        void itemMaxReached(Object item);

        void itemNumOverflow(Object item);

        void allSelected();

        void allSelectedFromResources();

        void allSelectedFromGallery();

        void dataReady();
    }

    public ThumbPhotoAdapter(Context context, List<Photo> photos, int thumbSize) {
        this.context = context;
        this.photos = photos;
        this.thumbSize = thumbSize;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Photo getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String path = getItem(position).getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= thumbSize
                && options.outHeight / (options.inSampleSize * 2) >= thumbSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
        return imageView;
    }
}
