package com.cc.chiChaoKeJi.xiniuhui.mvp.model.Interface;

import android.graphics.Bitmap;

import com.cc.chiChaoKeJi.xiniuhui.mvp.entity.BannerResult;

/**
 * The splash screen as its presenters see it. Every call comes on the main thread.
 */
public interface IWelcomePage {
    void showProgress();

    void hideProgress();

    /**
     * The banner list has loaded.
     */
    void newDatas(BannerResult data);

    /**
     * A request failed: no server, a bad status or a bad body.
     */
    void showLoadFailMsg();

    /**
     * The banner picture has loaded.
     */
    void newBitmap(Bitmap data);
}
