package com.cc.chiChaoKeJi.xiniuhui.mvp.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cc.chiChaoKeJi.xiniuhui.mvp.model.Interface.IWelcomePage;

/**
 * Downloads and decodes one picture.
 */
public class RemoteImagePresenter extends BasePresenter<Bitmap> {

    public RemoteImagePresenter(Context context) {
        super(context);
    }

    public void getRemoteImage(String url) {
        request(url);
    }

    @Override
    protected Bitmap parse(byte[] body) {
        return BitmapFactory.decodeByteArray(body, 0, body.length);
    }

    @Override
    protected void deliver(IWelcomePage view, Bitmap result) {
        view.newBitmap(result);
    }
}
