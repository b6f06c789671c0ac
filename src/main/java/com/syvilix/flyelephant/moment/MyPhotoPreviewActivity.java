/*
 * Swipeable full-screen viewer over a list of photo paths or URLs. An index label such as 2/5
 * follows the page. IntentBuilder packs the list, start position, save flag and target folder into
 * extras. initParams reads them back, and initView wires the pager, the label and the save button.
 * Saving copies the current photo's file on a background thread.
 */
package com.syvilix.flyelephant.moment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.base.MyBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Full-screen photo pager starting at the given position; a tap on a photo closes it. With
 * showSave, the save button copies the shown photo into saveImgDir.
 */
public class MyPhotoPreviewActivity extends MyBaseActivity {

    /**
     * Starts empty, so the pager and label still work when no list arrives. initParams replaces it
     * only with a non-null list.
     */
    private ArrayList<String> photos = new ArrayList<>();
    private int currentPosition;
    private boolean showSave;
    private File saveImgDir;
    private ViewPager viewPager;

    @Override
    public int bindLayout() {
        return R.layout.activity_photo_preview;
    }

    @Override
    public void initParams(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.getStringArrayList("photos") != null) {
            photos = bundle.getStringArrayList("photos");
        }
        // getInt and getBoolean default to 0 and false. A missing position opens the first photo,
        // and a missing flag hides the save button.
        currentPosition = bundle.getInt("currentPosition");
        showSave = bundle.getBoolean("showSave");
        saveImgDir = (File) bundle.getSerializable("saveImgDir");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.vp_photo);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new ImageView that is added to the container and returned as the
                // page key. That is why isViewFromObject compares by identity and destroyItem
                // removes that same view.
                ImageView imageView = new ImageView(container.getContext());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                Glide.with(MyPhotoPreviewActivity.this).load(photos.get(position)).into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
        viewPager.setCurrentItem(currentPosition);
        // Called directly as well, so the label is filled even if no page-change event follows
        // setCurrentItem.
        showIndex();

        View save = findViewById(R.id.tv_save);
        // Hidden when saving is off or the list is empty, so the click handler never indexes an
        // empty list.
        save.setVisibility(showSave && !photos.isEmpty() ? View.VISIBLE : View.GONE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto(photos.get(viewPager.getCurrentItem()));
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    /**
     * The label is 1-based. Item 0 of 3 photos shows 1/3, and an empty list shows an empty label.
     */
    private void showIndex() {
        ((TextView) findViewById(R.id.tv_index)).setText(photos.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + photos.size());
    }

    /**
     * A remote photo is fetched through Glide's cache, a local one is read directly; the copy keeps
     * the photo's file name. Runs off the main thread; showMsg posts the result back.
     */
    private void savePhoto(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For http paths, submit().get() blocks this worker thread until Glide has the
                    // file.
                    File src = path.startsWith("http")
                            ? Glide.with(getApplicationContext()).asFile().load(path).submit().get()
                            : new File(path);
                    String name = Uri.parse(path).getLastPathSegment();
                    // A last segment without a dot, such as /img/42, falls back to the current
                    // millisecond count plus .jpg. /img/a.png keeps the name a.png.
                    if (name == null || !name.contains(".")) {
                        name = System.currentTimeMillis() + ".jpg";
                    }
                    // Missing folders are created first. FileOutputStream overwrites a file of the
                    // same name.
                    saveImgDir.mkdirs();
                    File dest = new File(saveImgDir, name);
                    // Both streams are closed even when the copy fails. Data moves 8 KB at a time
                    // until read returns -1.
                    try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    showMsg("图片已保存到 " + dest.getAbsolutePath());
                } catch (Exception e) {
                    // Any failure, from the download to the copy, ends in this same message.
                    showMsg("保存失败");
                }
            }
        }).start();
    }

    /**
     * photos is kept in the builder and written only in build, so the last call of previewPhoto or
     * previewPhotos wins. The other setters write their extras at once.
     */
    public static class IntentBuilder {
        private Intent intent;
        private ArrayList<String> photos = new ArrayList<>();

        public IntentBuilder(Context context) {
            intent = new Intent(context, MyPhotoPreviewActivity.class);
        }

        public IntentBuilder saveImgDir(File saveImgDir) {
            intent.putExtra("saveImgDir", saveImgDir);
            return this;
        }

        public IntentBuilder previewPhoto(String photoPath) {
            photos = new ArrayList<>();
            photos.add(photoPath);
            return this;
        }

        public IntentBuilder previewPhotos(ArrayList<String> previewPhotos) {
            photos = previewPhotos;
            return this;
        }

        public IntentBuilder currentPosition(int currentPosition) {
            intent.putExtra("currentPosition", currentPosition);
            return this;
        }

        public IntentBuilder setShowSave(boolean showSave) {
            intent.putExtra("showSave", showSave);
            return this;
        }

        public Intent build() {
            // The list is put even when empty, so the activity gets a non-null photos extra from
            // this builder.
            intent.putStringArrayListExtra("photos", photos);
            return intent;
        }
    }
}
