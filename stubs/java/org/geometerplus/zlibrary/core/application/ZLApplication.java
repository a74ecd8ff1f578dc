// Stand-in for the FBReader engine: the application object that keeps the actions and popups of the
// reader. Written from the callers in this project.
package org.geometerplus.zlibrary.core.application;

import java.util.HashMap;
import java.util.Map;

public abstract class ZLApplication {
    private static volatile ZLApplication ourInstance;

    public static ZLApplication Instance() {
        return ourInstance;
    }

    private final Map<String, ZLAction> myActions = new HashMap<String, ZLAction>();
    private final Map<String, PopupPanel> myPopups = new HashMap<String, PopupPanel>();
    private volatile PopupPanel myActivePopup;

    protected ZLApplication() {
        ourInstance = this;
    }

    public final void addAction(String actionId, ZLAction action) {
        myActions.put(actionId, action);
    }

    /**
     * Runs the action directly, whatever its state, unlike FBReader, whose actions go through
     * checkAndRun and run only when enabled.
     */
    public final void runAction(String actionId, Object... params) {
        final ZLAction action = myActions.get(actionId);
        if (action != null) {
            action.run(params);
        }
    }

    public final void showPopup(String id) {
        final PopupPanel popup = myPopups.get(id);
        final PopupPanel active = myActivePopup;
        if (active != null && active != popup) {
            myActivePopup = null;
            active.hide_();
        }
        myActivePopup = popup;
        if (popup != null) {
            popup.show_();
        }
    }

    public final void clearActivePopup(PopupPanel popup) {
        if (myActivePopup == popup) {
            myActivePopup = null;
        }
    }

    public static abstract class ZLAction {
        protected abstract void run(Object... params);
    }

    public static abstract class PopupPanel {
        protected final ZLApplication Application;

        protected PopupPanel(ZLApplication application) {
            Application = application;
            application.myPopups.put(getId(), this);
        }

        public abstract String getId();

        protected abstract void update();

        protected abstract void show_();

        protected abstract void hide_();
    }
}
