/*
 * Shows a captured photo, fetches a list of painting styles from a style server and turns it into
 * a tappable gallery; tapping a style uploads the photo with that style's number to a paint server
 * and then displays the stylized image returned. While a request is pending, a loading overlay
 * covers the image and, on newer devices, a locally blurred copy is shown. The upload response
 * goes from the HTTP callback through handler to the UI thread, which stores the share link and
 * result image URL. The upload button opens a share popup whose save button writes the bitmap
 * imgView currently shows to saveImageString.
 */
package com.zalvilia.deepblack;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself for the return and upload buttons; gallery items and popup
 * buttons get their own anonymous listeners.
 */
public class ActivityPreview extends BaseActivity implements View.OnClickListener {
    private ImageView returnImg, imgLoading,imgUpload,imgView;
    private LinearLayout mGalleryLinearLayout;
    private String mfileName,imageProduct;
    private FrameLayout parentLayout, alphaLayout;
    private LinearLayout parentFaLayout;
    /**
     * Starts as the DCIM Camera directory, and onCreate copies the source photo there; each
     * successful result replaces it with a full timestamped .jpg path. AutoSaveProduct writes to
     * whatever this holds at that moment, so before any result it points at the directory and the
     * save returns false.
     */
    private String saveImageString = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
            + "/" + "Camera";
    /**
     * Null until the first response with state "1"; the share buttons read both fields at click
     * time, so they always use the latest result.
     */
    private String shareUrl;
    private UMImage shareimage;
    /**
     * Created lazily by ShowShareWindow; btnSaveButton and imgEffect live inside its content view,
     * so they stay null until initShareWindow has run.
     */
    private PopupWindow popupWindow;
    private ImageView imgEffect;
    private Button btnSaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Must run first because registeredEvents, initSurfaceView and the Picasso load below all
        // dereference the view fields it assigns.
        findbyView();

        registeredEvents();
        mfileName = getIntent().getStringExtra("fileName");
        Picasso.with(this).load("file://" + mfileName).into(imgView);
        initSurfaceView();
        // Stays disabled until handler has processed a server result, so the share popup cannot
        // open before there is something to share.
        imgUpload.setEnabled(false);
        getPhotoEffect();
        // 创建保存目录
        File dir = new File(saveImageString);
        if (!dir.exists()) dir.mkdirs(); // 创建文件夹

