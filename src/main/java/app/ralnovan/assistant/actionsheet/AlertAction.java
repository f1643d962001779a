package app.ralnovan.assistant.actionsheet;

import android.content.Context;

/**
 * One button of an {@link ActionSheet}. Style 0 is a normal action, 1 cancel (shown apart at the
 * bottom) and 2 destructive (red).
 */
public class AlertAction {
    static final int STYLE_CANCEL = 1;
    static final int STYLE_DESTRUCTIVE = 2;

    final int style;
    final ActionHandler handler;
    private final CharSequence title;
    private final int titleRes;
    private int tag;

    public AlertAction(int style, CharSequence title, ActionHandler handler) {
        this.style = style;
        this.title = title;
        this.titleRes = 0;
        this.handler = handler;
    }

    public AlertAction(int style, int titleRes, ActionHandler handler) {
        this.style = style;
        this.title = null;
        this.titleRes = titleRes;
        this.handler = handler;
    }

    CharSequence getTitle(Context context) {
        return titleRes != 0 ? context.getText(titleRes) : title;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
