package com.normefen.LeYinPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class More extends Activity{
    public Button settingButton;
    public Button supportButton;
    public TextView copyrightText;
    public Button helpButton;
    public TextView versionText;
    public ImageView qrImageView;

    /**
     * 按钮事件
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        // Dispatches on view id; ids without a case do nothing. Only the back button finishes this
        // screen, and the other buttons start activities on top of it.
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.menu_more_setting://打印机设置
                    intent = new Intent();
                    intent.setClass(More.this, settingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.menu_more_support://技术支持
                    // The dialog's OK button has a null listener, so tapping it only dismisses the
                    // dialog.
                    new AlertDialog.Builder(More.this).setTitle("技术支持").setMessage(getString(R.string.title_version)+" "+classpublic.getVersionName(More.this)+"\n全国免费技术支持电话：400-0123-456\nQQ:123456789")
                            .setPositiveButton("确定", null).show();
                    break;
                case R.id.menu_more_help://帮助与反馈
                    intent = new Intent();
                    intent.setClass(More.this, questionActivity.class);
                    startActivity(intent);
                    break;
                case R.id.menu_more_about://应用说明书
                    intent = new Intent();
                    intent.setClass(More.this, HelpActivity.class);
                    startActivity(intent);
                    break;
                case R.id.menu_more_back://返回
                    finish();
                    break;
            }
        }
    };

    /**
     * 初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.activity_more);
        // Help and back are wired without keeping a field; the other three buttons are stored in
        // fields and wired below.
        findViewById(R.id.menu_more_help).setOnClickListener(clickListener);
        findViewById(R.id.menu_more_back).setOnClickListener(clickListener);
        settingButton = (Button)findViewById(R.id.menu_more_setting);
        supportButton = (Button)findViewById(R.id.menu_more_support);
        copyrightText = (TextView)findViewById(R.id.app_copyright);
        helpButton = (Button)findViewById(R.id.menu_more_about);
        qrImageView = (ImageView)findViewById(R.id.moreQR);
        byte []pic;
        // The byte array from ConvertHelper.hexToBytes is decoded by ImageHelper, and the result
        // is shown as is in moreQR.
        pic = ConvertHelper.hexToBytes("82");//生成二维码
        Bitmap mBitmap = ImageHelper.decodeBytes(pic, null);
        qrImageView.setImageBitmap(mBitmap);
        //设置
        settingButton.setOnClickListener(clickListener);
        //技术支持
        supportButton.setOnClickListener(clickListener);
        //帮助
        helpButton.setOnClickListener(clickListener);
        //版权信息
        copyrightText.setText("示例集团"+" "+"版权所有,任何抄袭仿冒都会被追究相关责任！");


        versionText = (TextView)findViewById(R.id.app_version);
        // The version comes from the package manager for this app's own package. If the lookup
        // throws, only the label is shown, with no number.
        try {
            //获取包管理器
            PackageManager pm = getPackageManager();
            //获取包信息
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            //把版本信息设置到TextView
            versionText.setText(getString(R.string.title_version)+" "+versionName);
        } catch (Exception e) {
            //版本号获取失败
            versionText.setText(getString(R.string.title_version));
        }
    }
}