        // 拷贝文件到制定目录
        File file = new File(mfileName);
        String desString = saveImageString + "/" + file.getName();
        SharedPreferences prefs = getSharedPreferences("DeepBackSaveInfo", MODE_PRIVATE);
        // The default is false, so the original photo is copied (under its own file name) only
        // when the SaveSrcImage preference has been turned on.
        Boolean bSave = prefs.getBoolean("SaveSrcImage", false);
        if (bSave) {
            FileUtils.copyFile(mfileName, desString, true);
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread. Message what 0x20 carries the raw upload response body as a String.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x20) {
                //Get返回来的数据
                String result = (String) msg.obj;
                try {
                    // Expects keys state, share and imgurl. Any other state shows the server's
                    // error text; a parse error or missing key lands in the catch and shows a
                    // generic server-error toast.
                    JSONObject object = new JSONObject(result);
                    if (object.getString("state").equals("1")) {
                        shareUrl = object.getString("share");
                        imageProduct = object.getString("imgurl");
                        shareimage = new UMImage(ActivityPreview.this, imageProduct);
                        //保存
                        String filename = DateFormat.format("yyyyMMdd_kkmmss", Calendar.getInstance()) + ".jpg";
                        // Reset to the directory before appending, otherwise a second result would
                        // append a file name to the previous file path.
                        saveImageString = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
                                + "/" + "Camera";
                        // 创建保存目录
                        File dir = new File(saveImageString);
                        if (!dir.exists()) dir.mkdirs(); // 创建文件夹
                        saveImageString = saveImageString + "/" + filename;
                        //是否保存合成的图片
                        SharedPreferences prefs = getSharedPreferences("DeepBackSaveInfo", MODE_PRIVATE);
                        Boolean bSave = prefs.getBoolean("SaveProduct", false);
                        // 图片显示后再保存
                        Picasso.with(ActivityPreview.this).load(imageProduct).into(imgView, new com.squareup.picasso.Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {
                                if (bSave) {
                                    AutoSaveProduct(imageProduct);
                                }
                            }
                        });
                    } else {
                        T.show(ActivityPreview.this, object.getString("error"), 1000);
                    }
                } catch (Exception e) {
                    T.show(ActivityPreview.this, "服务器出错", 1000);
                }
                // Reached on success, on error state and on exceptions alike, so the overlay
                // always clears and the gallery and upload button become usable again.
                startLoading(false);
                mGalleryLinearLayout.setEnabled(true);
                imgUpload.setImageResource(R.drawable.confirm);
                imgUpload.setEnabled(true);
            }
        }
    };
    //Get返回让UI处理的回调
    MyCallback.Myback GetListCallBack = new MyCallback.Myback() {

        // Receives the style list requested by getPhotoEffect; a null object is ignored, state "1"
        // builds the gallery, and anything else toasts the server's error text.
        @Override
        public void execute(JSONObject jsonObject) {
            if (jsonObject != null) {
                Log.e("MainActivity", jsonObject.toString());
                try {
                    if (jsonObject.get("state").toString().equals("1")) {
                        initData(jsonObject);
                    } else {
                        String error = jsonObject.get("error").toString();
                        T.show(ActivityPreview.this, error, 1000);
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", e.getLocalizedMessage());
                }
            }
        }
    };

    private void registeredEvents() {
        returnImg.setOnClickListener(this);
        imgUpload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The switch_btn case reloads the original file rotated 90 degrees; because it always
        // starts from the file, repeated presses do not add up the rotation.
        switch (v.getId()) {
            case R.id.preview_return: {
                finish();
                break;
            }
            case R.id.btnupload:{
                ShowShareWindow();
                break;
            }
            case R.id.switch_btn:{
                Picasso.with(this).load("file://" + mfileName).rotate(90).into(imgView);
                break;
            }
            default:
                break;
        }
    }

    private void findbyView() {
        mGalleryLinearLayout = (LinearLayout) findViewById(R.id.galleryLinearLayout);
        parentFaLayout = (LinearLayout) findViewById(R.id.preview_parent);
        parentLayout = (FrameLayout) findViewById(R.id.preview_layout);
        alphaLayout = (FrameLayout) findViewById(R.id.preview_alpha);
        // The overlay and spinner start hidden; their visibility is what gallery taps and the blur
        // thread later test to tell whether a request is pending.
        alphaLayout.setVisibility(View.GONE);
        imgLoading = (ImageView) findViewById(R.id.imgloading);
        imgLoading.setVisibility(View.GONE);
        // startLoading casts this background to AnimationDrawable, so it must be set before any
        // call to startLoading.
        imgLoading.setBackgroundResource(R.anim.anim_loading);
        imgUpload = (ImageView) findViewById(R.id.btnupload);
        returnImg  = (ImageView) findViewById(R.id.preview_return);
        imgView = (ImageView) findViewById(R.id.preview_image);
    }

    //使浮动层成为正方形
    private void initSurfaceView() {
        // Sets the image container's height equal to the display width so the preview area is
        // square; the cast requires the container to sit inside a LinearLayout.
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        // 取控件当前的布局参数
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) parentLayout.getLayoutParams();
        // 宽度设为屏幕的宽度
        lp.width = width;
        lp.height = width;
        // 设置控件的布局参数
        parentLayout.setLayoutParams(lp);
    }

    /**
     * Visible: stop then start so the animation restarts from its first frame rather than
     * continuing mid-cycle. Hidden: hides spinner and dimming layer together.
     */
    private void startLoading(Boolean isVisible) {
        AnimationDrawable animDrawable = (AnimationDrawable) imgLoading.getBackground();
        if (isVisible) {
            imgLoading.setVisibility(View.VISIBLE);
            alphaLayout.setVisibility(View.VISIBLE);
            if (animDrawable.isRunning()) animDrawable.stop();
            animDrawable.start();
        } else {
            imgLoading.setVisibility(View.GONE);
            alphaLayout.setVisibility(View.GONE);
            animDrawable.stop();
        }
    }

    /**
     * Blurs on a worker thread so decoding and blurring do not block the UI thread; only the view
     * update is posted back.
     */
    private void CreateBlurImage(final Bitmap bitmap){
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap newImg = Blur.blurBitmap(ActivityPreview.this,bitmap);
                if (newImg != null) {
                    //可以调用 runOnUiThread 或者 handler，但是最重要的是这段代码必须放在 UI线程中执行。
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shown only while the spinner is still visible, so a blur that
                            // finishes after the server result has arrived does not overwrite the
                            // stylized image.
                            if (imgLoading.getVisibility() == View.VISIBLE) imgView.setImageBitmap(newImg);
                        }
                    });
                }
            }
        });
        th.start();
    }

    /**
     * Item tags are the string positions set in initData. Tapping the already-selected item hides
     * its marker and disables the gallery without a new request; tapping another item marks it,
     * clears all others and starts processing.
     */
    private void SetSelectedbyIndex(int index) {
        for (int i = 0; i < mGalleryLinearLayout.getChildCount(); i++) {
            View itemView = mGalleryLinearLayout.getChildAt(i);
            int itemIndex = Integer.parseInt((String) itemView.getTag());
            ImageView selectView = (ImageView) itemView.findViewById(R.id.imageselected);
            if (itemIndex == index) {
                if (selectView.getVisibility() == View.VISIBLE){
                    //退出当前的效果
                    mGalleryLinearLayout.setEnabled(false);
                    selectView.setVisibility(View.GONE);
                }else {
                    selectView.setVisibility(View.VISIBLE);
                    StartPicture(index);
                }

            } else {
                selectView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the overlay and greys the upload button before anything slow starts, so further
     * gallery taps are refused while the request runs.
     */
    private void StartPicture(int index) {
        startLoading(true);
        imgUpload.setImageResource(R.drawable.confirmdisable);
        // 是否支持模糊效果
        Bitmap bm=BitmapFactory.decodeFile(mfileName);
        // Blurring is attempted only on API 19 and later; any exception while starting it is
        // swallowed so the upload below still goes out.
        boolean isKitKat = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
        if (isKitKat) {
            try {
                CreateBlurImage(bm);
            }catch (Exception ex){
            }
        }
        // Server style numbers start at 1: the third gallery item, tag "2", is sent as m=3.
        uploadImage(mfileName, index + 1);
    }

    private void uploadImage(String filename, int index) {
        // A new client per upload; the photo goes out as multipart field upload, and the base
        // address comes from the PaintServer preference with a built-in default.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30);
        RequestParams params = new RequestParams();
        File file = new File(filename);
        try {
            params.put("upload", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        String url = getSharedPreferences("DeepBackSaveInfo", MODE_PRIVATE).getString("PaintServer", "http://service.example:8000") + "/deepblack/?m=" + index;
        client.post(url, params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset and passed to handler rather than
                // handled here, so the JSON work and view updates happen on the UI thread.
                String message = new String(responseBody);
                Log.i("aini", "message=" + message);
                Message msg = new Message();
                msg.what = 0x20;
                msg.obj = message;
                handler.sendMessage(msg);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the overlay is hidden, but the upload button keeps its disabled image
                // and state.
                T.show(ActivityPreview.this, "当前使用人数太多，请稍后重试！", 2000);
                startLoading(false);
            }
        });
    }

    //Get 请求数据
    private void getPhotoEffect() {
        // The base address comes from the StyleServer preference; the parsed reply arrives in
        // GetListCallBack.
        String url = getSharedPreferences("DeepBackSaveInfo", MODE_PRIVATE).getString("StyleServer", "http://203.0.113.10:8080") + "/jiekou/index.php";
        IURL.getInstance().GetData(this, url, new MyCallback(this, GetListCallBack, false));
    }

    //初始化数据
    private void initData(JSONObject jsonObject) {
        try {
            // Each style entry needs styleName and styleurl; an exception stops the loop, keeping
            // the items already added and silently skipping the rest.
            JSONArray jsonArray = jsonObject.getJSONArray("style");
            for (int i = 0; i < jsonArray.length(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.gallery_item, null);
                //设置数据
                ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
                TextView textView = (TextView) itemView.findViewById(R.id.textView);
                JSONObject object = jsonArray.getJSONObject(i);
                textView.setText(object.getString("styleName"));
                String imgUrl = object.getString("styleurl");
                //Picasso 设置url到imageview
                if (imgUrl !=null) Picasso.with(this).load(imgUrl).into(imageView);
                //设置每个阶段的Tag
                itemView.setTag(i + "");
                //设置触屏事件
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are refused with a toast while the spinner is visible, so only one
                        // style request runs at a time.
                        if (imgLoading.getVisibility()==View.GONE) {
                            int itemIndex = Integer.parseInt((String) v.getTag());
                            SetSelectedbyIndex(itemIndex);
                        }else {
                            T.show(ActivityPreview.this,"当前画风没完成，不能切换",1000);
                        }
                    }
                });
                mGalleryLinearLayout.addView(itemView);

            }

        } catch (Exception e) {
        }
    }

    /**
     * Reached only from ShowShareWindow while popupWindow is null. Each share button builds a new
     * ShareAction for its platform from the current shareUrl and shareimage, all reporting to
     * umShareListener.
     */
    private void initShareWindow() {
        //加载窗口布局
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.share_windows, null);
        popupWindow_view.findViewById(R.id.wechat_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(ActivityPreview.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withTitle("照片秒变艺术画")
                        .withText("滤镜已out，现在都去玩画风了。用深黑App做的")
                        .setCallback(umShareListener)
                        .withTargetUrl(shareUrl)
                        .withMedia(shareimage)
                        .share();
            }
        });
        popupWindow_view.findViewById(R.id.wechat_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(ActivityPreview.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withTitle("照片秒变艺术画")
                        .withText("滤镜已out，现在都去玩画风了。我用深黑App做的")
                        .withTargetUrl(shareUrl)
                        .setCallback(umShareListener)
                        .withMedia(shareimage)
                        .share();
            }
        });
        popupWindow_view.findViewById(R.id.image_qq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new ShareAction(ActivityPreview.this).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withTitle("这是我刚才画的")
                        .withText("我帮你也画一个吧，点开看看")
                        .withTargetUrl(shareUrl)
                        .withMedia(shareimage)
                        .share();
            }
        });
        popupWindow_view.findViewById(R.id.sina_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareAction(ActivityPreview.this).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(umShareListener)
                        .withTitle("照片秒变艺术画")
                        .withText("滤镜已out，都去玩#画风#了。用#深黑#App做的，你也试试看")
                        .withTargetUrl(shareUrl)
                        .withMedia(shareimage)
                        .share();
            }
        });

        popupWindow_view.findViewById(R.id.image_qqzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareAction(ActivityPreview.this).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withTitle("照片秒变艺术画")
                        .withText("滤镜已out，现在都去玩画风了。我用深黑App做的")
                        .withTargetUrl(shareUrl)
                        .withMedia(shareimage)
                        .share();
            }
        });

        popupWindow_view.findViewById(R.id.image_tencent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareAction(ActivityPreview.this).setPlatform(SHARE_MEDIA.TENCENT)
                        .setCallback(umShareListener)
                        .withTitle("照片秒变艺术画")
                        .withText("滤镜已out，现在都去玩画风了。我用深黑App做的")
                        .withTargetUrl(shareUrl)
                        .withMedia(shareimage)
                        .share();
            }
        });

        popupWindow_view.findViewById(R.id.image_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        btnSaveButton = (Button) popupWindow_view.findViewById(R.id.saveimage);
        imgEffect = (ImageView) popupWindow_view.findViewById(R.id.imgeffect);

        // Switches the button to its highlighted image, plays the effect animation, and only when
        // the animation ends saves, toasts the outcome and dismisses the popup.
        popupWindow_view.findViewById(R.id.saveimage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSaveButton.setBackgroundResource(R.drawable.saveimagehot);
                imgEffect.setImageResource(R.drawable.short3);

                // Grows the effect image from zero to full size on both axes around its own centre
                // (pivots 0.5, 0.5) over 500 ms.
                ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(500);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (AutoSaveProduct(imageProduct)) {
                            T.show(ActivityPreview.this, "保存图片成功", 2000);
                        } else {
                            T.show(ActivityPreview.this, "保存图片失败", 2000);
                        }
                        popupWindow.dismiss();
                    }
                });
                imgEffect.setAnimation(animation);
                animation.startNow();
            }
        });

        //宽度
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupWindow_view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //获取焦点
        popupWindow.setFocusable(true);
        // An opaque white background fills the popup behind the share layout.
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        popupWindow.setBackgroundDrawable(dw);
        ShowShareWindow();
    }

    /**
     * Saves the bitmap imgView currently displays, which after a result is the stylized image
     * Picasso loaded. If the drawable is not a BitmapDrawable, or the write fails, the exception
     * is caught and false is returned.
     */
    private Boolean AutoSaveProduct(String url){
        try {
            // 获取 ImageView 上的图片
            BitmapDrawable bmpDrawable = (BitmapDrawable) imgView.getDrawable();
            Bitmap bmp = bmpDrawable.getBitmap();
            // 保存图片
            File file=new File(saveImageString);

            saveMyBitmap(bmp,file);
            // The media scanner broadcast makes the new JPEG appear in gallery apps without
            // waiting for a rescan.
            ActivityPreview.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + saveImageString)));
            return true;
        } catch (Exception e) {
            return  false;
        }
    }

    /**
     * Also called from initShareWindow, which it calls first when no popup exists yet.
     */
    public void ShowShareWindow() {
        if (popupWindow == null) {
            initShareWindow();
        }
        // 获取状态栏高度
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible display frame equals the status bar height, so the popup drops
        // from the top of the screen just below it.
        int statusBarHeight = rectangle.top;
        // 获取状态栏高度end
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // 以下拉方式显示popupwindow
        popupWindow.showAtLocation(parentFaLayout, Gravity.TOP, 0, statusBarHeight);
        popupWindow.update();
        // Resets the save button and effect image each time, so a previous save's highlighted
        // state does not carry over.
        btnSaveButton.setBackgroundResource(R.drawable.saveimage);
        imgEffect.setImageResource(R.drawable.short2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to the share SDK so it can deliver results to umShareListener after the user
        // returns from the target app.
        UMShareAPI.get( ActivityPreview.this ).onActivityResult( requestCode, resultCode, data);
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            // Compares the enum name so that a save to favourites gets its own message instead of
            // the generic share success toast.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(ActivityPreview.this, platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ActivityPreview.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ActivityPreview.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ActivityPreview.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 将url转化为本地图片
     *
     * @param urlImage
     *            图片url
     * @param localFile
     *            下载的路径
     * @return
     * @throws Exception
     */
    public Boolean getImageURI(String urlImage, String localFile)
            throws Exception {

        // Downloads with a 5 second connect timeout; only HTTP 200 writes the body to localFile,
        // in 1 KB chunks. Other status codes return false without creating the file, and I/O
        // errors propagate to the caller.
        URL url = new URL(urlImage);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        if (conn.getResponseCode() == 200) {

            try (InputStream is = conn.getInputStream();
                 FileOutputStream fos = new FileOutputStream(localFile)) {
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 保存方法
     */
    private void saveMyBitmap(Bitmap mBitmap,File f) throws IOException {
        // Compresses to JPEG at quality 100 in memory first, then writes the whole array; errors
        // are printed and rethrown, which makes AutoSaveProduct return false.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bitmapData = baos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(bitmapData);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
