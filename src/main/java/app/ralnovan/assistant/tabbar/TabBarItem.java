package app.ralnovan.assistant.tabbar;

/**
 * A tab's icon (usually a state selector; the selected state marks the current tab) and title.
 */
public class TabBarItem {
    final int iconRes;
    final int titleRes;
    final String title;

    public TabBarItem(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.title = null;
    }

    public TabBarItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.titleRes = 0;
        this.title = title;
    }
}
