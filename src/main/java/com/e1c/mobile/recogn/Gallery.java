package com.e1c.mobile.recogn;

import android.net.Uri;

import java.io.File;

/**
 * Holds {@link Item}. Native code knows a page by its binary name, Gallery$Item, so Item stays
 * nested here.
 */
public final class Gallery {
    private Gallery() {
    }

    /**
     * One scanned page: its recognition results and the files the camera and the recognition engine
     * write for it. All files share the prefix pagePath (tmpDir/page<id>).
     */
    public static final class Item {
        private static int lastId;
        public int mID;
        public String pagePath;
        public boolean isPlaceholder;
        public boolean selected;
        public boolean mDocIsCaptured;
        public long mTips;
        public float mGeneralizedQuality;
        public float mPerspectiveDistortionQuality;
        public float mWhitePaperQuality;
        public float mTextContrastQuality;
        public float mBorderQuality;
        public float[] contour;
        /**
         * Quarter turns found by the engine.
         */
        public int rotation;
        /**
         * Quarter turns chosen by the user, 0..3.
         */
        public int rotateIndex;
        public int filterIndex;
        public String tips;
        public boolean showTips;
        public boolean lowQuality;
        public boolean contourEdited;
        public boolean photoSaved;
        public Uri photoUri;
        public Uri documentUri;
        public boolean hideQuality;

        public Item() {
        }

        /**
         * A placeholder keeps id 0; every real page gets a new id, unique for the process.
         */
        public Item(int id, String dir, boolean placeholder, int rotateIndex) {
            this.mID = placeholder ? id : ++lastId;
            this.pagePath = dir + File.separator + "page" + this.mID;
            this.isPlaceholder = placeholder;
            this.rotateIndex = rotateIndex;
        }

        public String getPhotoPath() {
            return pagePath + "_photo.jpg";
        }

        public String getSourcePath() {
            return pagePath + "_source.jpg";
        }

        public String getIntermediatePath() {
            return pagePath + "_intermediate.jpg";
        }

        public String getDocumentPath() {
            return pagePath + "_document.jpg";
        }

        public String getResultPath() {
            return pagePath + "_result.txt";
        }

        public String getSecondaryResultPath() {
            return pagePath + "_result2.txt";
        }

        /**
         * The tile shows the document once it is extracted, else the photo.
         */
        public String getImagePath() {
            return mDocIsCaptured ? getDocumentPath() : getPhotoPath();
        }

        public static String toBackupPath(String path) {
            return path + ".bak";
        }

        /**
         * The page's result is its document, or its photo when no document was found; null before a
         * shot.
         */
        public String getScanningResult() {
            return mDocIsCaptured ? getDocumentPath() : photoSaved ? getPhotoPath() : null;
        }

        public void copyFrom(Item other) {
            mID = other.mID;
            pagePath = other.pagePath;
            isPlaceholder = other.isPlaceholder;
            selected = other.selected;
            mDocIsCaptured = other.mDocIsCaptured;
            mTips = other.mTips;
            mGeneralizedQuality = other.mGeneralizedQuality;
            mPerspectiveDistortionQuality = other.mPerspectiveDistortionQuality;
            mWhitePaperQuality = other.mWhitePaperQuality;
            mTextContrastQuality = other.mTextContrastQuality;
            mBorderQuality = other.mBorderQuality;
            contour = other.contour;
            rotation = other.rotation;
            rotateIndex = other.rotateIndex;
            filterIndex = other.filterIndex;
            tips = other.tips;
            showTips = other.showTips;
            lowQuality = other.lowQuality;
            contourEdited = other.contourEdited;
            photoSaved = other.photoSaved;
            photoUri = other.photoUri;
            documentUri = other.documentUri;
            hideQuality = other.hideQuality;
        }

        /**
         * Forgets the shot and its files; the page keeps its id and path for the next shot.
         */
        public void reset() {
            removeAllFiles();
            Item empty = new Item();
            empty.mID = mID;
            empty.pagePath = pagePath;
            empty.isPlaceholder = isPlaceholder;
            empty.rotateIndex = rotateIndex;
            empty.filterIndex = filterIndex;
            copyFrom(empty);
        }

        public void removeAllFiles() {
            String[] paths = { getPhotoPath(), getSourcePath(), getIntermediatePath(), getDocumentPath(),
                getResultPath(), getSecondaryResultPath() };
            for (String path : paths) {
                FileUtils.deleteFile(path);
                FileUtils.deleteFile(toBackupPath(path));
            }
        }
    }
}
