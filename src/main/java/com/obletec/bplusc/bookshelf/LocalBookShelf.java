/*
 * Builds the bookshelf page: construction wires a shelf view, a file scanner and the
 * download-record store, and then routes key, touch and menu events through a bottom menu that is
 * built on first use. The menu's item states are recomputed from the download records whenever the
 * menu opens or the shelf's handler gets message 3. Menu actions branch on the item id to refresh,
 * import, sync, batch download, switch skin or eye protection, arrange, switch display style or
 * check for updates. The handlers and listeners below each hold a reference to this object, and
 * onDestroy unregisters the receiver, clears pending handler messages and nulls most
 * collaborators.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.book.DownloadDataManager;
import com.obletec.bplusc.book.model.BookInfo;
import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.httpservice.crypto.DownloadAction;
import com.obletec.bplusc.httpservice.crypto.DownloadState;
import com.obletec.bplusc.httpservice.network.NetworkState;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.preferences.AppConfig;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.recentlyread.RecentReadHelper;
import com.obletec.bplusc.reader.skin.SkinManager;
import com.obletec.bplusc.reader.ui.mainscreen.BaseMainPageView;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.recentlyread.RecentlyReadBlock;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.AppRestarter;
import com.obletec.bplusc.util.EventTracker;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.BookshelfMenuView;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.OnMenuItemClickListener;
import com.obletec.bplusc.view.ViewFlags;
import com.solraren.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架页
 */
public class LocalBookShelf extends BaseMainPageView implements OnMenuItemClickListener
{
  private final String logTag = "LocalBookShelf";
  CMActivity activity;
  public Context context;

  FileScanner fileScanner;
  private BookshelfMenuView bottomMenu;
  private LocalSearchBarPopup searchPopup;
  BookShelfView shelfView;
  private DownloadDataManager downloadDao;
  BookShelfDataProvider localBookManager;
  LoadingDialog loadingDialog;
  private ViewFlags menuConfig;
  /**
   * True while downloads count as running, so the download item offers pause. The download action
   * flips it and then starts or pauses everything according to the new value.
   */
  private boolean downloadAllActive;
  /**
   * Recounted from the download records each time the menu is built or refreshed, together with
   * specialCount (records whose contentType is "7") and hasPausedOrFailed.
   */
  private int finishedCount;
  /**
   * Static, so it is shared by every shelf instance. startAllDownloads sets it for the length of a
   * batch, and the download action starts a new batch thread only while it is false.
   */
  private static volatile boolean batchDownloading = false;
  private boolean hasPausedOrFailed;
  CheckUpdatePresenter updatePresenter;
  String updateUrl;
  /**
   * Snapshot taken by loadDownloads and not refreshed afterwards.
   */
  private List downloadList;
  /**
   * loadDownloads fills this with unfinished records only, but showBottomMenu and updateMenuItems
   * replace it with the full query result, finished records included.
   */
  List pendingTasks;
  /**
   * Passed to the menu view, which can post message 3 to have the menu items recomputed.
   */
  private Handler mainHandler;
  int unusedIndex;
  /**
   * Number of records that already had a task when the last batch start ran.
   */
  int allStartCount;
  int specialCount = 0;
  int hiddenCount;
  RecentlyReadBlock recentlyReadBlock;
  View rootView;

  public LocalBookShelf(Context context,
      SuperAbstractActivity activity)
  {
    super(activity, activity);
    // Must exist before initialize(), because initialize builds the bottom menu and passes this
    // handler to it.
    mainHandler = new ShelfMessageHandler(this);
    this.context = context;
    this.activity = activity;
    // Done before initialize() because toggleMenu reads the arrange, night, eye-protection and
    // cover-style flags from AppConfig.
    AppConfig.init(context);
    initialize();
    try
    {
      // The window flag is looked up by reflection. If the field does not exist on the running
      // platform, both exceptions are swallowed and the window flags stay as they were.
      int flag = WindowManager.LayoutParams.class
          .getField("FLAG_NEEDS_MENU_KEY").getInt(null);
      activity.getWindow().addFlags(flag);
    } catch (NoSuchFieldException e)
    {

    } catch (IllegalAccessException e1)
    {

    }
  }

  public void initialize()
  {
    // Order matters: the managers must be set first, because building the shelf view also builds
    // the menu, which queries downloadDao and localBookManager. Receivers are registered last.
    initManagers();
    initShelfView();
    registerReceivers();
    // Clears any batch flag left by an earlier instance, since the flag is static.
    batchDownloading = false;
  }

