/*
 * Tests the failure paths of HomePresenter and RemoteImagePresenter against a local BannerServer,
 * through a recording IWelcomePage whose callbacks append their names to calls. Each test creates
 * a presenter with the application, attaches the view and asks it to load. It then pumps the main
 * looper until a callback arrives and compares the exact list of callbacks. The last test detaches
 * before the result, so that nothing may reach the view.
 */
package com.cc.chiChaoKeJi.xiniuhui.mvp.presenter;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.cc.chiChaoKeJi.chichaolibrary.GlobleConstant;
import com.cc.chiChaoKeJi.server.BannerServer;
import com.cc.chiChaoKeJi.xiniuhui.mvp.entity.BannerResult;
import com.cc.chiChaoKeJi.xiniuhui.mvp.model.Interface.IWelcomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.cc.chiChaoKeJi.xiniuhui.WelcomeActivityTest.pumpUntil;
import static com.cc.chiChaoKeJi.xiniuhui.WelcomeActivityTest.serveOnePicture;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The presenters' failure paths, and a detached view.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private String base;
    private BannerServer server;

    /**
     * The progress callbacks record nothing, so calls holds only the data, failure and bitmap
     * outcomes.
     */
    private final IWelcomePage view = new IWelcomePage() {
        public void showProgress() {
        }

        public void hideProgress() {
        }

        public void newDatas(BannerResult data) {
            calls.add("newDatas");
        }

        public void showLoadFailMsg() {
            calls.add("showLoadFailMsg");
        }

        public void newBitmap(Bitmap data) {
            calls.add("newBitmap");
        }
    };

    @Before
    public void startBannerServer() throws Exception {
        server = serveOnePicture(Files.createTempDirectory("banner").toFile());
        base = "http://127.0.0.1:" + server.getPort() + "/banner/";
    }

    @After
    public void stopBannerServer() {
        server.stop();
    }

    private void loadBanner(String url) throws Exception {
        // Counting from the current size lets one test run two loads, each waiting for one new
        // callback.
        int before = calls.size();
        // The presenter reads the static BannerInfoUrl, so it is set before getDataResults.
        GlobleConstant.BannerInfoUrl = url;
        HomePresenter presenter = new HomePresenter(app);
        presenter.attachView(view);
        presenter.getDataResults(false);
        pumpUntil(() -> calls.size() > before);
    }

    @Test
    public void bannerListFailuresReachShowLoadFailMsg() throws Exception {
        // A picture URL answers with image bytes rather than a banner list, and after the server
        // stops the request itself fails. Both cases must call showLoadFailMsg and nothing else.
        loadBanner(base + "a.png");
        server.stop();
        loadBanner(base + "list");
        assertEquals(Arrays.asList("showLoadFailMsg", "showLoadFailMsg"), calls);
    }

    @Test
    public void missingPictureReachesShowLoadFailMsg() throws Exception {
        RemoteImagePresenter presenter = new RemoteImagePresenter(app);
        presenter.attachView(view);
        presenter.getRemoteImage(base + "missing.png");
        pumpUntil(() -> !calls.isEmpty());
        assertEquals(Collections.singletonList("showLoadFailMsg"), calls);
    }

    @Test
    public void nothingReachesADetachedView() throws Exception {
        RemoteImagePresenter presenter = new RemoteImagePresenter(app);
        presenter.attachView(view);
        presenter.getRemoteImage(base + "a.png");
        // The view is detached right after the request starts. A second of real time and an idle
        // looper give any result the chance to arrive, and calls must still stay empty.
        presenter.detachView();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), calls);
    }
}
