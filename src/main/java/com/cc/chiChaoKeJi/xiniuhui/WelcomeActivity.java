/*
 * Splash screen that shows a remote banner with a four-second countdown and requests runtime
 * permissions, then opens MainActivity. Before that it shows a user-agreement dialog when the
 * installed version code is higher than the stored one. One Handler drives the screen: data-less
 * what -1 messages are one-second ticks handled by countNum, and "goNext" messages try to leave.
 * The tick chain starts one second after the banner step ends: in onStart when offline, in
 * newDatas when there are no stories, or in newBitmap. Leaving needs the countdown stopped and
 * bPermission set, so whichever happens later triggers the move.
 */
package com.cc.chiChaoKeJi.xiniuhui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cc.chiChaoKeJi.chichaolibrary.CommonMethodHelper;
import com.cc.chiChaoKeJi.chichaolibrary.NetUtils;
import com.cc.chiChaoKeJi.main.MainActivity;
import com.cc.chiChaoKeJi.xiniuhui.mvp.entity.BannerResult;
import com.cc.chiChaoKeJi.xiniuhui.mvp.model.Interface.IWelcomePage;
import com.cc.chiChaoKeJi.xiniuhui.mvp.presenter.HomePresenter;
import com.cc.chiChaoKeJi.xiniuhui.mvp.presenter.RemoteImagePresenter;
import com.cc.chiChaoKeJi.xiniuhui.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements IWelcomePage {
    public static final String GUIDE = "GUIDE";
    /**
     * True once no permission is missing or the request has been answered; goNext is ignored while
     * this is false.
     */
    private boolean bPermission = false;
    /**
     * Makes the permission check run only once, because the system permission dialog pauses and
     * resumes the activity, which would otherwise request again.
     */
    private boolean bStarted = false;
    private final int WRITE_PERMISSION_REQ_CODE = 100;
    /**
     * Number of ticks before leaving; the label shows 3, 2, 1, 0 as timeCount goes from 1 to 4.
     */
    private int initTimeCount = 4; //初始时间-->秒
    @BindView(R.id.banner_image)
    ImageView bannerImage;
    @BindView(R.id.tv_second)
    TextView tvSecond;
    @BindView(R.id.img_info)
    ImageView imgInfo;
    @BindView(R.id.layout_skip)
    LinearLayout layoutSkip;

    int timeCount = 0; //计数器
    /**
     * Cleared by skip, by the last tick or by a failed network check; clearing it stops further
     * ticks and lets goNext proceed.
     */
    boolean continueCount = true;

    private RemoteImagePresenter mRemoteImagePresenter;
    private HomePresenter homePresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_act_layout);

        ButterKnife.bind(this);

        // Banner and skip stay hidden until the first countdown tick shows them.
        layoutSkip.setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);

        // Presenters are created before the early finish below, because onDestroy detaches both of
        // them.
        initData();

        // A launcher intent reaching an activity that is not the task root means the app is
        // already running, so this extra splash closes instead of starting the flow again.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            if (mainIntent != null) {
                String action = mainIntent.getAction();
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(NetUtils.isConnected(this)){
            loadData();
        } else {
            // No banner to load: the first tick still runs and finds no network.
            showLoadFailMsg();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!bStarted){
            bStarted = true;
            bPermission = checkPublishPermission();
            // continueCount is still true here, so this goNext has no effect by itself; leaving
            // waits for the countdown end, a skip, or the permission result.
            sendToNextMessage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks and goNext messages would otherwise reach the finished splash.
        handler.removeCallbacksAndMessages(null);
        homePresenter.detachView();
        mRemoteImagePresenter.detachView();
    }

    /**
     * Returns true below API 23 or when all four permissions are held; otherwise it requests the
     * missing ones under WRITE_PERMISSION_REQ_CODE and returns false, leaving the rest to
     * onRequestPermissionsResult.
     */
    private boolean checkPublishPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        WRITE_PERMISSION_REQ_CODE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // bPermission is set whatever grantResults holds, so a denial still lets the splash move
        // on.
        if (requestCode == WRITE_PERMISSION_REQ_CODE) {
            bPermission = true;
            sendToNextMessage();
        }
    }

    @OnClick(R.id.layout_skip)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_skip:
                // Stopping the count first lets the following goNext pass its continueCount check,
                // and any tick still queued then does nothing in countNum.
                continueCount = false;
                sendToNextMessage();

                layoutSkip.setVisibility(View.GONE);
                bannerImage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 减秒数
     */
    private void countNum() {
        // A tick still queued after a skip or after the last tick returns here without effect.
        if (!continueCount) {
            return;
        }

        timeCount++;
        bannerImage.setVisibility(View.VISIBLE);
        layoutSkip.setVisibility(View.VISIBLE);

        // Example: on the second tick the label shows 4 - 2 = 2.
        tvSecond.setText(initTimeCount - timeCount + "");

        // Only the first tick checks connectivity; when offline the splash leaves about one second
        // after the chain starts instead of four.
        if (timeCount == 1) //当请求挂掉时，及时退出
        {
            if (!NetUtils.isConnected(this)) {
                continueCount = false;
                sendToNextMessage();
            }
        }

        // The fourth tick, about four seconds after the chain starts, ends the countdown.
        if (timeCount == initTimeCount) {
            continueCount = false;
            sendToNextMessage();
        }

    }


    /**
     * goNext carries its marker in the data bundle, while the what -1 ticks carry no data; the
     * handler tells the two apart by that value.
     */
    private void sendToNextMessage() {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("value", "goNext");
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Built with the default constructor while the activity is constructed on the main thread, so
     * messages run on the main looper alongside the lifecycle callbacks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String value = bundle.getString("value");
            Log.i("mylog", "请求结果为-->" + value);

            // Every value other than goNext, including the data-less ticks, counts one second and
            // schedules the next tick while counting continues.
            if (CommonMethodHelper.IsEmptyOrWhite(value) || !value.equals("goNext")) {
                countNum();
                if (continueCount) {         //时间继续计算
                    handler.sendMessageDelayed(handler.obtainMessage(-1), 1000);
                }
            } else {                            //进入下一个界面
                // Leaves only when the countdown has stopped and bPermission is set; a goNext that
                // finds either condition unmet is dropped, and the later event sends another.
                if (!continueCount) {
                    if (bPermission) {
                        toNextActivity();
                    }
                }
            }
        }
    };

    private void toNextActivity() {


        Log.d("AppLog", "到主界面");


        // If the package lookup fails the code stays 0, which cannot exceed the stored value, so
        // the dialog is skipped.
        int newVersionCode = 0;
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            newVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Example: a fresh install with version code 4 compares 4 with the default 0 and shows the
        // dialog; after accept, 4 is stored and later launches go straight to MainActivity until
        // the version code rises.
        int oldVersionCode = (int) SPUtils.get(this, "versionCode", 0);
        if (newVersionCode > oldVersionCode) {
            AlertDialog.Builder alterDialog = new AlertDialog.Builder(this);
            alterDialog.setView(R.layout.user_agreement_dialog);
            final AlertDialog dialog = alterDialog.create();
            dialog.setCanceledOnTouchOutside(false);
            // Not cancelable, so only accept or reject can close the dialog.
            dialog.setCancelable(false);
            dialog.show();
            // The lookups come after show because the layout given to setView is inflated when the
            // dialog is first shown; before that they would return null.
            LinearLayout reject = dialog.findViewById(R.id.reject);
            LinearLayout accept = dialog.findViewById(R.id.accept);
            TextView userAgreement = dialog.findViewById(R.id.user_agreement);
            // newVersionCode is reassigned above, so the listener needs this final copy to capture
            // it.
            final int finalNewVersionCode = newVersionCode;
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Only accept stores the version; reject finishes without storing it, so the
                    // dialog appears again on the next launch.
                    SPUtils.put(WelcomeActivity.this, "versionCode", finalNewVersionCode);

                    Intent intent = new Intent();
                    intent.setClass(WelcomeActivity.this, MainActivity.class);
                    WelcomeActivity.this.startActivity(intent);
                    WelcomeActivity.this.finish();
                }
            });
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    WelcomeActivity.this.finish();
                }
            });
            userAgreement.setText(getClickableSpan());
            userAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        } else {//之前已弹出过框
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    //手动编写点击事件
    private SpannableString getClickableSpan() {
        // Builds the agreement text with four clickable, blue, underlined titles, each opening
        // UserAgreementActivity with its own action and extra key.
        SpannableString spanStr = new SpannableString("      感谢您信任并使用喜牛汇的产品和服务，我们依据最新的法律法规、监管政策要求，更新了《喜牛汇用户隐私政策》与《喜牛汇用户协议》，特此向您推送提示。\n" +
                "      请您务必仔细阅读并透彻理解相关条款内容，在确认充分理解并同意后使用喜牛汇相关产品或服务，点击同意即代表您已阅读并同意《喜牛汇用户隐私政策》与《喜牛汇用户协议》，如果您不同意，将可能影响您使用喜牛汇的产品和服务。");
        //设置点击事件
        spanStr.setSpan(new UnderlineSpan(), 46, 57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets are character positions in the text above: 46 to 57 and 58 to 67 cover the two
        // bracketed titles in the first paragraph, and 142 to 153 and 154 to 163 cover the same
        // titles in the second; any change to the text means recounting them.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(WelcomeActivity.this, UserAgreementActivity.class);
                intent.setAction("one");
                intent.putExtra("link1", "http://agreement.example/navbar?opt=tableInfo&id=8477&contentType=1&contentId=&system=unknow&imei=&navbarId=&ipId=1481&orgid=ORG_ID_PLACEHOLDER&mouldType=0&buyPlatform=1&parCode=PAR_CODE_PLACEHOLDER");
                startActivity(intent);
            }
        }, 46, 57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置颜色
        spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), 46, 57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new UnderlineSpan(), 58, 67, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(WelcomeActivity.this, UserAgreementActivity.class);
                intent.setAction("two");
                // The first and third spans send the same address, as do the second and fourth.
                intent.putExtra("link2", "http://agreement.example/navbar?opt=tableInfo&id=8476&contentType=1&contentId=&system=unknow&imei=&navbarId=&ipId=1481&orgid=ORG_ID_PLACEHOLDER&mouldType=0&buyPlatform=1&parCode=PAR_CODE_PLACEHOLDER");
                startActivity(intent);
            }
        }, 58, 67, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), 58, 67, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new UnderlineSpan(), 142, 153, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(WelcomeActivity.this, UserAgreementActivity.class);
                intent.setAction("three");
                intent.putExtra("link3", "http://agreement.example/navbar?opt=tableInfo&id=8477&contentType=1&contentId=&system=unknow&imei=&navbarId=&ipId=1481&orgid=ORG_ID_PLACEHOLDER&mouldType=0&buyPlatform=1&parCode=PAR_CODE_PLACEHOLDER");
                startActivity(intent);
            }
        }, 142, 153, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), 142, 153, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new UnderlineSpan(), 154, 163, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(WelcomeActivity.this, UserAgreementActivity.class);
                intent.setAction("four");
                intent.putExtra("link4", "http://agreement.example/navbar?opt=tableInfo&id=8476&contentType=1&contentId=&system=unknow&imei=&navbarId=&ipId=1481&orgid=ORG_ID_PLACEHOLDER&mouldType=0&buyPlatform=1&parCode=PAR_CODE_PLACEHOLDER");
                startActivity(intent);
            }
        }, 154, 163, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), 154, 163, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        homePresenter = new HomePresenter(this);
        homePresenter.attachView(this);
        mRemoteImagePresenter = new RemoteImagePresenter(this);
        mRemoteImagePresenter.attachView(this);
    }

    /**
     * 加载数据
     */
    protected void loadData() {
        // isFirst starts false, so the first load on a fresh install passes false and stores true,
        // and every later load passes true.
        boolean isFirst = (boolean) SPUtils.get(this, "isFirst", false);
        if (!isFirst) {
            SPUtils.put(this, "isFirst", true);
        }
        homePresenter.getDataResults(isFirst);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void newDatas(BannerResult data) {

        // With no stories there is no image to fetch, so the first tick is scheduled here;
        // removing queued ticks first keeps a single chain.
        if (data == null || data.getStories() == null || data.getStories().size() == 0) {
            bannerImage.setImageBitmap(null);
            handler.removeMessages(-1);
            handler.sendMessageDelayed(handler.obtainMessage(-1), 1000);
        } else {

            // Only the first story's picture is shown; the tick chain then starts from newBitmap.
            mRemoteImagePresenter.getRemoteImage(data.getStories().get(0).getPicUrl());
        }
    }

    @Override
    public void showLoadFailMsg() {
        bannerImage.setImageBitmap(null);
        // Removing any queued tick before scheduling keeps a single chain even when this runs
        // after another starting point.
        handler.removeMessages(-1);
        handler.sendMessageDelayed(handler.obtainMessage(-1), 1000);
    }

    @Override
    public void newBitmap(Bitmap data) {

        bannerImage.setImageBitmap(data);
        // The first countdown tick starts only once the banner step has ended. A reload on return
        // to the splash replaces the pending tick, so only one chain runs.
        handler.removeMessages(-1);
        handler.sendMessageDelayed(handler.obtainMessage(-1), 1000);
    }
}