  @Override
  public void onResume()
  {
    Logger.info("LocalBookShelf", "onResume");
    reportEvent("bs_enter", "");
    shelfView.onResume();
  }

  public void onEmptyHook()
  {

  }

  @Override
  public void onPause()
  {
    shelfView.onPause();
    Logger.info("LocalBookShelf", "onPause");
  }

  @Override
  public void onDestroy()
  {
    // Pairs with registerReceivers, which registers on the same context.
    if (context != null)
      context.unregisterReceiver(refreshReceiver);
    downloadDao = null;
    if (fileScanner != null)
    {
      fileScanner.release();
      fileScanner = null;
    }
    bookShelfCallback = null;
    loadingDialog = null;
    if (localBookManager != null)
    {
      localBookManager.clearData();
    }
    if (pendingTasks != null)
    {
      pendingTasks.clear();
      pendingTasks = null;
    }
    if (shelfView != null)
    {
      shelfView.onDestroy();
    }
    if (updatePresenter != null)
    {
      updatePresenter.destroy();
      updatePresenter = null;
    }
    // Drops pending messages and posted runnables, such as the local import posted 100 ms after
    // its menu click, so they do not run after teardown. The handlers themselves are kept.
    updateHandler.removeCallbacksAndMessages(null);
    downloadHandler.removeCallbacksAndMessages(null);
    cleanupHandler.removeCallbacksAndMessages(null);
    if (bottomMenu != null)
    {
      bottomMenu.release();
      bottomMenu = null;
    }
    if (mainHandler != null)
    {
      mainHandler.removeCallbacksAndMessages(null);
      mainHandler = null;
    }
    Logger.info("LocalBookShelf", "onDestroy");
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // Menu-key down and back-key down are consumed. Every other event, including key up, returns
    // false.
    boolean isEventHandled = true;
    Log.i("test", "local bookshelf test");
    // Each press is handled once, on key down. The menu key is ignored while the menu animates.
    if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        && (event.getAction() == KeyEvent.ACTION_DOWN)
        && (bottomMenu != null) && (!bottomMenu.isAnimating()))
    {
      reportEvent("bs_click_menu", "");
      toggleMenu(false);
    } else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        && (event.getAction() == KeyEvent.ACTION_DOWN))
    {
      // Back is handled in priority order: an open layer is closed one at a time, then arrange
      // mode, then a shown menu, and only then does the activity handle the press.
      if (hasOpenLayer())
      {
        closeTopLayer();
      } else if (AppConfig.isArrangeMode())
      {
        LocalMainActivity.getInstance().updateTitleBarByTab();
      } else if ((bottomMenu != null) && (bottomMenu.isMenuShown()))
      {
        // While the menu animates, back is still consumed but does nothing.
        if (!bottomMenu.isAnimating())
          bottomMenu.hideMenu();
      } else if (LocalMainActivity.getInstance() != null)
      {
        LocalMainActivity.getInstance().handleBackPress();
      }
    } else
      isEventHandled = false;
    return isEventHandled;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // The menu sees every touch first, and its result is ignored so the normal dispatch always
    // follows.
    if (bottomMenu != null)
      bottomMenu.dispatchTouchEvent(event);
    return super.dispatchTouchEvent(event);
  }

  private void initManagers()
  {
    downloadDao = DownloadDataManager.getInstance();
    AppConfig.init(this.context);
    localBookManager = BookShelfDataProvider.getInstance();
    // Needs downloadDao, assigned above.
    loadDownloads();
    fileScanner = new FileScanner(this.context);
    // Field initializers run before the constructor body, so bookShelfCallback is already non-null
    // here. The same holds for blockListener in initShelfView.
    fileScanner.setCallback(bookShelfCallback);
  }

  private void initShelfView()
  {
    // Inflated without a parent; BookShelfView receives it directly.
    recentlyReadBlock = (RecentlyReadBlock) LayoutInflater.from(context).inflate(
        R.layout.recently_read_block, null);
    shelfView = new BookShelfView(activity, new ShelfViewListener(this),
        recentlyReadBlock, blockListener, false);
    // With no menu yet this builds it, unless arrange mode or an editing or overlay state makes
    // toggleMenu return first, leaving bottomMenu null.
    toggleMenu(false);
  }

  public void attachBlock(ViewGroup viewgroup)
  {
    shelfView.attachTo(viewgroup);
  }

  /**
   * 把书架放进主界面的内容区域；该区域也用作书架上弹出对话框的锚点。
   */
  public void setContentContainer(ViewGroup container)
  {
    // Kept as the anchor for dialogs the shelf pops up, as the doc comment says.
    rootView = container;
    attachBlock(container);
  }

  public void closeBottomMenu()
  {
    if (bottomMenu != null)
      bottomMenu.hideMenu();
  }

  public void showSearch()
  {
    reportEvent("bs_menu_localSearch", "");
    searchPopup = new LocalSearchBarPopup(this.context);
    searchPopup.setWidth(-1);
    searchPopup.setHeight(-1);
    searchPopup.show();
    Analytics.onEvent(context, "bookshelf_search");
  }

  public BookShelfView getShelfView()
  {
    return shelfView;
  }

  public BookshelfMenuView getBottomMenu()
  {
    return bottomMenu;
  }

  // all download records whose status is not 3
  private List queryAllDownloads()
  {
    // Same query as queryDownloadsSorted: records ordered by the sort-order column.
    return downloadDao.queryTasks(DownloadDao.Properties.Status.columnName + " <> 3 ", null,
        DownloadDao.Properties.SortOrder.columnName, false);
  }

  private List queryDownloadsSorted()
  {
    return downloadDao.queryTasks(DownloadDao.Properties.Status.columnName + " <> 3 ", null,
        DownloadDao.Properties.SortOrder.columnName, false);
  }

  private void loadDownloads()
  {
    // Appends to any existing list without clearing it.
    if (pendingTasks == null)
      pendingTasks = new ArrayList();
    downloadList = queryDownloadsSorted();
    for (int i = 0; i < downloadList.size(); i++)
    {
      BookInfo local = (BookInfo) downloadList.get(i);
      if (local.downloadState != DownloadState.DOWNLOAD_FINISH.ordinal())
        pendingTasks.add(local);
      // Only the paused state sets the flag here, and this method never resets it.
      if (local.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal())
        hasPausedOrFailed = true;
    }
  }

  private void reportEvent(String event, String label)
  {
    EventTracker.getInstance().trackEvent(context, event, label);
  }

  public void closeTopLayer()
  {
    // Closes exactly one layer per call, in the same order hasOpenLayer checks them, so repeated
    // back presses peel layers one by one.
    if ((searchPopup != null) && (searchPopup.isShowing()))
    {
      searchPopup.clearState();
      searchPopup = null;
    } else if (shelfView.isEditing())
    {
      shelfView.exitEditing();
      shelfView.resetEditViews();
    } else if (shelfView.isOverlayShown())
      shelfView.closeOverlay();
  }

  public boolean hasOpenLayer()
  {
    return ((searchPopup != null) && (searchPopup.isShowing()))
        || (shelfView.isEditing()) || (shelfView.isOverlayShown());
  }

  public void toggleMenu(boolean paramBoolean)
  {
    // No menu in arrange mode; the back key leaves that mode through the activity instead.
    if (AppConfig.isArrangeMode())
      return;
    if ((shelfView != null)
        && ((shelfView.isEditing()) || (shelfView.isOverlayShown())))
      return;
    // Three cases: hide a shown menu, build one that does not exist yet, or reopen an existing
    // hidden one. The flag argument only reaches showBottomMenu.
    if ((bottomMenu != null) && (bottomMenu.isMenuShown()))
      bottomMenu.hideMenu();
    else if (bottomMenu == null)
    {
      showBottomMenu(paramBoolean);
    } else
    {
      // Editing and overlay states already returned above, so this can only close the search
      // popup.
      closeTopLayer();
      bottomMenu.showMenu();
      Analytics.onEvent(context, "bookshelf_bottomMenu_menuKey");
      updateMenuItems();
    }
  }

  public void showBottomMenu(boolean paramBoolean)
  {
    // Example: with 5 records, 2 finished, 1 of contentType "7" and 2 downloading, finishedCount
    // is 2 and specialCount is 1. 5 − 2 = 3 ≠ 1 and nothing is paused, so downloads count as
    // running and the item offers pause.
    pendingTasks = queryDownloadsSorted();
    hasPausedOrFailed = false;
    finishedCount = 0;
    specialCount = 0;
    boolean isEyeProtecting = AppConfig.isEyeProtectionOn();
    boolean isNightMode = AppConfig.isNightMode();
    boolean isCoverStyle = AppConfig.isCoverStyle();
    if ((pendingTasks != null) && (pendingTasks.size() > 0))
    {
      for (int i = 0; i < pendingTasks.size(); i++)
      {
        BookInfo local = (BookInfo) pendingTasks.get(i);
        if (!"7".equalsIgnoreCase(local.contentType))
        {
          if (local.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal())
            finishedCount += 1;
          if ((local.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal())
              || (local.downloadState == DownloadState.DOWNLOAD_FAIL.ordinal()))
            hasPausedOrFailed = true;
        } else
          specialCount += 1;
      }
    }
    // The item offers "start all" when something is paused or failed, everything is finished, or
    // every unfinished record is of contentType "7".
    if ((hasPausedOrFailed)
        || (finishedCount == pendingTasks.size())
        || (pendingTasks.size() - finishedCount == specialCount))
    {
      ViewFlags.downloadAllStart = true;
      downloadAllActive = false;
    } else
    {
      ViewFlags.downloadAllStart = false;
      downloadAllActive = true;
    }
    menuConfig = new ViewFlags();
    // The mode code is picked from three flags (eye protection, night, cover style). Each of the
    // eight combinations gets its own code.
    if (isEyeProtecting)
    {
      if (isNightMode)
      {
        if (isCoverStyle)
          menuConfig.setMenuMode(3110);
        else
          menuConfig.setMenuMode(3111);
      } else if (isCoverStyle)
        menuConfig.setMenuMode(3100);
      else
        menuConfig.setMenuMode(3101);
    } else if (isNightMode)
    {
      if (isCoverStyle)
        menuConfig.setMenuMode(3010);
      else
        menuConfig.setMenuMode(3011);
    } else if (isCoverStyle)
      menuConfig.setMenuMode(3000);
    else
      menuConfig.setMenuMode(3001);
    // Maps menu item id to state 1 or 2. Item 7 follows login, item 4 follows whether the shelf
    // has books, and item 6 gets state 2 only when there is nothing left to download; otherwise it
    // has no entry.
    HashMap menusStatus = new HashMap();
    if (LoginModel.isLoggedIn())
      menusStatus.put(Integer.valueOf(7), Integer.valueOf(1));
    else
      menusStatus.put(Integer.valueOf(7), Integer.valueOf(2));
    if ((localBookManager != null) && (localBookManager.getBookCount() > 0))
      menusStatus.put(Integer.valueOf(4), Integer.valueOf(1));
    else
      menusStatus.put(Integer.valueOf(4), Integer.valueOf(2));
    if ((pendingTasks.size() < 1)
        || (finishedCount == pendingTasks.size())
        || (pendingTasks.size() - finishedCount == specialCount))
      menusStatus.put(Integer.valueOf(6), Integer.valueOf(2));
    bottomMenu = new BookshelfMenuView(CMActivity.getCurrentActivity(),
        menuConfig.getMenuIcons(), menuConfig.getMenuTitles(),
        menuConfig.getMenuIds(), true, menusStatus, mainHandler);
    menuConfig = null;
    bottomMenu.setVisibility(View.VISIBLE);
    // Clears any earlier menu view so the layout holds just this one.
    if (shelfView.getBottomMenuLayout().getChildCount() > 0)
      shelfView.getBottomMenuLayout().removeAllViews();
    shelfView.getBottomMenuLayout().addView(bottomMenu);
    bottomMenu.setOnMenuItemClickListener(this);
  }

  /**
   * Receives the result of the update check started by the check-update menu action.
   */
  private Handler updateHandler = new UpdateCheckHandler(this);

  final void updateMenuItems()
  {
    // Same counting as showBottomMenu, but it updates the existing menu instead of building a new
    // one.
    pendingTasks = queryDownloadsSorted();
    hasPausedOrFailed = false;
    finishedCount = 0;
    specialCount = 0;
    if ((pendingTasks != null) && (pendingTasks.size() > 0))
    {
      for (int i = 0; i < pendingTasks.size(); i++)
      {
        BookInfo local = (BookInfo) pendingTasks.get(i);
        if (!"7".equalsIgnoreCase(local.contentType))
        {
          if (local.downloadState == DownloadState.DOWNLOAD_FINISH.ordinal())
            finishedCount += 1;
          if ((local.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal())
              || (local.downloadState == DownloadState.DOWNLOAD_FAIL.ordinal()))
            hasPausedOrFailed = true;
        } else
          specialCount += 1;
      }
    }
    // set when any menu item changed and the menu needs a redraw
    boolean active = false;
    if ((hasPausedOrFailed)
        || (finishedCount == pendingTasks.size())
        || (pendingTasks.size() - finishedCount == specialCount))
    {
      downloadAllActive = false;
      ViewFlags.downloadAllStart = true;
      // "Start all" is shown when the next click on item 6 should start downloads.
      active |= bottomMenu.setItemText(6, R.string.menu_file_download_allStart);
      active |= bottomMenu.setItemIcon(6, R.drawable.cmcc_toolbar_download_list);
    } else
    {
      downloadAllActive = true;
      ViewFlags.downloadAllStart = false;
      active |= bottomMenu.setItemText(6,
          R.string.menu_file_download_allPause);
      active |= bottomMenu.setItemIcon(6, R.drawable.cmcc_toolbar_download);
    }
    if (LoginModel.isLoggedIn())
      active |= bottomMenu
          .setItemState(7, 1);
    else
      active |= bottomMenu
          .setItemState(7, 2);
    if ((localBookManager != null) && (localBookManager.getBookCount() > 0))
      active |= bottomMenu.setItemState(4, 1);
    else
      active |= bottomMenu.setItemState(4, 2);
    // Unlike the build path, item 6 is set explicitly both ways. For example, with 3 records of
    // which 1 is finished and 0 are of contentType "7", it becomes state 1.
    if ((pendingTasks.size() < 1)
        || (finishedCount == pendingTasks.size())
        || (pendingTasks.size() - finishedCount == specialCount))
      active |= bottomMenu
          .setItemState(6, 2);
    else
      active |= bottomMenu
          .setItemState(6, 1);
    if (AppConfig.isEyeProtectionOn())
      active |= bottomMenu.setItemIcon(0,
          R.drawable.cmcc_toolbar_eye_protection_open);
    else
      active |= bottomMenu.setItemIcon(0,
          R.drawable.cmcc_toolbar_eye_protection_close);
    if (AppConfig.isNightMode())
    {
      active |= bottomMenu.setItemIcon(1,
          R.drawable.cmcc_toolbar_daytime);
      active |= bottomMenu.setItemText(1,
          R.string.menu_change_to_daytime);
    } else
    {
      active |= bottomMenu.setItemIcon(1,
          R.drawable.cmcc_toolbar_night);
      active |= bottomMenu.setItemText(1,
          R.string.menu_change_to_night);
    }
    if (AppConfig.isCoverStyle())
    {
      active |= bottomMenu.setItemIcon(2,
          R.drawable.cmcc_toolbar_list);
      active |= bottomMenu.setItemText(2,
          R.string.menu_list);
    } else
    {
      active |= bottomMenu.setItemIcon(2,
          R.drawable.cmcc_toolbar_cover);
      active |= bottomMenu.setItemText(2,
          R.string.menu_cover);
    }
    if (active)
      bottomMenu.refreshMenu();
  }

  private void syncSkinSettings()
  {
    // Restarts only when both the stored pending flag and the restarter agree. The pending flag is
    // then cleared and saved so the restart is not repeated.
    if ((AppConfig.isRestartPending()) && (AppRestarter.getInstance().isRestartNeeded()))
    {
      AppRestarter.getInstance().restart(context);
      AppConfig.setRestartPending(false);
      AppConfig.save();
    }
  }

  /**
   * The login listener handed to cloud sync.
   */
  private LoginTask cloudSyncListener = new CloudSyncLoginListener(this);

  ShelfActionListener primaryActionListener = new PrimaryShelfActionListener(this);

  ShelfActionListener secondaryActionListener = new SecondaryShelfActionListener(this);

  public BookShelfCallback bookShelfCallback = new ShelfScanCallback(this);

 /**
  * Receives the menu position and converts it to an item id, so the cases below follow ids and not
  * positions.
  */
 private void onMenuAction(int action)
 {
   Logger.debug("testMenu", "action:" + action);
   // Falls back to the activity as the context.
   if (this.context == null)
     context = this.activity;
   Integer.valueOf(0);
   int i = bottomMenu.getMenuId(action);

   Map<String, String> confMap = new HashMap<String, String>();
   switch (i)
   {
   case 0:
   {
     reportEvent("bs_menu_refresh", "");
     shelfView.refreshOnShow();
     confMap.put("topMenu", "refresh");
     break;
   }
   case 39:
   {
     reportEvent("bs_menu_localImport", "");
     // The import is posted 100 ms later on downloadHandler, whose queue onDestroy clears.
     downloadHandler.postDelayed(new LocalImportTask(this), 100L);
     confMap.put("topMenu", "import");
     break;
   }
   case 82:
   {
     reportEvent("bs_menu_cloudSync", "");
     LoginHelper.startCloudSync(activity, cloudSyncListener);
     confMap.put("topMenu", "cloud");
     break;
   }
   case 86:
   {
     reportEvent("bs_menu_download", "");
     bottomMenu.hideMenu();
     // Example: while the item shows "start all" the flag is false; a click makes it true, and a
     // batch thread starts if the network is up. Without a network a toast is shown but the flag
     // stays true, so the next click takes the pause path.
     downloadAllActive = !downloadAllActive;
     if (downloadAllActive)
     {
       if (NetworkState.getInstance().isNetworkAvailable())
       {
         if (!batchDownloading)
         {
           // Runs on its own thread because startAllDownloads walks every record and calls the
           // download manager for each.
           Thread batchDownloadThread = new Thread(new BatchDownloadTask(this));
           batchDownloadThread.setName("LOCALBOOKSHELF_BATCH_DOWNLOAD_ALL_START");
           batchDownloadThread.start();
         }
       } else
       {
         Toast.makeText(context, context.getResources()
             .getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
       }
     } else
     {
       pauseAllDownloads();
     }
     confMap.put("topMenu", "download");
     break;
   }
   case 46:
   {
     // Any pending restart is handled before the skin switches.
     syncSkinSettings();
     Logger.debug("testMenu", "MENU_SKIN_MODE_CHANGE 46");
     if (!AppConfig.isNightMode())
     {
       SkinManager.getInstance().applyNightSkin();
       AppConfig.setNightMode(true);
       reportEvent("bs_menu_night", "");
       confMap.put("topMenu", "night");

     } else
     {
       SkinManager.getInstance().applyDaySkin();
       AppConfig.setNightMode(false);
       reportEvent("bs_menu_day", "");
       confMap.put("topMenu", "day");
     }

     // Labels are taken from the stored flag just written, so the item offers the opposite mode.
     if (AppConfig.isNightMode())
     {
       bottomMenu.setItemIcon(1, R.drawable.cmcc_toolbar_daytime);
       bottomMenu.setItemText(1,
           R.string.menu_change_to_daytime);
     }
     else
     {
       bottomMenu.setItemIcon(1, R.drawable.cmcc_toolbar_night);
       bottomMenu.setItemText(1, R.string.menu_change_to_night);
     }

     break;
   }
   case 89:
   {
     syncSkinSettings();
     reportEvent("bs_menu_eye_protect", "");
     boolean isEyeProtect = AppConfig.isEyeProtectionOn();
     AppConfig.isNightMode();
     if (!isEyeProtect)
     {
       SkinManager.getInstance().enableEyeProtection();
       reportEvent("bs_menu_eye_protected", "");
       confMap.put("topMenu", "eye_protected_open");
     }
     else
     {
       SkinManager.getInstance().disableEyeProtection();
       reportEvent("bs_menu_eye_protected", "");
       confMap.put("topMenu", "eye_protected_close");
     }

     // The stored flag is flipped after the skin call, and the icon and toast below read the new
     // value.
     AppConfig.setEyeProtectionOn(!AppConfig.isEyeProtectionOn());

     if (AppConfig.isEyeProtectionOn())
     {
       bottomMenu.setItemIcon(0, R.drawable.cmcc_toolbar_eye_protection_open);
     }
     else
     {
       bottomMenu.setItemIcon(0, R.drawable.cmcc_toolbar_eye_protection_close);
     }
     String str = AppConfig.isEyeProtectionOn() ? this.context.getResources()
         .getString(R.string.eye_protection_open) : this.context
         .getResources().getString(R.string.eye_protection_close);
     Toast.makeText(CMActivity.getCurrentActivity(), str, 500).show();
     break;
   }
   case 83:
   {
     reportEvent("bs_menu_clearShelf", "");
     // Arrange mode is entered only when the shelf has books. Once set, toggleMenu refuses to open
     // and back goes through the activity.
     if (localBookManager.getBookCount() > 0)
     {
       AppConfig.setArrangeMode(true);
       LocalMainActivity.getInstance().hideTitleBar();
       LocalMainActivity.getInstance().hideBottomNavigation();
       shelfView.enterEditing();
       shelfView.showEditBar();
       bottomMenu.hideMenuOnItemClick();
     }
     confMap.put("topMenu", "sort_bookShelf");
     break;
   }
   case 90:
   {
     Logger.debug("testMenu",
         "MENU_BOOKSHELF_DISPLAY_STYLE_CHANGE90");
     // After toggling the view, the icon and label are set from the style read back from
     // AppConfig.
     shelfView.toggleListMode();
     AppConfig.setDisplayStyleFlag(false);
     if (AppConfig.isCoverStyle())
     {
       bottomMenu.setItemIcon(2,
           R.drawable.cmcc_toolbar_list);
       bottomMenu.setItemText(2,
           R.string.menu_list);
       confMap.put("topMenu", "display_cover");
     }
     else
     {
       bottomMenu.setItemIcon(2,
           R.drawable.cmcc_toolbar_cover);
       bottomMenu.setItemText(2,
           R.string.menu_cover);
       confMap.put("topMenu", "display_list");
     }
     break;
   }
   case 85:
   {
     reportEvent("bs_menu_check_refresh", "");
     // Without a network the method returns here, so this action logs no analytics and skips the
     // menu refresh.
     if (!NetworkState.getInstance().isNetworkAvailable())
     {
       Toast.makeText(this.context,
           this.context.getString(R.string.network_error_hint),
           Toast.LENGTH_LONG).show();
       return;
   }
     showLoadingDialog();
     // Any earlier presenter is destroyed first, so only the newest check is held; its reply
     // arrives on updateHandler.
     if (updatePresenter != null)
     {
       updatePresenter.destroy();
       updatePresenter = null;
     }
     updatePresenter = new CheckUpdatePresenter
         (this.context, updateHandler);
     updatePresenter.request((Bundle) null);
     confMap.put("topMenu", "update");
     break;
   }
   default:
   {
     break;
   }
   }

   // Logged for every other path, including unknown ids, whose map is then empty.
   Analytics.onEventWithParams(context, "bookshelf_bottomMenu_detail", confMap, 0);
   bottomMenu.refreshMenu();
 }

  final void dismissLoadingDialog()
  {
    if ((loadingDialog != null) && (loadingDialog.isShowing()))
      loadingDialog.dismiss2();
  }

  private Handler downloadHandler = new DownloadEventHandler(this);

  final void openUpgradeDialog(int upgradeType)
  {
    // The static isShowing flag keeps a second upgrade screen from being stacked. The URL passed
    // is whatever updateUrl holds at call time.
    if (!UpgradeDialog.isShowing)
    {
      Intent intent = new Intent(activity, UpgradeDialog.class);
      intent.putExtra(UpgradeDialog.EXTRA_UPGRADE_TYPE, upgradeType);
      intent.putExtra("update_url", updateUrl);
      activity.startActivity(intent);
    }
  }

  Handler cleanupHandler = new CleanupHandler(this);

  public BookItemListener blockListener = new RecentBlockListener(this);

  /**
   * 开启全部下载
   */
  final void startAllDownloads()
  {
    // Set on the calling thread and reset at the end, so the download action cannot start a second
    // batch meanwhile.
    batchDownloading = true;
    reportEvent("bs_menu_dlAllStart", "");
    List downloadList = queryAllDownloads();
    allStartCount = 0;
    BookInfo lastReadHistory = new BookInfo();
    Logger.verbose("tag", "allstart");
    if ((downloadList != null) && (downloadList.size() != 0))
    {
      int k = 0;
      // First pass: k counts the records eligible for restarting, meaning paused or failed and not
      // of contentType "7".
      for (BookInfo info : (List<BookInfo>) downloadList)
        if ((!"7".equalsIgnoreCase(info.contentType)) && ((info.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal())
                || (info.downloadState == DownloadState.DOWNLOAD_FAIL.ordinal())))
          k++;
      int n = 0;
      for (int m = 0; m < downloadList.size(); m++)
      {
        BookInfo bookInfo = (BookInfo) downloadList.get(m);
        if (bookInfo.isTaskCreated)
          allStartCount += 1;
        if ((!"7".equalsIgnoreCase(bookInfo.contentType))
            && ((bookInfo.downloadState == DownloadState.DOWNLOAD_PAUSE.ordinal())
                      || (bookInfo.downloadState == DownloadState.DOWNLOAD_FAIL.ordinal())))
        {
          n += 1;
          bookInfo.isSummary = false;
          bookInfo.isBatchItem = true;
          // flag every tenth task and the last one
          if (n % 10 == 0)
            bookInfo.refreshNotification = true;
          else if (n == k)
            bookInfo.refreshNotification = true;
          else
            bookInfo.refreshNotification = false;
          // Records without a task are started fresh, with 2 when they have fascicles and 1
          // otherwise. Records with an existing task get a start action instead.
          if (!bookInfo.isTaskCreated)
          {
            if ((bookInfo.fascicles != null) && (bookInfo.fascicles.size() > 0))
              DownloadManager.getInstance().startDownload(this.context,
                  bookInfo, downloadHandler,
                  2);
            else
              DownloadManager.getInstance().startDownload(this.context,
                  bookInfo, downloadHandler,
                  1);
          } else
          {
            List fascicles = bookInfo.fascicles;
            if ((fascicles != null) && (fascicles.size() > 0))
              DownloadManager.getInstance().handleAction(this.context,
                  bookInfo,
                  DownloadAction.DOWNLOAD_START_FASCICLE);
            else if ((bookInfo != null) && (bookInfo.fascicles != null)
                && (bookInfo.fascicles.size() > 0))
            {
              bookInfo.downloadState = DownloadState.DOWNLOAD_STARTING
                      .ordinal();
              bookInfo.progress = 0;
              DownloadManager.getInstance().handleAction(this.context,
                  bookInfo,
                  DownloadAction.DOWNLOAD_START_FASCICLE);
            } else
              DownloadManager.getInstance().handleAction(this.context,
                  bookInfo,
                  DownloadAction.DOWNLOAD_START);
          }
          // Remembers the last eligible record as the template for the summary notification.
          lastReadHistory = bookInfo;
        }
      }
      // One summary notification is posted for the batch, carrying n as its count text and shown
      // in the starting state.
      if (n > 0)
      {
        BookInfo localBookInfo = new BookInfo();
        try
        {
          // If cloning fails, the blank BookInfo created above is used instead.
          localBookInfo = (BookInfo) lastReadHistory.clone();
        } catch (CloneNotSupportedException e)
        {
          e.printStackTrace();
        }
        if (localBookInfo != null)
        {
          localBookInfo.isBatchNotice = true;
          localBookInfo.countText = String.valueOf(n);
          localBookInfo.isTaskCreated = false;
          localBookInfo.isSummary = true;
          localBookInfo.downloadState = DownloadState.DOWNLOAD_STARTING
                  .ordinal();
          RecentReadHelper.showDownloadNotification(this.context
                  .getApplicationContext(), localBookInfo,
              localBookInfo.downloadState,
              NotificationType.NOTIFICATION_DOWNLOAD);
        }
      }
    }
    batchDownloading = false;
  }

  /**
   * 暂停全部下载
   */
  private void pauseAllDownloads()
  {
    reportEvent("bs_menu_dlAllPause", "");
    // The shelf items are marked paused before the manager receives a pause-all with no book.
    shelfView.pauseAllItems();
    DownloadManager.getInstance().handleAction(this.context,
        null, DownloadAction.DOWNLOAD_ALL_PAUSE);
  }

  final void showLoadingDialog()
  {
    // A new dialog replaces the field on each call; dismissLoadingDialog acts only on the latest
    // one.
    loadingDialog = new LoadingDialog(activity, false);
    loadingDialog.setCancelCallback(new LoadingDialogListener(this));
    loadingDialog.show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The two request codes are checked independently: one refreshes the recently-read block, the
    // other reloads the shelf when the result code is 1 or 3.
    if (requestCode == 37)
      recentlyReadBlock.refresh();
    if ((requestCode == 15) && ((resultCode == 1) || (resultCode == 3)))
      shelfView.reload();
  }

  private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);

  private void registerReceivers()
  {
    IntentFilter refreshFilter = new IntentFilter();
    // One receiver listens for three actions; it is registered on context and unregistered in
    // onDestroy.
    refreshFilter.addAction("refresh_bookshelf_broadcast");
    refreshFilter.addAction("change_bookshelf_mode_broadcast");
    refreshFilter
        .addAction("action_localbookmark_update_datacom.solraren.client");
    context.registerReceiver(refreshReceiver, refreshFilter);
  }

  @Override
  public void onStop()
  {

  }

  @Override
  public void onMenuItemClick(int position)
  {
    // Forwards the menu's position; onMenuAction turns it into an item id.
    onMenuAction(position);
  }
}
