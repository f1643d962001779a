package app.ralnovan.assistant.uitableview.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The trailing actions of a row, in the order added; with full swipe on, swiping the row across
 * performs the first one.
 */
public class SwipeActionsConfiguration {
    private final ArrayList<SwipeAction> mActions = new ArrayList<>();
    private boolean mPerformFirstActionWithFullSwipe;

    public void setPerformFirstActionWithFullSwipe(boolean perform) {
        mPerformFirstActionWithFullSwipe = perform;
    }

    public boolean isPerformFirstActionWithFullSwipe() {
        return mPerformFirstActionWithFullSwipe;
    }

    public void addSwipeAction(SwipeAction action) {
        mActions.add(action);
    }

    public List<SwipeAction> getSwipeActions() {
        return mActions;
    }
}
