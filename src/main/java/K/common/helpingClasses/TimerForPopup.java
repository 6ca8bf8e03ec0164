/*
 * Closes a popup menu once the mouse leaves it. A repeating Swing Timer polls the pointer every
 * 100 ms. When the pointer lies outside both the popup and any open submenu of it, the timer
 * stops, the popup is hidden, the flag is cleared and C.leftPanel is told through
 * setPopupsUnshown. Polling starts in the constructor and also ends as soon as the popup is not
 * shown.
 */
package K.common.helpingClasses;

import K.C;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.Timer;

public class TimerForPopup implements ActionListener {

    JPopupMenu popup;
    Boolean popupMenuIsShown;
    Timer timer;


    public TimerForPopup (JPopupMenu popuper, boolean popupMenuIsShowner) {

        popup = popuper;
        popupMenuIsShown = popupMenuIsShowner;

        // Polling starts at once, and actionPerformed runs on the Swing event thread.
        timer = new Timer (100, this);
        timer.start();
        timer.setRepeats (true);

    }


    public void hangTimerToPopup () {
    }


    public void actionPerformed (ActionEvent e) {

        // Hides the popup once the mouse pointer has left it
        if (popupMenuIsShown && popup != null && popup.isVisible()) {
            Rectangle rec = new Rectangle (popup.getLocationOnScreen(), popup.getSize());

            if (!rec.contains (MouseInfo.getPointerInfo().getLocation()) && !pointerIsOnSubmenu()) {
                stopTimer();
                popup.setVisible (false);
                popupMenuIsShown = false;
                C.leftPanel.setPopupsUnshown();
            }
        }
        else stopTimer();
    }


    /**
     * The pointer on an open submenu of the popup counts as inside the popup.
     */
    boolean pointerIsOnSubmenu () {
        for (MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath()) {
            Component submenu = element.getComponent();
            // isShowing is checked first because getLocationOnScreen throws for a component not on
            // screen. The main popup itself is skipped.
            if (element != popup && element instanceof JPopupMenu && submenu.isShowing()
                    && new Rectangle (submenu.getLocationOnScreen(), submenu.getSize()).contains (MouseInfo.getPointerInfo().getLocation()))
                return true;
        }
        return false;
    }


    void stopTimer () {
        timer.stop();
        timer = null;
    }


}
