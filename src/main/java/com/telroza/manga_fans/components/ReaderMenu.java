/*
 * Builds the reader's overlay from the readermenu layout: a title, a progress bar, two bars and
 * nine image buttons. Clicks on buttons, the title and the progress bar go to
 * Callback.onMenuItemSelected. Save and settings are the exception: they open popup menus, and
 * clicks on those items go to the callback too. Page events from the reader move the progress bar
 * and swap the bookmark and unbookmark buttons based on bookmarkedPages. show and hide animate the
 * bars and report through onBarsToggled, and the visible flag survives state saving.
 */
package com.telroza.manga_fans.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.ui.PageChangeListener;
import com.telroza.manga_fans.components.reader.recyclerpager.RecyclerViewPager;

import java.util.TreeSet;

/**
 * Reader overlay with top and bottom bars. It slides the bars in and out, forwards button and
 * popup clicks to Callback, and consumes touches that start near the edges.
 */
public class ReaderMenu extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener, PageChangeListener, RecyclerViewPager.PageChangeListener {

    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * show and hide check this flag and return early when it already matches. It is the only value
     * stored in SavedState.
     */
    private boolean menuVisible;
    private PopupMenu saveMenu, optionsMenu;
    /**
     * Index 0 is the top bar and index 1 the bottom bar; show and hide slide them in opposite
     * directions.
     */
    private View[] menuBars;
    /**
     * Order matters: index 3 anchors the save popup and index 6 the settings popup. Indexes 4 and
     * 8 are the bookmark and unbookmark buttons that onPageProgress swaps.
     */
    private ImageView[] menuButtons;
    private int edgeSize;
    /**
     * Set when a touch starts in an edge band and cleared on up or cancel; while it is set, moves
     * are consumed.
     */
    private boolean edgeTouch;
    @Nullable
    private Callback callback;
    /**
     * Pages marked through setBookmarked. Only onPageProgress reads it, to choose which bookmark
     * button to show.
     */
    private TreeSet<Integer> bookmarkedPages;

    /**
     * Runs at the start of each show animation so the bars are visible while they slide in.
     */
    private final Runnable showBarsAction = new Runnable() {
        @Override
        public void run() {
            menuBars[0].setVisibility(View.VISIBLE);
            menuBars[1].setVisibility(View.VISIBLE);
        }
    };

    /**
     * Runs at the end of each hide animation, so the bars stay visible while they slide out.
     */
    private final Runnable hideBarsAction = new Runnable() {
        @Override
        public void run() {
            menuBars[0].setVisibility(View.INVISIBLE);
            menuBars[1].setVisibility(View.INVISIBLE);
        }
    };

    public ProgressBar getmProgressBar() {
        return progressBar;
    }


    public PopupMenu getmOptionsMenu() {
        return optionsMenu;
    }

    public ReaderMenu(Context context) {
        super(context);
        initViews(context);
    }

    public ReaderMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ReaderMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReaderMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    private void initViews(Context context) {
        menuVisible = false;
        bookmarkedPages = new TreeSet<>();
        // Inflates with attachToRoot true, so the layout's views become children of this frame.
        // Every id looked up below must exist in the layout, or the listener loop fails on a null
        // button.
        LayoutInflater.from(context).inflate(R.layout.readermenu, this, true);
        // Height of the top edge band in pixels; the bottom band is twice this.
        edgeSize = getContext().getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        progressBar = findViewById(R.id.progressBar);
        titleView = findViewById(android.R.id.title);
        menuBars = new View[]{findViewById(R.id.menu_top), findViewById(R.id.menu_bottom)};
        menuButtons = new ImageView[]{findViewById(android.R.id.home), findViewById(R.id.menuitem_favourite), findViewById(R.id.menuitem_unfavourite),
                findViewById(R.id.menuitem_save), findViewById(R.id.menuitem_bookmark), findViewById(R.id.menuitem_rotation), findViewById(R.id.menuitem_settings),
                findViewById(R.id.menuitem_thumblist), findViewById(R.id.menuitem_unbookmark)};
        for (ImageView button : menuButtons) {
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
        }
        titleView.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        // Each popup is anchored to its button, so it opens beside it.
        saveMenu = new PopupMenu(context, menuButtons[3]);
        saveMenu.inflate(R.menu.save);
        saveMenu.setOnMenuItemClickListener(this);
        optionsMenu = new PopupMenu(context, menuButtons[6]);
        optionsMenu.inflate(R.menu.read_prefs);
        optionsMenu.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any new touch first closes an open menu; the edge check then decides whether to
                // consume the touch.
                if (menuVisible) {
                    hide();
                }

                // Touches starting near the top or bottom edge are consumed
                if (ev.getY() < edgeSize
                        || getHeight() - ev.getY() < edgeSize * 2) {
                    // With a height of 1000 and edgeSize 16, a down event at y below 16 or above
                    // 968 is consumed, along with its later moves.
                    edgeTouch = true;
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (edgeTouch) return true;
                break;

            case MotionEvent.ACTION_HOVER_MOVE:
                if (edgeTouch) return true;
                break;

            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:
                edgeTouch = false;
                return edgeTouch || super.onTouchEvent(ev);

        }

        return edgeTouch || super.onTouchEvent(ev);
    }

