/*
 * Builds the nine bookshelf menu items for a given mode number. setMenuMode decodes the hundreds,
 * tens and units digits into the eye-protection, night and list-style flags, then fills three
 * parallel Integer arrays. The getters return those arrays as they were built, and clear drops
 * them. The two static flags are shared across the whole app, not owned by any one instance.
 */
package com.obletec.bplusc.view;

import com.solraren.client.R;

/**
 * 菜单配置：按菜单模式给出各菜单项的编号、文字和图标，并保存菜单用到的全局标志。
 * 书架菜单的模式为3xyz：x为1时护眼开启，y为1时夜间模式，z为0时封面样式、为1时列表样式。
 * 三个数组按位置一一对应。
 */
public class ViewFlags {

    /** 全部下载菜单项处于"全部开始"状态，否则为"全部暂停" */
    public static boolean downloadAllStart;

    /** 分册下载中有暂停的任务 */
    public static boolean hasPausedDownload;

    /**
     * Index i in menuIds, menuTitles and menuIcons always describes the same item, and setMenuMode
     * replaces all three arrays together.
     */
    private Integer[] menuIds;

    private Integer[] menuTitles;

    private Integer[] menuIcons;

    /**
     * Builds the item arrays for the mode. The download item follows downloadAllStart, so that
     * flag must be set first.
     */
    public void setMenuMode(int mode) {
        // Only these three digits are read. Example: mode 3101 gives (3101/100)%10 = 1, so eye
        // protection is on; (3101/10)%10 = 0, so it is not night mode; 3101%10 = 1, so list style
        // is used.
        boolean eyeProtection = (mode / 100) % 10 == 1;
        boolean nightMode = (mode / 10) % 10 == 1;
        boolean listStyle = mode % 10 == 1;

        // Ids are the actions LocalBookShelf handles: eye protection, day/night, cover/list, local
        // import, arrange shelf, check update, download all, cloud sync, refresh.
        menuIds = new Integer[] { 89, 46, 90, 39, 83, 85, 86, 82, 0 };
        // The eye-protection title never changes, and only its icon shows the state. The night and
        // style items name the mode to switch to. For example, with night mode on the item reads
        // "change to daytime", and with list style on it reads "cover".
        menuTitles = new Integer[] {
                R.string.menu_eye_protection,
                nightMode ? R.string.menu_change_to_daytime : R.string.menu_change_to_night,
                listStyle ? R.string.menu_cover : R.string.menu_list,
                R.string.menu_local_import,
                R.string.menu_sort_bookshelf,
                R.string.menu_check_update,
                downloadAllStart ? R.string.menu_file_download_allStart : R.string.menu_file_download_allPause,
                R.string.menu_cloud_sync,
                R.string.menu_refresh };
        menuIcons = new Integer[] {
                eyeProtection ? R.drawable.cmcc_toolbar_eye_protection_open : R.drawable.cmcc_toolbar_eye_protection_close,
                nightMode ? R.drawable.cmcc_toolbar_daytime : R.drawable.cmcc_toolbar_night,
                listStyle ? R.drawable.cmcc_toolbar_cover : R.drawable.cmcc_toolbar_list,
                R.drawable.cmcc_toolbar_local_import,
                R.drawable.cmcc_toolbar_sort,
                R.drawable.cmcc_toolbar_update,
                downloadAllStart ? R.drawable.cmcc_toolbar_download_list : R.drawable.cmcc_toolbar_download,
                R.drawable.cmcc_toolbar_cloud_sync,
                R.drawable.cmcc_toolbar_update };
    }

    public Integer[] getMenuIds() {
        return menuIds;
    }

    public Integer[] getMenuTitles() {
        return menuTitles;
    }

    public Integer[] getMenuIcons() {
        return menuIcons;
    }

    /**
     * After this call all three getters return null until setMenuMode runs again.
     */
    public void clear() {
        menuIds = null;
        menuTitles = null;
        menuIcons = null;
    }
}
