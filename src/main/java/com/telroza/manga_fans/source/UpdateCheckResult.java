/*
 * Holds the versions an update check found, with hasUpdate true when there is at least one. The
 * array is fixed empty when the object is built and no method replaces it, so every instance
 * reports no update and getItems returns a zero-length array.
 */
package com.telroza.manga_fans.source;

/**
 * What an app update check found. The app names no update server, so a check finds nothing:
 * an empty result, which is no update.
 */
public class UpdateCheckResult {
    private final UpdateItem[] items = new UpdateItem[0];

    public boolean hasUpdate() {
        return items.length > 0;
    }

    public UpdateItem[] getItems() {
        // Returns the field itself, not a copy; the zero-length array has nothing to change.
        return items;
    }

    /**
     * One published version. An empty store link means the package is downloaded from
     * downloadUrl instead of the store.
     */
    public static class UpdateItem {
        private final String title;
        private final String versionName;
        private final String changelog;
        private final String downloadUrl;
        private final String storeLink;

        /**
         * Stores the five strings as given, nulls included; nothing checks them.
         */
        public UpdateItem(String title, String versionName, String changelog, String downloadUrl, String storeLink) {
            this.title = title;
            this.versionName = versionName;
            this.changelog = changelog;
            this.downloadUrl = downloadUrl;
            this.storeLink = storeLink;
        }

        public String getTitle() {
            return title;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getChangelog() {
            return changelog;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getStoreLink() {
            return storeLink;
        }
    }
}