    public boolean isMenuVisible() {
        return menuVisible;
    }

    public void clearBookmarks() {
        bookmarkedPages.clear();
    }

    /**
     * Marks or unmarks the page and shows the button that fits it.
     */
    public void setBookmarked(int page, boolean bookmarked) {
        if (bookmarked) bookmarkedPages.add(page);
        else bookmarkedPages.remove(page);
        // Passing the page also moves the progress bar to that page, not just the buttons.
        onPageProgress(0, page);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void show() {
        reset();
        if (menuVisible) return;
        menuVisible = true;

        if (callback != null) callback.onBarsToggled(true);

        // Both bars start fully off-screen, the top one above and the bottom one below by their
        // own heights, then animate to 0 over 250 ms.
        menuBars[0].setTranslationY(-menuBars[0].getHeight());
        menuBars[1].setTranslationY(menuBars[1].getHeight());

        ViewPropertyAnimatorCompat topAnim = ViewCompat.animate(menuBars[0])
                .translationY(0).setDuration(250)
                .withStartAction(showBarsAction);
        ViewPropertyAnimatorCompat bottomAnim = ViewCompat.animate(menuBars[1])
                .translationY(0).setDuration(250)
                .withStartAction(showBarsAction);

        topAnim.start();
        bottomAnim.start();
    }

    public void hide() {
        if (!menuVisible) return;
        menuVisible = false;
        // The callback is told at once, before the 250 ms slide-out finishes.
        if (callback != null) callback.onBarsToggled(false);

        ViewPropertyAnimatorCompat topAnim = ViewCompat.animate(menuBars[0])
                .translationY(-menuBars[0].getHeight())
                .setDuration(250).withEndAction(hideBarsAction);
        ViewPropertyAnimatorCompat bottomAnim = ViewCompat.animate(menuBars[1])
                .translationY(menuBars[1].getHeight())
                .setDuration(250).withEndAction(hideBarsAction);

        topAnim.start();
        bottomAnim.start();
    }

    @Override
    public void onClick(View v) {
        // Clicks on the title and the progress bar fall through to default, so the callback gets
        // their view id with a null item.
        switch (v.getId()) {
            case R.id.menuitem_save:
                saveMenu.show();
                break;

            case R.id.menuitem_settings:
                optionsMenu.show();
                break;

            default:
                if (callback != null) callback.onMenuItemSelected(v.getId(), null);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long clicks on the image buttons are consumed without action, so they do not also fire a
        // click. The title and progress bar are not ImageViews, so this returns false for them.
        if (v instanceof ImageView) {
            return true;
        }
        return false;
    }

    @Override
    public void onPageProgress(int what, int page) {
        // The what argument is ignored and page is used directly as the progress value;
        // ProgressBar clamps values outside its range.
        progressBar.setProgress(page);
        if (bookmarkedPages.contains(page)) {
            menuButtons[4].setVisibility(View.GONE);
            menuButtons[8].setVisibility(View.VISIBLE);
        } else {
            menuButtons[8].setVisibility(View.GONE);
            menuButtons[4].setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reader's page changes move the progress bar.
     */
    @Override
    public void onPageSwitched(int oldPosition, int newPosition) {
        onPageProgress(0, newPosition);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (callback != null) callback.onMenuItemSelected(item.getItemId(), item);
        return true;
    }

    @Override
    public void onPageRequested(int page) {
        // Page requests are forwarded unchanged; the progress bar is not moved here.
        if (callback != null) callback.onPageChanged(page);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        // Only the visible flag is saved; bookmarks, title and progress are not part of this
        // state.
        state.visible = menuVisible;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());


        menuVisible = ss.visible;
        // Restored visibility is applied directly, with no animation and no onBarsToggled call.
        menuBars[0].setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        menuBars[1].setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    public ImageView[] getmButtons() {
        return menuButtons;
    }

    static class SavedState extends BaseSavedState {
        boolean visible;

        SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            // Reads the flag after the super state, in the same order writeToParcel writes it; 1
            // means visible.
            visible = in.readByte() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (visible ? 1 : 0));
        }

    }


    public void reset() {

    }

    /**
     * onMenuItemSelected receives a button's view id with a null item, or a popup item's id
     * together with the item.
     */
    public static interface Callback {
        public void onMenuItemSelected(int id, MenuItem menuItem);

        /**
         * Called with true from show and false from hide, and only when the visible state actually
         * changes.
         */
        public void onBarsToggled(boolean shown);

        public void onPageChanged(int page);
    }
}
