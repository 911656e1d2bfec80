/*
 * Maps a numeric menu code to three parallel arrays of toolbar action ids, drawable icon ids and
 * string title ids, and runs two of those actions against a recharge web page. A caller calls
 * loadMenu, optionally after clearMenuItems, then reads the arrays through the getters. When an
 * item is picked, the caller passes its action id to takeAction. The arrays are instance state
 * that each load replaces as a whole. The static downloadListMode flag is shared by every instance
 * and is read only while loadMenu runs, so a change to it takes effect on the next load.
 */
package com.obletec.bplusc.view;

import com.norvovik.client.R;

/**
 * Holds one loaded menu at a time and keeps no record of which code produced it, so a caller that
 * needs the code must track it itself.
 */
public class ToolbarMenuConfig {

	/**
	 * Drawable resource ids, where element i is the icon for actionIds[i]; null until a handled
	 * code is loaded and again after clearMenuItems.
	 */
	private Integer[] iconIds;
	/**
	 * Action ids of the loaded menu; only 0 and 46 have behaviour in takeAction, and every other
	 * id is ignored there.
	 */
	private Integer[] actionIds;
	/**
	 * String resource ids in the same length and order as actionIds and iconIds, so one index
	 * describes one toolbar item.
	 */
	private Integer[] titleIds;


    /**
     * Being static, one value is shared by every instance; loadMenu reads it in cases 31, 48, 72
     * and 73, and arrays that are already loaded do not change when it is flipped.
     */
    public static boolean downloadListMode = false; // true：全部开始，false：全部暂停
	
	/**
	 * Leaves all three arrays null, so the getters return null until loadMenu runs with a handled
	 * code.
	 */
	public ToolbarMenuConfig() {
	
	}
	
	/**
	 * Because loadMenu's default branch leaves the arrays untouched, calling this first is how a
	 * caller gets null arrays, rather than the previous menu, when the next code is not handled.
	 */
	public void clearMenuItems() {
		iconIds = null;
		actionIds = null;
		titleIds = null;
	}
	
