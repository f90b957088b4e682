package com.telroza.manga_fans.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.telroza.manga_fans.R;
import com.telroza.manga_fans.components.ReaderMenu;
import com.telroza.manga_fans.components.reader.MangaReader;
import com.telroza.manga_fans.helpers.WindowBrightness;
import com.telroza.manga_fans.mainlist.PagePresenter;

/**
 * Reads one chapter page by page. PagePresenter does the work; this screen holds the views and
 * passes on keys, results and its lifecycle.
 */
public class PageActivity extends BaseActivity {
    private PagePresenter presenter;
    private MangaReader reader;
    private View loader, overScrollPanel, overScrollArrow, adContainer, closeAdsButton;
    private TextView overScrollText;
    private ImageView menuButton;
    private ReaderMenu menuPanel;
    private AdView adView;
    private WindowBrightness brightnessControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        reader = findViewById(R.id.reader);
        loader = findViewById(R.id.loader);
        overScrollPanel = findViewById(R.id.overScrollPanel);
        overScrollText = findViewById(R.id.overScrollText);
        overScrollArrow = findViewById(R.id.overScrollArrow);
        adContainer = findViewById(R.id.adContainer);
        adView = findViewById(R.id.adView);
        closeAdsButton = findViewById(R.id.closeAds);
        menuButton = findViewById(R.id.imageView_menu);
        menuPanel = findViewById(R.id.menuPanel);
        brightnessControl = new WindowBrightness(getWindow());
        reader.addPageChangeListener(menuPanel);
        presenter = new PagePresenter(this);
    }

    public MangaReader getReader() {
        return reader;
    }

    public View getLoader() {
        return loader;
    }

    public ImageView getMenuButton() {
        return menuButton;
    }

    public ReaderMenu getMenuPanel() {
        return menuPanel;
    }

    public WindowBrightness getBrightnessControl() {
        return brightnessControl;
    }

    public View getOverScrollPanel() {
        return overScrollPanel;
    }

    public TextView getOverScrollText() {
        return overScrollText;
    }

    public View getOverScrollArrow() {
        return overScrollArrow;
    }

    public View getAdContainer() {
        return adContainer;
    }

    public AdView getAdView() {
        return adView;
    }

    public View getCloseAdsButton() {
        return closeAdsButton;
    }

    public void onInterstitialClosed() {
    }

    /**
     * The reader starts only readers of other chapters; each replaces this one, so leaving the
     * reader goes back to the screen that opened it.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU || presenter.shouldHandleKey(keyCode, event))
            return presenter.onKeyNavigation(keyCode, event, true);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Volume keys that turn pages leave the volume as it is.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return presenter.shouldHandleKey(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    /**
     * Back from the settings (1299): the reader takes the new settings, once it has its pages.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1299 && reader.getAdapter() != null) presenter.applySettings();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStartHook();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.stopScrolling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStopHook();
    }

    @Override
    protected void onDestroy() {
        presenter.cancelLoads();
        presenter.onEndHook();
        presenter.clearState();
        super.onDestroy();
    }
}
