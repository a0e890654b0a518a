package cn.dorrerio.tx98cycfile.sdlv;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that a swiped row of SlideAndDragListView shows, in the order they were added.
 */
public class SDMenu {
    final boolean mSlidable;
    final List<SDMenuItem> mItems = new ArrayList<>();

    /**
     * A menu that is not slidable leaves the rows where they are when swiped.
     */
    public SDMenu(boolean slidable) {
        mSlidable = slidable;
    }

    public void addItem(SDMenuItem item) {
        mItems.add(item);
    }
}
