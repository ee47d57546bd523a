/*
 * A settings screen built from preference XML, with the list moved into a custom layout.
 * Checkboxes are bound to AppContext config and their summaries kept in step; the screen also
 * shows a computed cache size and opens feedback, about and the update check. CheckUpdateTask
 * queries in the background; when a newer version exists, a dialog offers the download. downFile
 * streams the apk to external storage on a worker thread and then messages updatehandler.
 * updatehandler closes the progress dialog and either reports failure (2) or calls update, which
 * opens the installer only when the archive's package name and signatures match the running app.
 */
package alrania.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import chevip.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import net.oschina.app.AppContext;
import net.oschina.app.AppManager;
import net.oschina.app.common.FileUtils;
import net.oschina.app.common.MethodsCompat;
import net.oschina.app.common.UIHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import alrania.widget.StorageUtil;

import fensato.com.Utility.UtilityClass;

public class Setting extends PreferenceActivity {
	CheckBoxPreference scroll,voice;
	SharedPreferences mPreferences;
    Preference score;
    Preference about;
    Preference feedback;
    Preference cache;
    Preference update;
    CheckBoxPreference loadimage;
    CheckBoxPreference checkup;
    ProgressDialog pd;
    /**
     * Read in onPostExecute. When false, one "no new version" notice is skipped and the flag is
     * set back to true. It starts as true.
     */
    boolean needToAlertNoVersionUpdate = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered with AppManager here and removed with finishActivity in onDestroy.
		AppManager.getAppManager().addActivity(this);//添加管理
		
