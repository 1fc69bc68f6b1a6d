/*
 * Lets the user take a photo or pick one from the gallery, and returns a local file path to the
 * caller. Both routes end in returnPicture with a file under the app's external pictures
 * directory. The camera writes straight into a file handed out through FileProvider, while a
 * gallery pick is copied into a new file. The camera file's path survives recreation through the
 * saved instance state. Cancelling the camera or gallery keeps this screen open for another try.
 */
package calnoren.niustore.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.Constants;

/**
 * 选择店铺照片：拍照或从相册选择。
 * 选好后以结果码 2000 返回，图片文件的路径放在 "picturePaths" 中。
 */
public class SelectPictureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 与 RegistStepThreeFragment.onActivityResult 约定的结果码
     */
    private static final int RESULT_PICTURE = 2000;

    /**
     * 拍照时相机写入的文件
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);

        findViewById(R.id.btnTakePhoto).setOnClickListener(this);
        findViewById(R.id.btnPickPhoto).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        // 拍照期间界面可能被回收，恢复相机写入的文件
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTakePhoto:
                // Without camera permission, the answer arrives in onRequestPermissionsResult,
                // which goes on to takePhoto.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_CAMERA);
                }
                break;
            case R.id.btnPickPhoto:
                pickPhoto();
                break;
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.REQUEST_CAMERA) {
            // Only the first result is checked, as CAMERA is the only permission requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showToast(R.string.text_select_no_camera);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 拍照，照片写入应用的图片目录（经 FileProvider 交给相机，file:// 地址不能交给其他应用）
     */
    private void takePhoto() {
        // A new file on every attempt; photoFile names it until the camera returns.
        photoFile = newPictureFile();
        Intent i = new Intent(Constants.IMAGE_CAPTURE);
        // The authority is the package name plus ".fileprovider", which must match a FileProvider
        // declared for the app or getUriForFile throws.
        i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
        // The write grant lets the camera app write into the content URI.
        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(i, Constants.PHOTO_REQUEST_TAKEPHOTO);
    }

    /**
     * 从相册选择
     */
    private void pickPhoto() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, Constants.PHOTO_REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取消拍照或选择时留在本界面，可以重新选择
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Constants.PHOTO_REQUEST_TAKEPHOTO) {
            // A missing or zero-length file means the camera returned OK without writing, and that
            // counts as a failure.
            if (photoFile != null && photoFile.length() > 0) {
                returnPicture(photoFile.getAbsolutePath());
            } else {
                showToast(R.string.text_select_failed);
            }
        } else if (requestCode == Constants.PHOTO_REQUEST_GALLERY) {
            // The gallery answers with a content URI in data; a missing one counts as failure.
            String path = data == null || data.getData() == null ? null : copyPicture(data.getData());
            if (path != null) {
                returnPicture(path);
            } else {
                showToast(R.string.text_select_failed);
            }
        }
    }

    /**
     * 把相册中的图片复制成本地文件，返回文件路径；失败返回 null
     */
    private String copyPicture(Uri uri) {
        File file = newPictureFile();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            // Close errors are only logged; the result is still judged by the file length below.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty source gives null, the same as a failure.
        return file.length() > 0 ? file.getAbsolutePath() : null;
    }

    private File newPictureFile() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, "shop_" + System.currentTimeMillis() + ".jpg");
    }

    private void returnPicture(String path) {
        Intent i = new Intent();
        i.putExtra("picturePaths", path);
        // The caller sees resultCode 2000, not RESULT_OK, and reads the single path under
        // "picturePaths".
        setResult(RESULT_PICTURE, i);
        finish();
    }
}
