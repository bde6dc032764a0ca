/*
 * Checks whether two font files exist under the app's root fonts folder and downloads the first
 * missing one over HTTP. A progress dialog is shown while a background thread writes the file and
 * posts messages to a handler, which updates the dialog. Message 102, sent after a complete
 * download, runs the check again, so missing fonts are fetched one at a time in a fixed order. The
 * fields fontIndex, fontName, progress, cancelled and the dialog views are shared by the check,
 * the thread and the handler. A second thread class downloads an application package into the
 * external download folder instead.
 */
package com.normefen.LeYinPrint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class UpdateManager
{
    public Context context;
    
    public ProgressBar progressBar;
    
    public Dialog progressDialog;
    
    public TextView progressText;
    
    /**
     * Read by the font download loop after each chunk is written; once true the loop ends without
     * setting completed, so the partial file is deleted.
     */
    public boolean cancelled = false;
    
    /**
     * 0 selects the boldface file and 1 the simsun file; it is set by ensureFontsDownloaded before
     * the thread starts, and the thread reads it to pick the URL and the target path.
     */
    public int fontIndex = 0;
    
    public String fontDir;
    
    /**
     * Whole percentage computed on the download thread and read by the handler when it refreshes
     * the bar and label.
     */
    public int progress;
    
    public String fontName = "";
    
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the manager; the download thread only sends message codes and leaves view updates to it.
     */
    public Handler progressHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Shows the bare percentage, while code 101 prefixes it with fontName, for example
                // "boldface:42%".
                case 1:
                    // 正在下载
                    progressBar.setProgress(progress);
                    progressText.setText( progress + "%");
                    break;
                case 2:
                    // this message is not supported and fails
                    throw new NullPointerException();
                case 101:
                    progressBar.setProgress(progress);
                    progressText.setText( fontName +":"+progress + "%");
                    break;
                // Example with both fonts missing: boldface finishes, 102 arrives, the check now
                // finds boldface.ttf present and simsun.ttf absent, sets fontIndex to 1 and opens
                // a new dialog.
                case 102:
                    //1个字库下载完成
                    ensureFontsDownloaded();
                    break;
                    
            }
        }
    };
    
    public UpdateManager(Context context)
    {
        this.context = context;
    }
    
    /**
     * The null check covers fos when its constructor threw; the IOException is ignored because the
     * streams may already have been closed explicitly before this runs in a finally block.
     */
    private static void closeQuietly(Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
            }
        }
    }
    
    
    //check if there are fonts to be downloaded
    public void ensureFontsDownloaded()
    {
        //boldface
        File boldFaceFont = new File(classpublic.getAppRootPath(this.context) + "/fonts/boldface.ttf");
        // Boldface is checked first, so it is always downloaded before simsun.
        if (!boldFaceFont.exists())
        {
            fontIndex = 0; fontName = "黑体";
            // Returning here keeps only one download and dialog active; the simsun check resumes
            // through message 102.
            showDownloadDialog();
            // the next font is checked again once this download completes
            return;
        }
        //simsun
        File sunFont = new File(classpublic.getAppRootPath(this.context) + "/fonts/simsun.ttf");
        // When both files exist, no dialog opens and nothing is downloaded.
        if (!sunFont.exists())
        {
            fontIndex = 1; fontName = "宋体";
            showDownloadDialog();
        }
    }
    
    /**
     * 显示字库下载对话框
     */
    public final void showDownloadDialog()
    {
        // 构造下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.update_fonts_title);
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.select_fonts, null);
        // The views are stored before the thread starts, so progress messages find them assigned.
        progressText= (TextView) v.findViewById(R.id.progressText);
        progressText.setText(fontName+":0%");
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        builder.setView(v);
        // 取消下载
        UpdateManagerCancelDownloadListener cancelListener = new UpdateManagerCancelDownloadListener();
        cancelListener.manager = this;
        builder.setNegativeButton(R.string.cancel, cancelListener);
        // Kept in a field so the download thread can dismiss it when it ends, whatever the
        // outcome.
        progressDialog = builder.create();
        progressDialog.show();
        
        // 下载文件
        downloadFontsThread downThread = new downloadFontsThread();
        downThread.start();
        
    }
    
    public class downloadFontsThread extends Thread {
        public downloadFontsThread(){
        }
        
        @Override
        public void run()
        {
            // Stays false on any exception or cancellation, which makes the finally block delete
            // the file and suppresses message 102.
            boolean completed = false;
            try
            {
                // 判断存储卡是否已挂载
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    // 获得存储路径

                    String sdpath = classpublic.getAppRootPath(context);
                    // Overwrites the shared fontDir field, which downloadApkThread also writes.
                    fontDir = sdpath +"/fonts";
                    
                    String downloadedFileName = "";
                    // The URL is reassigned below according to fontIndex, together with the file
                    // name to write.
                    URL url = new URL("http://t1.dfs.kuaipan.cn/cdlsched/getdl?fid=BOLDFACE_FILE_ID&acc_params=entryid:BOLDFACE_FILE_ID,pickupCode:&extm=BOLDFACE_DOWNLOAD_TOKEN&snk_in_get=1");
                    if (fontIndex ==0){
                        url = new URL("http://t1.dfs.kuaipan.cn/cdlsched/getdl?fid=BOLDFACE_FILE_ID&acc_params=entryid:BOLDFACE_FILE_ID,pickupCode:&extm=BOLDFACE_DOWNLOAD_TOKEN&snk_in_get=1");
                        downloadedFileName = fontDir + "/boldface.ttf";
                    } else if (fontIndex ==1){
                        url = new URL("http://t1.dfs.kuaipan.cn/cdlsched/getdl?fid=SIMSUN_FILE_ID&acc_params=entryid:SIMSUN_FILE_ID,pickupCode:&extm=SIMSUN_DOWNLOAD_TOKEN&snk_in_get=1");
                        downloadedFileName = fontDir + "/simsun.ttf";
                    }
                    Log.i("UpdateManager", "http://t1.dfs.kuaipan.cn/cdlsched/getdl?fid=BOLDFACE_FILE_ID&acc_params=entryid:BOLDFACE_FILE_ID,pickupCode:&extm=BOLDFACE_DOWNLOAD_TOKEN&snk_in_get=1");
                    
                    
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 10000 ms, that is 10 seconds, limits only establishing the connection.
                    conn.setConnectTimeout(10000);
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();
                    
                    // mkdir creates one level only, so the app root folder must already exist for
                    // the fonts folder to be created.
                    File file = new File(fontDir);
                    if (!file.exists())
                    {
                        // 目录不存在，创建
                        file.mkdir();
                    }
                    File apkFile = new File(downloadedFileName);
                    FileOutputStream fos = null;
                    try
                    {
                        fos = new FileOutputStream(apkFile);
                        int count = 0;
                        // 缓存
                        byte buf[] = new byte[1024];
                        // Reads up to 1024 bytes per pass. Example: with a length of 2048000
                        // bytes, after 1000 full reads count is 1024000 and progress is 50.
                        do
                        {
                            int numread = is.read(buf);
                            count += numread;
                            // 计算进度条位置
                            progress = (int) (((float) count / length) * 100);
                            // 更新进度
                            progressHandler.sendEmptyMessage(101);
                            // read returns -1 at the end of the stream; any count of zero or less
                            // is taken as the end of the file.
                            if (numread <= 0)
                            {
                                // 下载完成 that one font
                                completed = true;
                                break;
                            }
                            // 写入文件
                            fos.write(buf, 0, numread);
                        } while (!cancelled);// 点击取消就停止下载.
                        // These explicit closes run only after a normal exit from the loop;
                        // closeQuietly then closes the same streams a second time.
                        fos.close();
                        is.close();
                    }
                    finally
                    {
                        closeQuietly(fos);
                        closeQuietly(is);
                        conn.disconnect();
                        // Removes a partly written file after cancellation or an error, so the
                        // existence check will not mistake it for a finished font.
                        if (!completed)
                        {
                            apkFile.delete();
                        }
                    }
                }
            
            }catch (ConnectTimeoutException e) {
                // Only the timeout case shows a message to the user; every case logs the exception
                // text through classpublic.describeException.
                Toast.makeText(context, "连接网络超时，请检查是否打开网络连接",
                        Toast.LENGTH_LONG).show();
                Log.e("UpdateManager", classpublic.describeException(e));
            } catch (MalformedURLException e)
            {
                e.printStackTrace();
                Log.e("UpdateManager", classpublic.describeException(e));
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Log.e("UpdateManager", classpublic.describeException(e));
            } catch (Exception e) {
                Log.e("UpdateManager", classpublic.describeException(e));
            }
            
            // 取消下载对话框显示
            progressDialog.dismiss();
            // The dialog is already dismissed here, so the next download started by message 102
            // opens a fresh dialog.
            if (completed)
            {
                progressHandler.sendEmptyMessage(102);
            }
        }

    }
    
    
    /**
     * Opens a connection to a package URL, reads its length, opens the input stream and creates
     * the download folder under external storage, then ends through the exception thrown inside
     * the try; the catch blocks log it and the dialog is dismissed.
     */
    public class downloadApkThread extends Thread {
        
        @Override
        public void run()
        {
            try
            {
                // 判断存储卡是否已挂载
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    // Reuses the shared fontDir field for the download folder, replacing any fonts
                    // path stored there.
                    fontDir = sdpath + "download";
                    
                    URL url = new URL("http://t1.dfs.kuaipan.cn/cdlsched/getdl?fid=APK_FILE_ID&acc_params=entryid:APK_FILE_ID,pickupCode:&extm=APK_DOWNLOAD_TOKEN&snk_in_get=1");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();
                    
                    File file = new File(fontDir);
                    if (!file.exists())
                    {
                        // 目录不存在，创建
                        file.mkdir();
                    }
                    // saving the package is not supported; the failure is logged below
                    throw new NullPointerException();
                }
            }catch (ConnectTimeoutException e) {
                Toast.makeText(context, "连接网络超时，请检查是否打开网络连接",
                        Toast.LENGTH_LONG).show();
                Log.e("UpdateManager", classpublic.describeException(e));
            } catch (MalformedURLException e)
            {
                e.printStackTrace();
                Log.e("UpdateManager", classpublic.describeException(e));
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Log.e("UpdateManager", classpublic.describeException(e));
            } catch (Exception e) {
                // Catches the exception thrown inside the try, so control always reaches the
                // dialog dismissal.
                Log.e("UpdateManager", classpublic.describeException(e));
            }
            
            // 取消下载对话框显示
            progressDialog.dismiss();
        }
        
        
    }
    
    
    
}
