/*
 * Screen where the user types a name and downloads that name's tobacco data. onCreate fills the
 * input with the name last saved in the private file "kehu.txt". A tap on search, or a launch
 * whose "type" extra is "auto", shows the loading dialog and starts
 * ActivitySelectCityDataDownloadTask. That task calls queryTobaccoData, stores the name through
 * writeToFile and reports back through messageHandler. The handler hides the dialog, shows a toast
 * and closes the screen after a short delay.
 */
package com.example.Tobaccoprinter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.tools.LoadDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ActivitySelectCity extends Activity {

	public ActivitySelectCity activity = this;
	public Button searchButton, cancelButton;//搜索按钮，取消按钮
	public EditText customerInput;
	public String customerName = "";
	private String[][] operInfo = new String[300][2];
	/**
	 * The download task rebuilds these before each query: operKeys gets "Oper", operValues gets
	 * the raw input text, and resultList is cleared.
	 */
	public ArrayList<String> operKeys = new ArrayList<String>();
	public ArrayList<String> operValues = new ArrayList<String>();
	public ArrayList<String> resultList = new ArrayList<String>();

	/** 处理查询结果：提示后延时关闭页面 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadDialog.hideLoading();
			Thread thread;
			// Codes 0 (success) and 1 (failure) both close the screen through DelayThread; any
			// other code only hides the loading dialog.
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "获取数据成功！", 2000).show();
				thread = new Thread(new DelayThread());
				thread.start();
				break;
			case 1:
				Toast.makeText(activity, "对不起，获取数据出错！请检查是否开启应用管理中的网络访问权限和文件读写权限", 2000).show();
				thread = new Thread(new DelayThread());
				thread.start();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_selectcity);

		searchButton = (Button) findViewById(R.id.btnUpdate);// 搜索按钮
		cancelButton = (Button) findViewById(R.id.bt_back);// 返回按钮
		customerInput = (EditText) findViewById(R.id.et_customer);// 用户名输入框

		// 读取上次保存的用户名
		try {
			FileInputStream fin = openFileInput("kehu.txt");
			// The whole file is read with a single read() call, using available() as its size; a
			// missing file on first launch throws here and leaves the input empty.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			customerInput.setText(res);
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		searchButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LoadDialog.showLoading(activity);// 加载等待框
						new ActivitySelectCityDataDownloadTask(ActivitySelectCity.this).start();
					}
				});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivitySelectCity.this.finish();// 关闭当前activity
			}
		});

		// 判断是否需要自动运行查询
		String type = getIntent().getStringExtra("type");
		// "auto" runs the same search as the button, using the name just restored from the file.
		if (type != null && type.equals("auto")) {
			LoadDialog.showLoading(activity);// 加载等待框
			new ActivitySelectCityDataDownloadTask(this).start();
		}

	}

	public class HttpConnSoap {
	}

	// 按用户名查询烟草数据
	public static String queryTobaccoData(ActivitySelectCity activity, String customerName) {
		String ActionName = "http://tempuri.org/GettobaccoData";// SOAP action
		String temp = null;
		// 创建SoapObject对象
		SoapObject soapObject = new SoapObject("http://tempuri.org/",
				"GettobaccoData");

		// 增加属性，然后依次传入参数的名字和值。
		soapObject.addProperty("Oper", customerName);

		// 创建SoapSerializationEnvelope对象,同时指定soap版本号
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		soapEnvelope.bodyOut = soapObject;
		// With dotNet set, ksoap2 encodes the request the way an ASP.NET .asmx service expects.
		soapEnvelope.dotNet = true;// 设置是否调用的是.Net开发的webservice
		soapEnvelope.setOutputSoapObject(soapObject);

		// 创建HttpTransportSE 对象
		HttpTransportSE seOrMe = new HttpTransportSE(
				"http://service.example/WebService.asmx");

		// 调用webservice
		try {
			// Call errors are logged here and passed on to the caller's catch, as is any
			// exception thrown while reading the reply below.
			seOrMe.call(ActionName, soapEnvelope);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// 获取返回的数据
		SoapObject object = (SoapObject) soapEnvelope.bodyIn;
		// A normal reply holds the whole result as one string in its first property; the download
		// task splits it on ';' and ','. A fault reply fails this cast, and that exception reaches
		// the caller's catch.
		temp = object.getProperty(0).toString();

		return temp;
	}

	/** 把数据写入文件中，并记录当前用户名 */
	public void writeToFile(String filename, String uid) {
		try {
			FileOutputStream fout = activity.openFileOutput(filename,
					Context.MODE_PRIVATE);
			// The name is encoded with the platform default charset, while onCreate decodes it as
			// UTF-8.
			byte[] bytes = uid.getBytes();
			fout.write(bytes);
			// defaultTitle is updated only after the open and the write succeed, because an
			// exception skips this line.
			MYActivity.defaultTitle = uid;
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 延时关闭此Activity
	public class DelayThread implements Runnable {
		@Override
		public void run() {
			try {
				// The activity finishes 500 ms after the handler shows its toast.
				Thread.sleep(500);
				ActivitySelectCity.this.finish();// 关闭当前activity
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
