/*
 * Shows the signed-in user's nickname and round head portrait from the application-wide UserBean,
 * and lets the user replace either. Tapping the portrait opens a photo dialog. A camera shot comes
 * back under CAMERA_WITH_DATA and is sent on to a crop, while a gallery pick or finished crop
 * comes back under PHOTO_PICKED_WITH_DATA, is decoded to a Bitmap and handed to uploadFile. Its
 * background thread posts the upload reply to myHandler, and a returned URL goes to the profile
 * update request, whose GB_requestDidSuccess stores the new user info. Dialogs opened or closed
 * through myHandler's what codes change on the main thread.
 */
package com.zaldevia.www.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.geekbean.android.generics.GB_Response;
import com.geekbean.android.listeners.GB_OnNetWorkListener;
import com.geekbean.android.utils.GB_FileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zaldevia.www.MyApplication;
import com.zaldevia.www.R;
import com.zaldevia.www.entity.UserBean;
import com.zaldevia.www.global.GB_NameObjectPair;
import com.zaldevia.www.global.Response;
import com.zaldevia.www.global.Url;
import com.zaldevia.www.global.User;
import com.zaldevia.www.utils.BitmapUtils;
import com.zaldevia.www.utils.DialogTools;
import com.zaldevia.www.utils.ExternalStorageCacheUtils;
import com.zaldevia.www.utils.FileTools;
import com.zaldevia.www.utils.HttpUtils;
import com.zaldevia.www.utils.PhotoDialogUtils;
import com.zaldevia.www.utils.PhotoUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户基本信息
 */
@ContentView(R.layout.activity_basic_info)
public class BasicInfoActivity extends FragmentActivity implements GB_OnNetWorkListener {
    /**
     * Request code for the nickname editor, and the result code it must return for
     * onActivityResult to treat the edit as saved and reload the nickname.
     */
    public static final int UPDATE_NICKNAME_REQUEST = 10;
    public static final int UPDATE_NICKNAME_RESULT = 11;

