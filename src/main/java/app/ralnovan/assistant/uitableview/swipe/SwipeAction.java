package app.ralnovan.assistant.uitableview.swipe;

/**
 * A button revealed by swiping a row left. Style 1 is destructive (red), 0 normal.
 */
public class SwipeAction {
    private final int mActionId;
    private int mActionStyle;
    private CharSequence mTitle;

    public SwipeAction(int actionId) {
        mActionId = actionId;
    }

    public void setActionStyle(int actionStyle) {
        mActionStyle = actionStyle;
    }

    public int getActionStyle() {
        return mActionStyle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public int getActionId() {
        return mActionId;
    }
}
