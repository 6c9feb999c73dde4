/*
 * Form for completing the member profile. The fields start from intent extras, and up to three
 * pictures (avatar, ID card front and back) are chosen through the system content picker and
 * copied into the cache directory. onSubmit sends the text fields and the picture files in one
 * account-controller call. A picture slot is filled only after a successful copy, so a picture
 * that was never picked is passed as null.
 */
package cn.net.evvotor.scu.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.net.evvotor.scu.R;
import cn.net.evvotor.scu.contract.post.ReqMemberProfile;
import cn.net.evvotor.scu.ui.BaseActivity;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 完善个人信息
 */
public class ImproveSelfInfoActivity extends BaseActivity {

    EditText edtName, edtBirthday, edtIdCard, edtAddress;
    RadioGroup rgGender;
    /**
     * Index 0 is the avatar, 1 the ID card front and 2 the ID card back; each index is the request
     * code minus one.
     */
    File[] pictures = new File[3];
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve_self_info);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        edtName = (EditText) findViewById(R.id.edtName);
        edtBirthday = (EditText) findViewById(R.id.edtBirthday);
        edtIdCard = (EditText) findViewById(R.id.edtIdCard);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        rgGender = (RadioGroup) findViewById(R.id.rgGender);

        edtName.setText(getIntent().getStringExtra("realName"));
        edtBirthday.setText(getIntent().getStringExtra("birthday"));
        edtIdCard.setText(getIntent().getStringExtra("idCard"));
        edtAddress.setText(getIntent().getStringExtra("address"));
        // The default of -1 leaves no radio button checked; 1 checks male and 0 checks female.
        int gender = getIntent().getIntExtra("gender", -1);
        if (gender == 1) {
            rgGender.check(R.id.rbMale);
        } else if (gender == 0) {
            rgGender.check(R.id.rbFemale);
        }
    }

    public void onBack(View view) {
        onBackPressed();
    }

    public void onPickPicture(View view) {
        // Request code 1 is for the avatar view, 2 for the front view and 3 for any other view;
        // onActivityResult maps the code back to a file name and a slot.
        int requestCode = view.getId() == R.id.imgAvatar ? 1 : view.getId() == R.id.imgIdCardFront ? 2 : 3;
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results and codes outside 1 to 3 are ignored, which also keeps
        // requestCode - 1 within the three-slot arrays.
        if (resultCode != RESULT_OK || data == null || data.getData() == null || requestCode < 1 || requestCode > 3) {
            return;
        }
        // Each picture has a fixed name, such as picture2.png for the ID card front, so picking
        // again overwrites the previous copy.
        File file = new File(getCacheDir(), "picture" + requestCode + ".png");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read signals the end of the stream; try-with-resources
            // closes both streams.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        pictures[requestCode - 1] = file;
        int[] ids = {R.id.imgAvatar, R.id.imgIdCardFront, R.id.imgIdCardBack};
        ((ImageView) findViewById(ids[requestCode - 1])).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }

    public void onSubmit(final View view) {
        ReqMemberProfile req = new ReqMemberProfile();
        req.realName = edtName.getText().toString();
        req.address = edtAddress.getText().toString();
        req.idCard = edtIdCard.getText().toString();
        req.birthday = edtBirthday.getText().toString();
        int checkedId = rgGender.getCheckedRadioButtonId();
        // Gender is sent as "1", as "0", or as an empty string when neither button is checked.
        req.gender = checkedId == R.id.rbMale ? "1" : checkedId == R.id.rbFemale ? "0" : "";

        // The button is disabled while the request runs to prevent a second submission, and it is
        // re-enabled only on error.
        view.setEnabled(false);
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在提交...");
        pd.show();
        ctrAccount.UserInfoImprove(req, pictures[0], pictures[1], pictures[2], new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String value) {
                pd.cancel();
                Toast.makeText(ImproveSelfInfoActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(Throwable e) {
                pd.cancel();
                view.setEnabled(true);
                Toast.makeText(ImproveSelfInfoActivity.this, ctrAccount.getErrorMessage(e), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
