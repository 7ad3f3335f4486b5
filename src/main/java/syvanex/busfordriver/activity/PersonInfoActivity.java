/*
 * Shows the signed-in driver's profile, read field by field through mUtil.queryData, and lets the
 * driver replace the avatar. Tapping the avatar opens a bottom sheet that either picks a gallery
 * image or takes a photo into photoFile. Either image goes to the system crop screen, and the
 * returned 114x114 bitmap is written to tempFile, shown, and uploaded by executeReq through
 * AccountsFactory. The reply arrives in backResult, which stores the new image path and sets
 * resultCode to 1. Leaving by back or the toolbar arrow finishes with resultCode, while returning
 * from the password screen finishes with 4.
 */
package syvanex.busfordriver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.app.BottomSheetDialog;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;
import com.rey.material.widget.Button;
import com.squareup.picasso.Picasso;

import syvanex.busfordriver.R;
import syvanex.busfordriver.factory.AccountsFactory;
import syvanex.busfordriver.util.AssistantUtil;
import syvanex.busfordriver.util.CircleImageView;
import syvanex.busfordriver.util.Validator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:个人信息
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener, AccountsFactory.PersonCenterListener {

    /**
     * The camera writes the full photo to IMAGE_FILE_NAME, and the cropped bitmap that gets
     * uploaded is saved as IMAGE_AVATAR; both live in mDir.
     */
    private final static String IMAGE_FILE_NAME = "pic.png";
    private final static String IMAGE_AVATAR = "headerImage.png";
    /**
     * These request codes select the branch in onActivityResult; the password screen uses a
     * literal 4, so any new code must avoid 0 to 4.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final int SELECT_PIC_KITKAT = 3;

    private static final String TAG = PersonInfoActivity.class
            .getSimpleName();

    private BottomSheetDialog mBottomSheetDialog;
    private TextView mTitle, nickName, sex, card, mobile, occupationalRqu, occupationalRquTime, driversLiceToTime, company, registerTime;
    private LinearLayout modifyLayout;
    private TextView modifyPw;
    private CircleImageView avatar;

    private Dialog progressDialog = null;
    private AccountsFactory mFactory;
    private File mDir, photoFile, tempFile;
    private View view;
    /**
     * Starts at -1, the same value as Activity.RESULT_OK, and becomes 1 only after a successful
     * upload; onActivityResult's parameter of the same name hides this field there.
     */
    private int resultCode = -1;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.person_info, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);//不默认显示标题
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("个人信息");

        ((ImageView) view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
        avatar = (CircleImageView) findView(R.id.perAvatar, view);
        nickName = (TextView) findView(R.id.nickName, view);
        sex = (TextView) findView(R.id.pe_Sex, view);
        card = (TextView) findView(R.id.peCard, view);
        mobile = (TextView) findView(R.id.pe_phoneNum, view);
        company = (TextView) findView(R.id.ownedCompany, view);
        modifyLayout = (LinearLayout) findView(R.id.modifyLayout, view);
        occupationalRqu = (TextView) findView(R.id.occupationalRqu, view);
        occupationalRquTime = (TextView) findView(R.id.occupationalRquTime, view);
        driversLiceToTime = (TextView) findView(R.id.driversLiceToTime, view);
        registerTime = (TextView) findView(R.id.registerTime, view);
        // The stored avatar path is appended to a fixed server base, and the placeholder icon
        // shows while Picasso loads it.
        String headerImg = "http://busservice.example:805/bus" + mUtil.queryData(this, "photourl_headicon");
        Picasso.with(this)
                .load(headerImg)
                .placeholder(R.mipmap.ic_person)
                .into(avatar);

        modifyPw = (TextView) findView(R.id.modifyPw, view);
        modifyPw.setOnClickListener(this);
        avatar.setOnClickListener(this);
        modifyLayout.setOnClickListener(this);
        return view;
    }

    /**
     * Reads the text views that initView assigns, so it relies on initView having run first.
     */
    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        poolManager.start();
        // mDir must exist before photoFile is built, because the camera and getImageToView both
        // write into it.
        mDir = mUtil.createFileDir(this, "headPortrait");
        photoFile = new File(mDir.getPath(), IMAGE_FILE_NAME);
        mFactory = new AccountsFactory(mTaskData, poolManager);
        // Registering this activity as listener is what routes the upload reply to backResult.
        mFactory.setmCenterListener(this);
        nickName.setText(mUtil.queryData(this, "name"));
        sex.setText(mUtil.queryData(this, "sex"));
        card.setText(mUtil.queryData(this, "cardid"));
        mobile.setText(mUtil.queryData(this, "mobile"));
        company.setText(mUtil.queryData(this, "belong2groupname"));
        occupationalRqu.setText(mUtil.queryData(this, "congyeid"));
        occupationalRquTime.setText(mUtil.queryData(this, "congyedeadtime"));
        driversLiceToTime.setText(mUtil.queryData(this, "driverlicensedeadtime"));
        registerTime.setText(mUtil.queryData(this, "jointime"));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void executeReq() {
        // progressDialog is assigned only here and dismissed in backResult, so backResult assumes
        // an upload was started first.
        loadingProgressDialog("上传图片...");
        AccountsFactory.UploadingPictures mUploading = mFactory.uploading();
        /**用户信息*/
        Map<String, String> params = new HashMap<String, String>();
        // The uid sent is the stored mobile number, not the stored Id.
        params.put("uid", mUtil.queryData(this, "mobile"));
        params.put("token", mUtil.queryData(this, "token"));
        /**需要上传的图片*/
        Map<String, File> files = new HashMap<String, File>();
        // tempFile is the cropped image that getImageToView wrote just before calling this method.
        files.put("file", tempFile);
        /**配置属性*/
        mFactory.setMethod("Personal/Driver/put_driver_head/");
        mFactory.setFiles(files);
        mFactory.setUpLoadingParams(params);
        mFactory.setCookieValue("");
        mUploading.init();
    }

    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        progressDialog.dismiss();

        Log.i(TAG, "res->" + res);
        // An empty reply, or one that Validator.isInteger accepts, shows the generic failure alert
        // and skips JSON parsing.
        if ("".equals(res) || Validator.isInteger(res)) {
            mUtil.genericAlertDialg(this, getString(R.string.reqFail), 1);
            return;
        }
        // Only target 2, the avatar upload, is handled; other targets just close the dialog.
        if (2 == target) {
            JSONObject json = new JSONObject(res);
            boolean success = json.getBoolean("success");
            if (true == success) {
                showToast(getString(R.string.avatar_changed_successfully));
                String data = json.getString("data");
                String id = mUtil.queryData(this, "Id");
                // The returned data string replaces the stored avatar path for this user's Id, so
                // the next initView loads the new image.
                mUtil.update(this, id, "photourl_headicon", data);
                resultCode = 1;
            } else {
                json.getInt("errorCode");
                // On failure the server's errorMsg is shown as a toast and resultCode is left
                // unchanged.
                String errorMsg = json.get("errorMsg").toString();
                showToast(errorMsg);
            }
        }
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                backRefreshResult(resultCode);
                break;
            case R.id.modifyPw:
            case R.id.modifyLayout:
                // intent and bundle are inherited fields; the bundle is reused, so any extras put
                // in it earlier travel along. Request code 4 brings the return into
                // onActivityResult case 4.
                intent = new Intent(this, FindPwActivity.class);
                bundle.putString("title", "修改密码");
                bundle.putInt("target", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
                break;
            case R.id.perAvatar:
                showBottomSheet();
                break;
        }
    }

    private void showBottomSheet() {
        // A new sheet is built on each avatar tap.
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);

        View v = LayoutInflater.from(this).inflate(R.layout.view_bottomsheet, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));

        Button bt_match = (Button) v.findViewById(R.id.sheet_bt_match);
        bt_match.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // KitKat and later return under SELECT_PIC_KITKAT, older systems under
                // IMAGE_REQUEST_CODE; both branches start the crop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    startActivityForResult(intent, SELECT_PIC_KITKAT);
                else
                    startActivityForResult(intent, IMAGE_REQUEST_CODE);
                mBottomSheetDialog.dismiss();
            }
        });

        Button bt_wrap = (Button) v.findViewById(R.id.sheet_bt_wrap);
        bt_wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image to photoFile instead of
                // returning it in data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.contentView(v).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "requestCode－》" + requestCode);
        Log.i(TAG, "resultCode－》" + resultCode);
        // Every branch ends by passing the result on to super.
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case SELECT_PIC_KITKAT:
                // Crop errors here are swallowed, and getImageToView then also reads the pick
                // result directly, uploading only if the picker itself returned a bitmap in its
                // data extra.
                if (data != null)
                    try {
                        startPhotoZoom(data.getData());
                    } catch (Exception e) {}
                if (data != null) {
                    getImageToView(data);
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case CAMERA_REQUEST_CODE:
                // It reads photoFile rather than data, so only a taken picture (RESULT_OK) is cropped.
                // The 500 ms sleep blocks the UI thread before the crop starts.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "photoFile->" + Uri.fromFile(photoFile));
                if (resultCode == RESULT_OK)
                    startPhotoZoom(Uri.fromFile(photoFile));
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case RESULT_REQUEST_CODE:
                // Because the crop asked for return-data, the cropped bitmap arrives in the
                // result's extras and getImageToView saves and uploads it.
                if (data != null) {
                    getImageToView(data);
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 4:
                // Any return from the password screen, whatever its result, finishes this activity
                // with result 4.
                backRefreshResult(4);
                super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 剪切图片
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the crop screen for a square 1:1 crop scaled to 114x114, returned inline with face
        // detection off, and delivered back under RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 114);
        intent.putExtra("outputY", 114);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        /**return-data为true时，直接返回bitmap数据*/
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 裁剪图片成功
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        // With no extras or no bitmap under the data key, nothing is saved and no upload starts.
        if (extras != null && extras.getParcelable("data") != null) {
            Bitmap photo = extras.getParcelable("data");
            // The same file is overwritten on each new crop.
            tempFile = new File(mDir.getPath(), IMAGE_AVATAR);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
                // The bitmap is encoded as JPEG at quality 100 into the stream.
                photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                // The new image is shown and uploaded only after the file is written; if writing
                // throws, neither happens and the stack trace is only printed.
                avatar.setImageBitmap(photo);
                executeReq();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadingProgressDialog(String msg) {
        progressDialog = mUtil.ShowMyDialog(this, msg);
        progressDialog.show();
    }

    private void backRefreshResult(int result) {
        // Sends the code back with an empty Intent and closes the screen.
        setResult(result, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        backRefreshResult(resultCode);
    }
}
