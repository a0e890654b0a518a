package cn.dorrerio.tx98cycfile.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows slide sideways to show the buttons of an SDMenu, and whose items can be
 * dragged to a new place after a long press. Positions handed to the listeners count header
 * views, as ListView's own positions do.
 */
public class SlideAndDragListView<T> extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * buttonPosition counts the buttons of that direction only. Return 0 to leave the row
         * open; any other value slides it back closed.
         */
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnDragListener {
        void onDragViewStart(int position);

        void onDragViewMoving(int position);

        void onDragViewDown(int position);
    }

    private static final int STATE_NONE = 0;
    private static final int STATE_SLIDE = 1;
    private static final int STATE_DRAG = 2;
    // the gesture that closed an open row; the rest of it is ignored
    private static final int STATE_CLOSING = 3;

    private SDMenu mMenu;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnDragListener mOnDragListener;
    private List<T> mDataList;
    private ListAdapter mAdapter;
    private BaseAdapter mMenuAdapter;
    private final int mTouchSlop;

    private int mState = STATE_NONE;
    private float mDownX;
    private float mDownY;
    // the row that the current gesture slides or drags
    private int mTouchPosition = INVALID_POSITION;
    // the row that stands open, and how far
    private int mOpenPosition = INVALID_POSITION;
    private float mOpenOffset;

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(SDMenu menu) {
        mMenu = menu;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * A long press on a row starts a drag; passing over another row moves the item within
     * dataList, which must be the list the adapter reads.
     */
    public void setOnDragListener(OnDragListener listener, List<T> dataList) {
        mOnDragListener = listener;
        mDataList = dataList;
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                closeMenu();
                mState = STATE_DRAG;
                mTouchPosition = position;
                mOnDragListener.onDragViewStart(position);
                return true;
            }
        });
    }

    /**
     * Each row of adapter is shown inside a row that holds the menu buttons.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mMenuAdapter = new MenuAdapter();
        super.setAdapter(mMenuAdapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                mState = STATE_NONE;
                // A touch while a row stands open only closes it.
                if (mOpenPosition != INVALID_POSITION) {
                    closeMenu();
                    mState = STATE_CLOSING;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (mState == STATE_DRAG) {
                    drag((int) ev.getX(), (int) ev.getY());
                    return true;
                } else if (mState == STATE_SLIDE) {
                    ItemView item = getItemView(mTouchPosition);
                    if (item != null) {
                        item.slideTo(Math.max(-item.mRightMenu.getWidth(), Math.min(item.mLeftMenu.getWidth(), dx)));
                    }
                    return true;
                } else if (mState == STATE_CLOSING) {
                    return true;
                } else if (mMenu != null && mMenu.mSlidable && getItemView(mTouchPosition) != null
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mState = STATE_SLIDE;
                    cancelListTouch(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int state = mState;
                mState = STATE_NONE;
                if (state == STATE_DRAG) {
                    cancelListTouch(ev);
                    mOnDragListener.onDragViewDown(mTouchPosition);
                    return true;
                } else if (state == STATE_SLIDE) {
                    settle();
                    return true;
                } else if (state == STATE_CLOSING) {
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Ends ListView's own handling of the gesture, so that it neither clicks nor scrolls.
     */
    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * A row slid past half its menu's width opens fully; one slid less slides back.
     */
    private void settle() {
        ItemView item = getItemView(mTouchPosition);
        if (item == null) {
            return;
        }
        float offset = item.mContent.getTranslationX();
        int width = offset > 0 ? item.mLeftMenu.getWidth() : item.mRightMenu.getWidth();
        if (width > 0 && Math.abs(offset) * 2 >= width) {
            mOpenPosition = mTouchPosition;
            mOpenOffset = offset > 0 ? width : -width;
            item.slideTo(mOpenOffset);
        } else {
            item.slideTo(0);
        }
    }

    private void closeMenu() {
        ItemView item = getItemView(mOpenPosition);
        if (item != null) {
            item.slideTo(0);
        }
        mOpenPosition = INVALID_POSITION;
    }

    /**
     * Moves the dragged item to the row under the finger.
     */
    private void drag(int x, int y) {
        int position = pointToPosition(x, y);
        int header = getHeaderViewsCount();
        if (position == INVALID_POSITION || position == mTouchPosition
                || position < header || position >= header + mDataList.size()) {
            return;
        }
        mDataList.add(position - header, mDataList.remove(mTouchPosition - header));
        mTouchPosition = position;
        mMenuAdapter.notifyDataSetChanged();
        mOnDragListener.onDragViewMoving(position);
    }

    private ItemView getItemView(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof ItemView ? (ItemView) child : null;
    }

    /**
     * A row: the buttons of direction -1 at the left edge, those of direction 1 at the right
     * edge, and the adapter's own view above them, moved sideways to uncover them.
     */
    private static class ItemView extends FrameLayout {
        LinearLayout mLeftMenu;
        LinearLayout mRightMenu;
        View mContent;
        int mPosition;

        ItemView(Context context) {
            super(context);
        }

        void setContent(View content) {
            if (content != mContent) {
                removeView(mContent);
                mContent = content;
                addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        void slideTo(float offset) {
            mContent.setTranslationX(offset);
            mLeftMenu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            mRightMenu.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
    }

    private ItemView createItemView() {
        ItemView item = new ItemView(getContext());
        item.mLeftMenu = addMenu(item, -1, Gravity.LEFT);
        item.mRightMenu = addMenu(item, 1, Gravity.RIGHT);
        return item;
    }

    private LinearLayout addMenu(final ItemView item, final int direction, int gravity) {
        LinearLayout menu = new LinearLayout(getContext());
        int index = 0;
        for (SDMenuItem menuItem : mMenu.mItems) {
            if (menuItem.direction != direction) {
                continue;
            }
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setBackground(menuItem.background);
            button.setText(menuItem.text);
            button.setTextColor(menuItem.textColor);
            button.setTextSize(menuItem.textSize);
            final int buttonPosition = index++;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener != null
                            && mOnMenuItemClickListener.onMenuItemClick(v, item.mPosition, buttonPosition, direction) != 0) {
                        closeMenu();
                    }
                }
            });
            menu.addView(button, new LinearLayout.LayoutParams(menuItem.width, LayoutParams.MATCH_PARENT));
        }
        menu.setVisibility(INVISIBLE);
        item.addView(menu, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return menu;
    }

    /**
     * Wraps the caller's adapter. The caller's adapter reads its own list and says when it
     * changed; that is passed on, and a changed list closes the open row.
     */
    private class MenuAdapter extends BaseAdapter {

        MenuAdapter() {
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    mOpenPosition = INVALID_POSITION;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    mOpenPosition = INVALID_POSITION;
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView item = convertView == null ? createItemView() : (ItemView) convertView;
            item.setContent(mAdapter.getView(position, item.mContent, item));
            item.mPosition = position + getHeaderViewsCount();
            item.slideTo(item.mPosition == mOpenPosition ? mOpenOffset : 0);
            return item;
        }
    }
}