	/**
	 * Each case writes equal-length arrays so that index i of all three forms one item. For
	 * example, loadMenu(72) with downloadListMode false yields actions {40, 46}, icons {download,
	 * night} and titles {allPause, change_to_night}. A code with no case, such as 0 or 100, falls
	 * to default and keeps whatever was loaded before.
	 */
	public void loadMenu(int menuCode) {
		switch (menuCode) {
		// Login variant with action 32 plus clear, night and check-refresh; case 46 holds the same
		// list with 33 and the logout icon and title, and cases 81 and 82 are the daytime versions
		// of both.
		case 5: {
			actionIds = new Integer[] { 32, 0, 7, 46, 85 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_night, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] { R.string.menu_login, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_change_to_night, R.string.menu_check_refresh };
			break;
		}
		// Single refresh item; cases 42, 43, 47, 52 and 66 to 69 load the identical one-element
		// arrays.
		case 25: {
			actionIds = new Integer[] { 0 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh };
			titleIds = new Integer[] { R.string.menu_refresh };
			break;
		}
		case 31: {
			// Eight actions, and only index 1 depends on downloadListMode; case 48 repeats this
			// list with the daytime icon and title at index 5.
			actionIds = new Integer[] { 83, 86, 0, 82, 39, 46, 85, 4 };
			// True selects the download-list icon with the all-start title, and false selects the
			// plain download icon with the all-pause title; action 86 is the same in both
			// branches, so the id alone does not show which label was displayed.
			if (downloadListMode) {
				iconIds = new Integer[] { R.drawable.cmcc_toolbar_clean_bookshelf, R.drawable.cmcc_toolbar_download_list, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_synchronizer_with_server, R.drawable.cmcc_toolbar_local_file_import, R.drawable.cmcc_toolbar_night, R.drawable.cmcc_toolbar_check_refresh, R.drawable.cmcc_toolbar_setting };
				titleIds = new Integer[] { R.string.menu_bookshelf_clear_up, R.string.menu_file_download_allStart, R.string.menu_refresh, R.string.menu_syncronizer_server, R.string.menu_local_import, R.string.menu_change_to_night, R.string.menu_check_refresh, R.string.menu_setting };
			} else {
				iconIds = new Integer[] { R.drawable.cmcc_toolbar_clean_bookshelf, R.drawable.cmcc_toolbar_download, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_synchronizer_with_server, R.drawable.cmcc_toolbar_local_file_import, R.drawable.cmcc_toolbar_night, R.drawable.cmcc_toolbar_check_refresh, R.drawable.cmcc_toolbar_setting };
				titleIds = new Integer[] { R.string.menu_bookshelf_clear_up, R.string.menu_file_download_allPause, R.string.menu_refresh, R.string.menu_syncronizer_server, R.string.menu_local_import, R.string.menu_change_to_night, R.string.menu_check_refresh, R.string.menu_setting };
			}
			break;
		}
		case 33: {
			actionIds = new Integer[] { 0 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh };
			titleIds = new Integer[] { R.string.menu_refresh };
			break;
		}
		case 34: {
			// Cases 34 and 40 load identical arrays, and cases 41 and 71 are the matching logout
			// menus with 33 in place of 32.
			actionIds = new Integer[] { 32, 0, 2, 3, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_recommend, R.drawable.cmcc_toolbar_feedback, R.drawable.cmcc_toolbar_night };
			titleIds = new Integer[] { R.string.menu_login, R.string.menu_refresh, R.string.menu_recommed_operate, R.string.menu_user_feedback, R.string.menu_change_to_night };
			break;
		}
		case 40: {
			actionIds = new Integer[] { 32, 0, 2, 3, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_recommend, R.drawable.cmcc_toolbar_feedback, R.drawable.cmcc_toolbar_night };
			titleIds = new Integer[] { R.string.menu_login, R.string.menu_refresh, R.string.menu_recommed_operate, R.string.menu_user_feedback, R.string.menu_change_to_night };
			break;
		}
		case 41: {
			actionIds = new Integer[] { 33, 0, 2, 3, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_recommend, R.drawable.cmcc_toolbar_feedback, R.drawable.cmcc_toolbar_night };
			titleIds = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_recommed_operate, R.string.menu_user_feedback, R.string.menu_change_to_night };
			break;
		}
		case 42: {
			actionIds = new Integer[] { 0 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh };
			titleIds = new Integer[] { R.string.menu_refresh };
			break;
		}
		case 43: {
			actionIds = new Integer[] { 0 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh };
			titleIds = new Integer[] { R.string.menu_refresh };
			break;
		}
		case 46: {
			actionIds = new Integer[] { 33, 0, 7, 46, 85 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_night, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_change_to_night, R.string.menu_check_refresh };
			break;
		}
		case 47: {
			actionIds = new Integer[] { 0 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh };
			titleIds = new Integer[] { R.string.menu_refresh };
			break;
		}
		case 48: {
			// Same actions as case 31; the only difference is the daytime icon and title at index
			// 5, in both branches.
			actionIds = new Integer[] { 83, 86, 0, 82, 39, 46, 85, 4 };
			if (downloadListMode) {
				iconIds = new Integer[] { R.drawable.cmcc_toolbar_clean_bookshelf, R.drawable.cmcc_toolbar_download_list, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_synchronizer_with_server, R.drawable.cmcc_toolbar_local_file_import, R.drawable.cmcc_toolbar_daytime, R.drawable.cmcc_toolbar_check_refresh, R.drawable.cmcc_toolbar_setting };
				titleIds = new Integer[] { R.string.menu_bookshelf_clear_up, R.string.menu_file_download_allStart, R.string.menu_refresh, R.string.menu_syncronizer_server, R.string.menu_local_import, R.string.menu_change_to_daytime, R.string.menu_check_refresh, R.string.menu_setting };
			} else {
				iconIds = new Integer[] { R.drawable.cmcc_toolbar_clean_bookshelf, R.drawable.cmcc_toolbar_download, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_synchronizer_with_server, R.drawable.cmcc_toolbar_local_file_import, R.drawable.cmcc_toolbar_daytime, R.drawable.cmcc_toolbar_check_refresh, R.drawable.cmcc_toolbar_setting };
				titleIds = new Integer[] { R.string.menu_bookshelf_clear_up, R.string.menu_file_download_allPause, R.string.menu_refresh, R.string.menu_syncronizer_server, R.string.menu_local_import, R.string.menu_change_to_daytime, R.string.menu_check_refresh, R.string.menu_setting };
			}
			break;
		}
		case 52: {
			actionIds = new Integer[] { 0 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh };
			titleIds = new Integer[] { R.string.menu_refresh };
			break;
		}
		case 55: {
			// The five actions line up with the five icons and titles below. Action 46 sits
			// at index 4 with the night icon and title.
			actionIds = new Integer[] { 32, 0, 7, 3, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_feedback, R.drawable.cmcc_toolbar_night };
			titleIds = new Integer[] { R.string.menu_login, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_user_feedback, R.string.menu_change_to_night };
			break;
		}
		case 56: {
			// The logout counterpart of case 55, with 33 in place of 32. Index 4 likewise has the
			// night icon and title.
			actionIds = new Integer[] { 33, 0, 7, 3, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_feedback, R.drawable.cmcc_toolbar_night };
			titleIds = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_user_feedback, R.string.menu_change_to_night };
			break;
		}
		case 62: {
			// Four-item logout menu without check-refresh; cases 70 and 162 are its daytime
			// versions, and cases 180 and 181 are the login versions in night and daytime.
			actionIds = new Integer[] { 33, 0, 7, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_night };
			titleIds = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_change_to_night };
			break;
		}
		case 63:
		case 64:
		case 65: {
			// These three codes share one helper, so their arrays stay identical; cases 77 and 78
			// build the same two-item menu inline, and a change to the helper does not reach them.
			setRefreshNightMenu();
			break;
		}
		case 66: {
			actionIds = new Integer[] { 0 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh };
			titleIds = new Integer[] { R.string.menu_refresh };
			break;
		}
		case 67: {
			actionIds = new Integer[] { 0 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh };
			titleIds = new Integer[] { R.string.menu_refresh };
			break;
		}
		case 68: {
			actionIds = new Integer[] { 0 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh };
			titleIds = new Integer[] { R.string.menu_refresh };
			break;
		}
		case 69: {
			actionIds = new Integer[] { 0 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh };
			titleIds = new Integer[] { R.string.menu_refresh };
			break;
		}
		case 70: {
			actionIds = new Integer[] { 33, 0, 7, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_daytime };
			titleIds = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_change_to_daytime };
			break;
		}
		case 71: {
			actionIds = new Integer[] { 33, 0, 2, 3, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_recommend, R.drawable.cmcc_toolbar_feedback, R.drawable.cmcc_toolbar_night };
			titleIds = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_recommed_operate, R.string.menu_user_feedback, R.string.menu_change_to_night };
			break;
		}
		case 72: {
			// Two items and no refresh: action 40 with the downloadListMode-dependent icon and
			// title, then the mode toggle at index 1; case 73 is the daytime version.
			actionIds = new Integer[] { 40, 46 };
			if (downloadListMode) {
				iconIds = new Integer[] { R.drawable.cmcc_toolbar_download_list, R.drawable.cmcc_toolbar_night };
				titleIds = new Integer[] { R.string.menu_file_download_allStart, R.string.menu_change_to_night };
			} else {
				iconIds = new Integer[] { R.drawable.cmcc_toolbar_download, R.drawable.cmcc_toolbar_night };
				titleIds = new Integer[] { R.string.menu_file_download_allPause, R.string.menu_change_to_night };
			}
			break;
		}
		case 73: {
			actionIds = new Integer[] { 40, 46 };
			if (downloadListMode) {
				iconIds = new Integer[] { R.drawable.cmcc_toolbar_download_list, R.drawable.cmcc_toolbar_daytime };
				titleIds = new Integer[] { R.string.menu_file_download_allStart, R.string.menu_change_to_daytime };
			} else {
				iconIds = new Integer[] { R.drawable.cmcc_toolbar_download, R.drawable.cmcc_toolbar_daytime };
				titleIds = new Integer[] { R.string.menu_file_download_allPause, R.string.menu_change_to_daytime };
			}
			break;
		}
		case 75: {
			// Login with check-refresh but no clear item; case 76 is the logout version, and cases
			// 79 and 80 are the daytime ones.
			actionIds = new Integer[] { 32, 0, 46, 85 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_night, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] { R.string.menu_login, R.string.menu_refresh, R.string.menu_change_to_night, R.string.menu_check_refresh };
			break;
		}
		case 76: {
			actionIds = new Integer[] { 33, 0, 46, 85 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_night, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_change_to_night, R.string.menu_check_refresh };
			break;
		}
		case 77: {
			actionIds = new Integer[] { 0, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_night };
			titleIds = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_night };
			break;
		}
		case 78: {
			actionIds = new Integer[] { 0, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_night };
			titleIds = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_night };
			break;
		}
		case 79: {
			actionIds = new Integer[] { 32, 0, 46, 85 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_daytime, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] { R.string.menu_login, R.string.menu_refresh, R.string.menu_change_to_daytime, R.string.menu_check_refresh };
			break;
		}
		case 80: {
			actionIds = new Integer[] { 33, 0, 46, 85 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_daytime, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_change_to_daytime, R.string.menu_check_refresh };
			break;
		}
		case 81: {
			actionIds = new Integer[] { 32, 0, 7, 46, 85 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_daytime, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] { R.string.menu_login, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_change_to_daytime, R.string.menu_check_refresh };
			break;
		}
		case 82: {
			actionIds = new Integer[] { 33, 0, 7, 46, 85 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_daytime, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_change_to_daytime, R.string.menu_check_refresh };
			break;
		}
		case 89: {
			// Action 70 sits at index 2 here and in case 90 but at index 0 in case 178, so code
			// that reads items by position must not assume a fixed slot for it.
			actionIds = new Integer[] { 0, 46, 70 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_night, R.drawable.cmcc_toolbar_download_list };
			titleIds = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_night, R.string.menu_download_manage };
			break;
		}
		case 90: {
			actionIds = new Integer[] { 0, 46, 70 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_daytime, R.drawable.cmcc_toolbar_download_list };
			titleIds = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_daytime, R.string.menu_download_manage };
			break;
		}
		case 91: {
			actionIds = new Integer[] { 0, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_daytime };
			titleIds = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_daytime };
			break;
		}
		case 92: {
			// Daytime counterpart of the 63 to 65 branch; case 91 loads the same arrays inline.
			setRefreshDaytimeMenu();
			break;
		}
		case 93: {
			// No refresh item: cases 93 to 96 carry only login or logout, the mode toggle and
			// check-refresh, with 93 and 95 using the night icon and 94 and 96 using the daytime
			// icon.
			actionIds = new Integer[] { 32, 46, 85 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_night, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] { R.string.menu_login, R.string.menu_change_to_night, R.string.menu_check_refresh };
			break;
		}
		case 94: {
			actionIds = new Integer[] { 32, 46, 85 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_daytime, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] { R.string.menu_login, R.string.menu_change_to_daytime, R.string.menu_check_refresh };
			break;
		}
		case 95: {
			actionIds = new Integer[] { 33, 46, 85 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_night, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] { R.string.menu_logout, R.string.menu_change_to_night, R.string.menu_check_refresh };
			break;
		}
		case 96: {
			actionIds = new Integer[] { 33, 46, 85 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_daytime, R.drawable.cmcc_toolbar_check_refresh };
			titleIds = new Integer[] { R.string.menu_logout, R.string.menu_change_to_daytime, R.string.menu_check_refresh };
			break;
		}
		case 155: {
			// Same contents as case 55, including the night icon and title for the fifth action.
			actionIds = new Integer[] { 32, 0, 7, 3, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_feedback, R.drawable.cmcc_toolbar_night };
			titleIds = new Integer[] { R.string.menu_login, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_user_feedback, R.string.menu_change_to_night };
			break;
		}
		case 156: {
			actionIds = new Integer[] { 33, 0, 7, 3, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_feedback, R.drawable.cmcc_toolbar_night };
			titleIds = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_user_feedback, R.string.menu_change_to_night };
			break;
		}
		case 162: {
			actionIds = new Integer[] { 33, 0, 7, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_daytime };
			titleIds = new Integer[] { R.string.menu_logout, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_change_to_daytime };
			break;
		}
		case 178: {
			// Download management is placed first here, ahead of logout and refresh, unlike cases
			// 89 and 90 where it comes last.
			actionIds = new Integer[] { 70, 33, 0, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_download_list, R.drawable.cmcc_toolbar_logout, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_daytime };
			titleIds = new Integer[] { R.string.download_manage, R.string.menu_logout, R.string.menu_refresh, R.string.menu_change_to_daytime };
			break;
		}
		case 180: {
			actionIds = new Integer[] { 32, 0, 7, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_night };
			titleIds = new Integer[] { R.string.menu_login, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_change_to_night };
			break;
		}
		case 181: {
			actionIds = new Integer[] { 32, 0, 7, 46 };
			iconIds = new Integer[] { R.drawable.cmcc_toolbar_login, R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_clearall, R.drawable.cmcc_toolbar_daytime };
			titleIds = new Integer[] { R.string.menu_login, R.string.menu_refresh, R.string.menu_clear_message, R.string.menu_change_to_daytime };
			break;
		}
		default:
			// Produces no exception and no empty menu for an unknown code; the three fields keep
			// their previous values.
			break;
		}
	}
	/**
	 * New arrays are created on every call, as in every case of loadMenu, so arrays a caller got
	 * from an earlier getter call are not altered by a later load.
	 */
	private void setRefreshNightMenu() {
	    actionIds = new Integer[] { 0, 46 };
        iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_night };
        titleIds = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_night };
    }
	
	/**
	 * Differs from setRefreshNightMenu only in the daytime icon and title at index 1; the action
	 * id is 46 in both, because takeAction picks the direction from the stored night-mode setting
	 * and not from the id.
	 */
	private void setRefreshDaytimeMenu() {
        actionIds = new Integer[] { 0, 46 };
        iconIds = new Integer[] { R.drawable.cmcc_toolbar_refresh, R.drawable.cmcc_toolbar_daytime };
        titleIds = new Integer[] { R.string.menu_refresh, R.string.menu_change_to_daytime };
    }
	
	/**
	 * Runs a menu item of the recharge page: 0 reloads the page, 46 switches between night and
	 * day mode.
	 */
	public void takeAction(com.obletec.bplusc.web.RechargeWebPage page, Integer actionId) {
		// Needed because the switch unboxes actionId, and a null Integer would throw
		// NullPointerException there.
		if (actionId == null) {
			return;
		}
		switch (actionId) {
		case 0:
			// page is dereferenced only in this branch, so it must be non-null for action 0, while
			// action 46 never touches it.
			page.refresh();
			break;
		case 46:
			// Reads the stored flag and moves to the opposite mode. The reader settings are
			// applied before the flag is written, so if applyNightMode or applyDayMode throws, the
			// flag keeps its old value.
			if (!com.obletec.bplusc.settings.AppSettings.isNightMode()) {
				com.obletec.bplusc.reader.settings.ReaderSettings.getInstance().applyNightMode();
				com.obletec.bplusc.settings.AppSettings.setNightMode(true);
			} else {
				com.obletec.bplusc.reader.settings.ReaderSettings.getInstance().applyDayMode();
				com.obletec.bplusc.settings.AppSettings.setNightMode(false);
			}
			break;
		// All other ids, including 32, 33, 85 and the rest that the menus load, do nothing here.
		default:
			break;
		}
	}

	/**
	 * Returns the field itself, not a copy, so changing an element changes this object's menu; the
	 * result is null before a handled loadMenu call and after clearMenuItems.
	 */
	public Integer[] getIconIds() {
		return iconIds;
	}
	
	/**
	 * Same rules as getIconIds; element i is the title for actionIds[i].
	 */
	public Integer[] getTitleIds() {
		return titleIds;
	}
	
	/**
	 * Same rules as getIconIds; element i is the id a caller passes to takeAction when item i is
	 * picked.
	 */
	public Integer[] getActionIds() {
		return actionIds;
	}
	
	/**
	 * Each value matches a case in loadMenu, which switches on the literals; what a code loads is
	 * set only by its case there, for example 25 and 33 both give the single refresh item.
	 */
	private final int refreshOnlyMenuCode = 25;
	private final int refreshOnlyMenuCode2 = 33;
	private final int loginFeedbackMenuCode = 34;
	private final int loginDaytimeMenuCode = 71;
	private final int loginMenuCode = 5;
	/**
	 * As a menu code, 46 loads the logout, refresh, clear, night and check-refresh menu; it is a
	 * different number space from action id 46, which takeAction uses to toggle the mode.
	 */
	private final int nightModeMenuCode = 46;
	private final int loginClearNightMenuCode = 81;
	private final int logoutClearNightMenuCode = 82;
	private final int refreshOnlyMenuCode3 = 47;
	private final int refreshOnlyMenuCode4 = 52;
	private final int loginClearFeedbackMenuCode = 55;
	private final int loginClearFeedbackMenuCode2 = 155;
	private final int logoutClearFeedbackMenuCode = 56;
	private final int logoutClearFeedbackMenuCode2 = 156;
	private final int refreshNightMenuCode = 78;
	private final int downloadDaytimeMenuCode = 178;
	private final int refreshDaytimeMenuCode = 66;
	private final int refreshDaytimeMenuCode2 = 67;
	private final int refreshDaytimeMenuCode3 = 68;
	private final int refreshDaytimeMenuCode4 = 69;
	private final int downloadMenuCode = 42;
	private final int downloadMenuCode2 = 43;

	
}
