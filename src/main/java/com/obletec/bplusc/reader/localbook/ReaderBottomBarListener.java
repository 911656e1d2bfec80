package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderThemeHelper;
import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.book.ReaderLightSettingView;
import com.obletec.bplusc.settings.AppSettings;

/**
 * The tools bar's buttons of the local reader: read aloud, display and light settings, progress,
 * chapter list, day/night (all pressed buttons), leaving the book (a title bar toggle).
 */
class ReaderBottomBarListener implements ReaderThemeHelper {

    final LocalBookReader reader;

    ReaderBottomBarListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onButtonClick(ReaderAction action) {
        switch (action) {
            case TTSBUTTON:
                reader.startTtsFromMenu(true);
                break;
            case FONTSIZE:
            case DISPLAYBUTTON:
                // The panel is made on first use and kept. Its listener is set only once.
                if (reader.displaySettingView == null) {
                    reader.displaySettingView = new ReaderDisplaySettingView(reader.context);
                    reader.displaySettingView.setListener(reader.settingsListener);
                }
                // Set from the reader's current values on every opening, so the panel shows them
                // as they are now.
                reader.displaySettingView.applySettings(AppSettings.getLayoutType(), reader.lineSpacing,
                        reader.animMode, reader.themeIndex);
                reader.toolsBar.showPanel(reader.displaySettingView, action);
                reader.adjustFontSizeButtons();
                break;
            case BRIGHTBUTTON:
                // The panel is made on first use and kept. refresh runs on every opening.
                if (reader.lightSettingView == null) {
                    reader.lightSettingView = new ReaderLightSettingView(reader.context);
                    reader.lightSettingView.setListener(reader.widgetListener);
                }
                reader.lightSettingView.refresh();
                reader.toolsBar.showPanel(reader.lightSettingView, action);
                break;
            case PROGRESSBUTTON:
                reader.showProgressView(action);
                break;
            case DAYMODEBUTTON:
                // Panels close before the mode flips.
                reader.toolsBar.dismissPopupsAndPanel();
                reader.setNightMode(!reader.nightMode);
                // Pages already laid out are laid out again, so they take the new mode.
                reader.relayoutPages();
                break;
            case CHAPTERANDBOOKMARK:
                // The list lies under the page; the page slides aside to show it.
                reader.toolsBar.dismissPopupsAndPanel();
                // Made visible before the page slides, so the list is there as the page moves
                // aside.
                reader.chapterList.setVisibility(android.view.View.VISIBLE);
                reader.scrollLayout.showChapterList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onButtonToggle(ReaderAction action, boolean active) {
        switch (action) {
            case LEAVEREADERPAGE:
                // A showing panel is closed before leaving the reader.
                if (reader.toolsBar.hasPanelShowing()) {
                    reader.toolsBar.dismissPopupsAndPanel();
                }
                reader.exitReader();
                break;
            default:
                break;
        }
    }

    /** Reading aloud stopped at the end of the book: the progress panel shows where it ended. */
    @Override
    public void onPlayStateChanged(boolean isPlaying, int hasNext) {
        // Only this case opens the panel. A stop while read-aloud is still active, or any other
        // hasNext value, does nothing.
        if (hasNext == 1 && !isPlaying && !reader.ttsActive) {
            reader.showProgressView(ReaderAction.PROGRESSBUTTON);
        }
    }

    /**
     * Nothing to do when the bar expands or folds.
     */
    @Override
    public void onStateChanged(boolean isExpand) {
    }
}
