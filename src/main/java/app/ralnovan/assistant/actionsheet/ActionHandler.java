package app.ralnovan.assistant.actionsheet;

/**
 * Called by an {@link ActionSheet} when one of its actions is tapped, after the sheet is dismissed.
 */
public interface ActionHandler {
    void onActionClicked(ActionSheet sheet, AlertAction action);
}
