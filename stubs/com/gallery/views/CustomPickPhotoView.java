// Stand-in for the maker's gallery-picker library (com.gallery): the grid of the device's photos,
// loaded from the media store newest first; a tap picks one photo (single pick).
package com.gallery.views;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;

import java.util.ArrayList;
import java.util.List;

public class CustomPickPhotoView extends GridView {
    private final List<Photo> photos = new ArrayList<>();
    private IProgressSetter progressSetter;
    private NativeSettings nativeSettings;

    public enum TYPE {
        GALLERY_WITH_IMAGES
    }

    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();
    }

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    public void setup(TYPE type, List<Integer> resources, int resourcesCount, int columns, int pickMode, int maxPick,
            boolean nativeAds, int selectedColor, int unselectedColor, int nativeFirstPosition, int nativeInterval,
            int nativeMaxCount) {
        progressSetter.startProgressBar();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(new Photo(cursor.getString(0)));
            }
            cursor.close();
        }
        setNumColumns(columns);
        setAdapter(new ThumbPhotoAdapter(getContext(), photos, getResources().getDisplayMetrics().widthPixels / columns));
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ThumbPhotoAdapter.IItemsListener) getContext()).itemSingleClicked(photos.get(position));
            }
        });
        progressSetter.stopProgressBar();
    }

    public void setNativeSettings(NativeSettings nativeSettings) {
        this.nativeSettings = nativeSettings;
    }

    public void refreshNativeAds(boolean show, String actionID) {
    }

    public void onNativeClick(String actionID) {
    }

    public void stop() {
        setAdapter(null);
        photos.clear();
    }
}
