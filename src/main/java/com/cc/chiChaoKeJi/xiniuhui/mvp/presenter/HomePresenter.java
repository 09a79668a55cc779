package com.cc.chiChaoKeJi.xiniuhui.mvp.presenter;

import android.content.Context;

import com.cc.chiChaoKeJi.chichaolibrary.GlobleConstant;
import com.cc.chiChaoKeJi.xiniuhui.mvp.entity.BannerResult;
import com.cc.chiChaoKeJi.xiniuhui.mvp.model.Interface.IWelcomePage;

/**
 * Loads the banner list from GlobleConstant.BannerInfoUrl.
 */
public class HomePresenter extends BasePresenter<BannerResult> {

    public HomePresenter(Context context) {
        super(context);
    }

    /**
     * isFirst is false only on the first load with a network. The banner list is the same either
     * way.
     */
    public void getDataResults(boolean isFirst) {
        request(GlobleConstant.BannerInfoUrl);
    }

    @Override
    protected BannerResult parse(byte[] body) throws Exception {
        return BannerResult.parse(new String(body, "UTF-8"));
    }

    @Override
    protected void deliver(IWelcomePage view, BannerResult result) {
        view.newDatas(result);
    }
}
