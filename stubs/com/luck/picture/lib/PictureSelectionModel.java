// Stand-in for PictureSelector 2.x com.luck.picture.lib.PictureSelectionModel (the option chain ending in forResult).
package com.luck.picture.lib;

import android.content.Intent;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private boolean compress;

    PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
    }

    /** No crop screen in this stand-in: the whole picture is kept. */
    public PictureSelectionModel enableCrop(boolean enable) {
        return this;
    }

    /** No crop screen in this stand-in, so no round crop frame either. */
    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /** Opens the system image picker; the result comes back to the activity's onActivityResult. */
    public void forResult(int requestCode) {
        PictureSelector.sContext = selector.mActivity.getApplicationContext();
        PictureSelector.sCompress = compress;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        selector.mActivity.startActivityForResult(intent, requestCode);
    }
}