    // 选择照片
    private static final int PHOTO_PICKED_WITH_DATA = 1000;
    // 拍照
    private static final int CAMERA_WITH_DATA = 2000;
    File mCurrentPhotoFile;// 照相机拍照得到的图片
    /**
     * Target of crops and gallery picks, and the file that is read and uploaded; showUserInfo sets
     * it from UserBean in onCreate, before any photo action can run.
     */
    File headPortraitRelFile;

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.headPortrait)
    ImageView headPortrait;
    @ViewInject(R.id.nikeName)
    TextView nikeName;

    /**
     * Kept so that the no-image and upload-start messages can close the dialog if it is still
     * open.
     */
    PhotoDialogUtils photoDialogUtils;
    /**
     * Output size passed to both the crop and the gallery-pick intents, so both paths ask for the
     * same 200 by 200 result.
     */
    int outX = 200;
    int outY = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 让所有的控件反射
        ViewUtils.inject(this);

        // Runs after inject, which fills the @ViewInject fields; before it, title would still be
        // null.
        title.setText(getString(R.string.basic_info));

        showUserInfo();
    }

    /**
     * Copies the cached UserBean into the views and picks up its head portrait file, which later
     * photo steps write to; called at creation and again after a nickname edit.
     */
    private void showUserInfo() {
        UserBean userInfo = ((MyApplication) getApplication()).getUserInfo();
        nikeName.setText(userInfo.getNickname());
        headPortraitRelFile = userInfo.getHeadPortraitFile();
        headPortrait.setImageBitmap(userInfo.getHeadPortrait());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other result from the nickname screen falls through to the
        // switch, which has no case for request code 10 and ignores it.
        if (requestCode == UPDATE_NICKNAME_REQUEST && resultCode == UPDATE_NICKNAME_RESULT) {
            dialogTools.showTextPromptDialog(BasicInfoActivity.this, "更新昵称成功", 2000);
            showUserInfo();

        } else {
            switch (requestCode) {
                case CAMERA_WITH_DATA:
                    // A cancelled camera leaves no photo to crop.
                    if (resultCode != Activity.RESULT_OK) {
                        break;
                    }
                    // Prefers the camera file held by PhotoUtils, which clickTakePhoto set; the
                    // field keeps its own value only when PhotoUtils returns null.
                    if (PhotoUtils.getmCurrentPhotoFile() != null) {
                        mCurrentPhotoFile = PhotoUtils.getmCurrentPhotoFile();
                    }
                    // The crop reads the camera shot and writes to headPortraitRelFile; its result
                    // re-enters here as PHOTO_PICKED_WITH_DATA, so camera and gallery share one
                    // upload path.
                    Intent intent = PhotoUtils.doCropPhoto(mCurrentPhotoFile, headPortraitRelFile, outX,
                            outY);
                    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                    break;
                case PHOTO_PICKED_WITH_DATA:
                    // Any result other than cancel is accepted here, unlike the camera case, which
                    // needs RESULT_OK.
                    if (resultCode != Activity.RESULT_CANCELED) {
                        Bitmap backPhoto = null;
                        if (headPortraitRelFile != null && headPortraitRelFile.exists()) {// 如果存在，则上传文件
                            backPhoto = BitmapFactory.decodeFile(headPortraitRelFile
                                    .getAbsolutePath());
                        } else {
                            if (data != null) {
                                backPhoto = (Bitmap) data.getParcelableExtra("data");
                            }
                            // The upload reads the file, so an extra's photo goes there first.
                            if (backPhoto != null) {
                                GB_FileUtils.writeBitmapToPath(backPhoto, headPortraitRelFile.getAbsolutePath());
                            }
                        }
                        // Reached when neither the file nor the returned data gave a Bitmap; the
                        // 546 message closes the photo dialog and asks for a gallery photo instead
                        // of uploading.
                        if (backPhoto == null) {
                            // 如果图片为空提示无图
                            myHandler.sendEmptyMessage(546);
                            break;
                        }
                        uploadFile(headPortraitRelFile, backPhoto);
                    }
                    break;
            }
        }

    }

    /**
     * 上传文件
     *
     * @param path
     * @param backPhoto
     */
    private void uploadFile(final File path, Bitmap backPhoto) {
        // Both go through the queue: 273 closes the photo dialog and 819 then opens the loading
        // dialog, in that order, on the main thread once onActivityResult returns.
        myHandler.sendEmptyMessage(273);
        myHandler.sendEmptyMessage(819);
        final String commUpload = Url.getCommUpload();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 上传文件返回值
                String uploadReply = FileTools.uploadHeadFile(commUpload, path.getAbsolutePath(),
                        UUID.randomUUID().toString());
                try {
                    // A reply whose code is 0 must carry result.url; a missing key throws
                    // JSONException and is reported as a failure just like a nonzero code.
                    JSONObject jsonObject = new JSONObject(uploadReply);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        String url = resultObj.getString("url");
                        Message message = Message.obtain();
                        // The URL travels as msg.obj so the profile update starts from the main
                        // thread.
                        message.what = 1092;
                        message.obj = url;
                        myHandler.sendMessage(message);
                    } else {
                        // 上传图像失败
                        myHandler.sendEmptyMessage(1365);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 上传图像失败
                    myHandler.sendEmptyMessage(1365);
                }
            }
        }).start();

        // Runs right after the thread starts, without waiting for the upload: the round portrait
        // goes into the cached UserBean and the view at once, and stays there whether or not the
        // upload succeeds.
        Bitmap roundBitmap = BitmapUtils.toRoundBitmap(backPhoto);
        UserBean userInfo = ((MyApplication) getApplication()).getUserInfo();
        userInfo.setHeadPortrait(roundBitmap);
        headPortrait.setImageBitmap(roundBitmap);
    }

    // 联网更新头像地址
    private void updateUserInfo(String url) {
        // Starts from the shared parameter list from Url.getArr, adds the token and the new avatar
        // URL, and posts with request code 1; the reply arrives in GB_requestDidSuccess or
        // GB_requestDidFailed.
        List<GB_NameObjectPair> arr = Url.getArr();
        arr.add(new GB_NameObjectPair("tokenId", User.getTokenId()));
        arr.add(new GB_NameObjectPair("avatar", url));
        HttpUtils.startPostAsyncRequest(Url.getUpdate(), arr, 1, this);
    }

    DialogTools dialogTools = new DialogTools();
    /**
     * Main-thread dispatcher for the upload flow; the worker thread and the network callbacks only
     * send what codes here, and these cases make the dialog changes.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 546:// 无图
                    if (photoDialogUtils != null && photoDialogUtils.isShowing()) {
                        photoDialogUtils.dismiss();
                    }
                    dialogTools.showTextPromptDialog(BasicInfoActivity.this, "请选择图库中的照片", 1500);
                    break;
                case 819:// 开始上传
                    // A new loading dialog is created unless one is still showing.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = dialogTools.showLoad(BasicInfoActivity.this, "正在上传图像中...", true);
                    }
                    break;
                case 1092:// 上传成功
                    // Upload success leaves the loading dialog open; it closes only on 1638 or
                    // 1365 after the profile update replies.
                    String url = msg.obj.toString();
                    // 联网更新个人信息
                    updateUserInfo(url);

                    break;
                case 1365:// 上传失败
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialogTools.showTextWithButtonPromptDialog(BasicInfoActivity.this, "上传图像失败");
                    break;

                case 1638:// 更新头像成功
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialogTools.showTextPromptDialog(BasicInfoActivity.this, "上传图像成功", 1500);
                    break;

                case 273:// 关闭选择照片的对话框
                    if (photoDialogUtils != null && photoDialogUtils.isShowing()) {
                        photoDialogUtils.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 上传图像时的加载框
     */
    Dialog dialog;

    @OnClick(R.id.title_back)
    public void clickBack(View v) {
        finish();
    }

    @OnClick(R.id.activity_basic_info_headPortrait)
    public void clickHeadPortrait(View v) {
        // A new dialog is built on every tap, replacing the reference that the 273 and 546
        // messages close.
        photoDialogUtils = new PhotoDialogUtils(this,
                new PhotoDialogUtils.IPhotoMethod() {
                    @Override
                    public void clickTakePhoto() {
                        // The camera writes into a headportrait folder under the app's external
                        // files dir with a name from PhotoUtils; the file is also stored in
                        // PhotoUtils for onActivityResult to read.
                        mCurrentPhotoFile = new File(
                                ExternalStorageCacheUtils
                                        .getExternalFilesDir(BasicInfoActivity.this)
                                        + File.separator + "headportrait",
                                PhotoUtils.getPhotoFileName());
                        PhotoUtils.setmCurrentPhotoFile(mCurrentPhotoFile);
                        Intent intent = PhotoUtils
                                .doTakePhoto(mCurrentPhotoFile);
                        startActivityForResult(intent, CAMERA_WITH_DATA);
                    }

                    @Override
                    public void clickPhotoGraph() {
                        // The gallery intent carries the crop target and size, so its result comes
                        // back under PHOTO_PICKED_WITH_DATA like a finished camera crop.
                        Intent intent = PhotoUtils.doPickPhotoFromGallery(
                                headPortraitRelFile, outX, outY);
                        startActivityForResult(
                                Intent.createChooser(intent, "选择一张照片"),
                                PHOTO_PICKED_WITH_DATA);
                    }
                });
        photoDialogUtils.show();
    }

    /**
     * 点击昵称
     *
     * @param v
     */
    @OnClick(R.id.activity_basic_info_nikeName)
    public void clickNikename(View v) {
        Intent intent = new Intent(this, UpdateNikenameActivity.class);
        startActivityForResult(intent, UPDATE_NICKNAME_REQUEST);

    }

    @Override
    public void GB_requestDidFailed(int requestCode) {
        // A network failure of the profile update shows the same failure prompt as a failed
        // upload.
        myHandler.sendEmptyMessage(1365);
    }

    @Override
    public void GB_requestDidSuccess(GB_Response response, int requestCode) {
        try {
            JSONObject jsonObject = null;
            String data = response.getResultStr();
            // A reply that fails Response.checkStr counts as a failure without being parsed.
            if (Response.checkStr(data)) {
                Message message = Message.obtain();
                jsonObject = new JSONObject(data);
                int code = jsonObject.getInt("code");
                if (code == 0) {// 更新成功
                    // 修改存储信息
                    User.login(Response.getData(data));
                    MyApplication application = ((MyApplication) getApplication());
                    application.setUserInfo(User.getInfo(), false);

                    message.what = 1638;
                    message.obj = "上传图像成功";
                } else {// 更新失败
                    message.what = 1365;
                    message.obj = "上传图像失败";
                }
                myHandler.sendMessage(message);
            } else {
                // 上传失败
                myHandler.sendEmptyMessage(1365);
            }
        } catch (Exception e) {
            e.printStackTrace();
            myHandler.sendEmptyMessage(1365);
        }
    }

}