		addPreferencesFromResource(R.xml.preferences);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The list must be detached from its current parent before it can be added to
		// setting_content, since a view has only one parent.
		ListView listView = getListView();
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setCacheColorHint(Color.TRANSPARENT);
		((ViewGroup) listView.getParent()).removeView(listView);
		ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.setting, null);
		((ViewGroup) layout.findViewById(R.id.setting_content))
				.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(layout);
		
		final AppContext ac = (AppContext)getApplication();
		
		//是否加载图片
		loadimage = (CheckBoxPreference) findPreference("loadimage");
		// The summary is set from the stored value at startup; the click listener keeps it current
		// afterwards.
		loadimage.setChecked(ac.isLoadImage());
		if(ac.isLoadImage())
			loadimage.setSummary("仅在WIFI网络下加载图片");
		else
			loadimage.setSummary("WIFI和移动网络下都加载图片");
		loadimage.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// When this runs, the checkbox already holds its toggled value, so that value is
				// saved and selects the summary.
				UIHelper.changeSettingIsLoadImage(Setting.this, loadimage.isChecked());	
				if(loadimage.isChecked()) loadimage.setSummary("仅在WIFI网络下加载图片");
				else loadimage.setSummary("WIFI和移动网络下都加载图片");
				return true;
			}
		});
        //拍卖提醒
        scroll = (CheckBoxPreference) findPreference("scroll");
        // The "scroll" key controls auction reminders, saved through setConfigScroll.
        scroll.setChecked(ac.isAcceptMsg());
        if(ac.isAcceptMsg()) scroll.setSummary("已启用拍卖提醒");
        else scroll.setSummary("已关闭拍卖提醒");
        scroll.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                ac.setConfigScroll(scroll.isChecked());
                if(scroll.isChecked()) scroll.setSummary("已启用拍卖提醒");
                else scroll.setSummary("已关闭拍卖提醒");
                return true;
            }
        });
        
        //声音
        voice = (CheckBoxPreference) findPreference("voice");
        voice.setChecked(ac.isVoice());
        if(ac.isVoice()) voice.setSummary("已开启提示声音");
        else voice.setSummary("已关闭提示声音");
        voice.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                ac.setConfigVoice(voice.isChecked());
                if(voice.isChecked()) voice.setSummary("已开启提示声音");
                else voice.setSummary("已关闭提示声音");
                return true;
            }
        });
        
		//是否检查新版本
		checkup = (CheckBoxPreference) findPreference("checkup");
		checkup.setChecked(ac.isCheckUp());
		checkup.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				ac.setConfigCheckUp(checkup.isChecked());
				return true;
			}
		});
		
        // Sums the internal files dir, the cache dir and StorageUtil.JIUBANG_TEMP_DIR, plus the
        // external cache on FROYO and later. A total of 0 keeps "0KB", because formatting happens
        // only for sizes above 0.
        long fileSize = 0;  
        String cacheSize = "0KB";
        File filesDir = getFilesDir();  
        File cacheDir = getCacheDir(); 
        File Flfile = new File(StorageUtil.JIUBANG_TEMP_DIR);        
        fileSize += FileUtils.getDirSize(filesDir);  
        fileSize += FileUtils.getDirSize(cacheDir);  
        fileSize += FileUtils.getDirSize(Flfile);  
        //2.2版本才有将应用缓存转移到sd卡的功能
        if(AppContext.isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {     	
        	File extCacheDir = MethodsCompat.getExternalCacheDir(this);
        	//累加外部缓存目录大小
        	fileSize += FileUtils.getDirSize(extCacheDir);        	
        }
        if (fileSize > 0)  
            cacheSize = FileUtils.formatFileSize(fileSize);
        
		cache = findPreference("cache");
		cache.setSummary(cacheSize);
		cache.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				UIHelper.clearAppCache(Setting.this);
				// Shows "0KB" right after the clear call, without measuring the directories again.
				cache.setSummary("0KB");								
				return true;
			}
		});
		
		feedback = findPreference("feedback");
		feedback.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Setting.this, FeedbackActivity.class));	
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				return true;
			}
		});
		
        //软件版本更新
        update = findPreference("update");
        update.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // A new task per click, because an AsyncTask instance can be executed only once.
                CheckUpdateTask checkupdatetask = new CheckUpdateTask(Setting.this);
                checkupdatetask.execute();
                return true;
            }

        });
		score = findPreference("score");
		score.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Toast.makeText(Setting.this, "该应用尚未发布到应用市场，感谢您的参与。", Toast.LENGTH_SHORT).show();
				return true;			
			}
		});
		
        about = findPreference("about");
        about.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(Setting.this, AboutActivity.class));
                overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
                return true;
            }
        });
        
		
	}
	public void back(View view) {
		finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        
        AppManager.getAppManager().finishActivity(this);
	}
	

	/**
	 * 提示发现新版本，并询问是否下载更新
	 */
	public void doNewVersionUpdate() {
		UtilityClass.getVerCode(this);
		// The dialog text joins the installed version name with UtilityClass.newVerName, e.g.
		// current 1.0, found 1.1.
		String verName = UtilityClass.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(verName);
		sb.append(",发现版本：");
		sb.append(UtilityClass.newVerName);
		sb.append(",是否更新");
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage(sb.toString())// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 开始下载更新
					             pd=new ProgressDialog(Setting.this);
					             // A new dialog is created on each accept and kept in pd, because
					             // downFile shows it and updatehandler cancels it.
					             pd.setTitle("正在下载");      
					             pd.setMessage("请稍侯。。。");
					             pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					             downFile("http://downloads.example/app/update.apk");//开始下载
							} 
						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.dismiss();
							}
						}).create();// 创建

		// 显示对话框
		dialog.show();

	}
	
	
 public void downFile(final String url) {
	  // Shown on the calling UI thread before the worker starts; updatehandler closes it on both
	  // outcomes.
	  pd.show();
	  new Thread()
	  {
	       public void run() 
	       {
	             // The HTTP GET and file writing run on this worker thread, off the UI thread.
	             HttpClient client = new DefaultHttpClient();
	             HttpGet get = new HttpGet(url);
	             HttpResponse response;
	             try 
	             {
	                  response = client.execute(get);
	                  HttpEntity entity = response.getEntity();
	                  entity.getContentLength();
	                  InputStream is = entity.getContent();
	                  FileOutputStream fileOutputStream = null;
	                  if (is != null) 
	                  {
	 
	                        // Fixed name at the external storage root; update reads the same path,
	                        // so the two names must match.
	                        File file = new File(Environment.getExternalStorageDirectory(),"chevip.apk");//文件名和目录
	 
	                        fileOutputStream = new FileOutputStream(file);
	 
	                        // Each read may return fewer than 1024 bytes, so only charb bytes from
	                        // buf are written per pass.
	                        byte[] buf = new byte[1024];
	                        int charb = -1;
	                        int count = 0;
	                        while ( (charb = is.read(buf)) != -1) 
	                        {
	                             fileOutputStream.write(buf, 0, charb);//写文件数据，每次待循环
	                             count += charb;//下载文件累加长度
	                        }
	                  }
	                  fileOutputStream.flush();
	 
	                  if (fileOutputStream != null) 
	                  {
	                        fileOutputStream.close();
	                  }
	                  // Reached only after the copy and close succeed; any exception on the way
	                  // posts message 2 instead.
	                  down();
	 
	             } catch (Exception e) 
	             {

	                  e.printStackTrace();
	                  updatehandler.sendEmptyMessage(2);// 通知主线程下载失败
	 
	             }
	 
	       }
 
	  }.start();
 
 }
 
 public void down() {
		 // A thread whose only work is posting message 1; the install itself runs in the handler.
		 new Thread() {
		  @Override 
		  public void run() { 
			  updatehandler.sendEmptyMessage(1);// 通知主线程安装
		 } 
		 }.start();
 }
 
