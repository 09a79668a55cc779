package com.cc.chiChaoKeJi.xiniuhui.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cc.chiChaoKeJi.chichaolibrary.HttpHelper;
import com.cc.chiChaoKeJi.xiniuhui.mvp.model.Interface.IWelcomePage;

/**
 * Fetches a URL off the main thread and hands the parsed result, or the failure, to the attached
 * view on the main thread. After detachView nothing reaches the view.
 */
public abstract class BasePresenter<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Context mContext;
    private IWelcomePage mView;

    public BasePresenter(Context context) {
        mContext = context;
    }

    public void attachView(IWelcomePage view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    /**
     * Turns the body into the result. Throws, or returns null, for a body it can't use.
     */
    protected abstract T parse(byte[] body) throws Exception;

    protected abstract void deliver(IWelcomePage view, T result);

    protected void request(final String url) {
        if (mView != null) {
            mView.showProgress();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = parse(HttpHelper.Get(url));
                } catch (Exception e) {
                    Log.e("AppLog", "request failed: " + url, e);
                }
                final T finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mView == null) {
                            return;
                        }
                        mView.hideProgress();
                        if (finalResult == null) {
                            mView.showLoadFailMsg();
                        } else {
                            deliver(mView, finalResult);
                        }
                    }
                });
            }
        }).start();
    }
}