/**
 * Bound to the thread that creates the activity. Any message other than 2 leads to update.
 */
Handler updatehandler = new Handler() {
 @Override 
 public void handleMessage(Message msg) { 
 super.handleMessage(msg); 
 // Cancelled before branching, so the progress dialog closes on both success and failure.
 pd.cancel();
 if (msg.what == 2) {
	 Toast.makeText(Setting.this, "更新包下载失败", Toast.LENGTH_SHORT).show();
	 return;
 }
 update();
 } 
 };
 
	//安装应用
	public void  update(){
		File apk = new File(Environment.getExternalStorageDirectory(),"chevip.apk");
		// The archive must pass the signature check before the installer is opened.
		if (!isSignedAsThisApp(this, apk)) {
			Toast.makeText(Setting.this, "更新包校验失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);   
		// ACTION_VIEW with the package-archive MIME type hands the file URI to the system
		// installer.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent); 		
	}

	/**
	 * Returns false when the archive cannot be parsed, has no signatures, or names a different
	 * package. Otherwise it compares the installed app's signatures with the archive's using
	 * Arrays.equals, which needs the same count and order; a missing own package also gives false.
	 */
	static boolean isSignedAsThisApp(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
    /**
     * Returns 1 when an update should be offered and -1 otherwise. onPostExecute acts on that
     * result on the UI thread.
     */
    private class CheckUpdateTask extends AsyncTask<String, Integer, Integer> {
        private Context mContext;

        public CheckUpdateTask(Context context) {
            mContext = context;
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = -1;
            System.out.println("CHECKUPDATESTART.......................");
            // If the server version cannot be fetched, updateVersion is skipped and the result
            // stays -1.
            if (UtilityClass.getServerVer()) {
                result = UtilityClass.updateVersion(mContext) ? 1 : -1;
            }

            return result;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread, so the update dialog or the notice can be shown here.
            if (result == 1) {
            	doNewVersionUpdate();
            } else if (needToAlertNoVersionUpdate) {
                UtilityClass.notNewVersionUpdate(mContext);
            } else {
                needToAlertNoVersionUpdate = true;
            }

            System.out.println("CHECKUPDATEEND.......................");
        }
    }
    
}
