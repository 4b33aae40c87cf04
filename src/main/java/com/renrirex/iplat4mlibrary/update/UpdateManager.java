/*
 * Same version check as Iplat4mUpdateManager, but tied to an Activity, which serves as context,
 * dialog owner and intent launcher. update sends the latest-version query through a service agent,
 * and getServerVersionCallback compares the reply with the installed version. Only a comparison
 * result of 1 shows the update dialog. The download address waits in strURL until the user presses
 * the update button.
 */
package com.renrirex.iplat4mlibrary.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.renrirex.iplat4mlibrary.R;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.ei.service.EiService;
import com.renrirex.iplat4mlibrary.core.uitls.ConfigUtil;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.core.uitls.StartUpHelper;

public class UpdateManager {
    private static final String TAG = "UpdateManager";

    private Activity activity = null;
    private String versionName = "";
    /**
     * Filled by each successful callback and read only at click time, so a later response replaces
     * the address an open dialog will use.
     */
    private String strURL = "";

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always returns 0; the real outcome is delivered asynchronously to getServerVersionCallback.
     */
    public int update(){
        getServerVersionByService();
        return 0;
    }


    //获取本地应用程序版本号
    private String getCurrentVersion() {
        // Uses the Activity's own package name; on NameNotFoundException it logs and returns null,
        // which is then passed to versionCompare.
        try {
            PackageInfo packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("Exception StackTrace:", e.getMessage());
        }
        return null;
    }

    //通过服务调用平台服务方式调用服务
    private void getServerVersionByService() {
        //请求报文: appCode类型：String  业务含义：App应用代码
        EiInfo eiInfo = new EiInfo();
        // The request identifies the app by its package name and routes to the
        // queryForLatestVersion method, with compression on and encryption off.
        eiInfo.set("appCode", activity.getApplicationInfo().packageName);
        eiInfo.set("projectName", "platmbs");
        eiInfo.set("serviceName", "MA0000");
        eiInfo.set("methodName", "queryForLatestVersion");
        eiInfo.set("parameter_compressdata", "true");
        eiInfo.set("parameter_encryptdata", "false");

        // A bound EiService's agent is reconfigured from ConfigUtil and Iplat4mHelper defaults
        // before use. Without one, the agent comes from StartUpHelper for this Activity and is
        // called as it is.
        if(EiService.getBoundService()!=null){
            EiServiceAgent agent=EiService.getBoundService().getAgent();
            if(agent!=null){
                agent.httpAgent.setAgentService(ConfigUtil.getCurrentAgentService(activity, Iplat4mHelper.getAgentServiceDef()));
                agent.httpAgent.setLoginService(ConfigUtil.getCurrentLoginService(activity, Iplat4mHelper.getLoginServiceDef()));
                agent.httpAgent.setEncryptKey("0123456789abcdef");
                agent.httpAgent.setEncryptVector("0123456789abcdef");
                agent.httpAgent.setUsertokenid(null);
                // The agent is given this object and the callback method's name as a string, so
                // renaming getServerVersionCallback would break the reply path.
                agent.callService(eiInfo, this, "getServerVersionCallback");
            }else{
                //agent为null.
                Log.e(TAG,"agent为空");
            }

        }else{
            EiServiceAgent agent= StartUpHelper.getStartUpHelper(activity).getServiceAgent();
            if(agent!=null){
                agent.callService(eiInfo, this, "getServerVersionCallback");
            }else{
                Log.e(TAG,"agent为空");
            }
        }
    }

    //查询最新版本服务完成后的回调函数
    public void getServerVersionCallback(EiInfo responseEiinfo) {
        // Only status 1 counts as success; every other status just logs that no server version was
        // found.
        if(responseEiinfo.getStatus()==1){
            //success ; 成功调用服务
            Log.i(TAG,"成功调用查询服务端应用版本服务\t");

            String serverVersionName = responseEiinfo.getString("versionExternalNo");// 服务端Apk版本号
            strURL=responseEiinfo.getString("appVersionPack");//apk下载地址
            Log.v(TAG,"serverVersionName: "+serverVersionName);
            Log.v(TAG,"strURL: "+strURL);

            Log.v(TAG,"CurrentVersion: "+getCurrentVersion());
            // versionCompare receives the server version first and the local one second; its
            // result picks the branch below.
            int code=ConfigUtil.versionCompare(serverVersionName, getCurrentVersion());
            Log.v(TAG,"code: "+code);

            if (code == 1) {
                String strUpdateNote=responseEiinfo.getString("versionNote");
                showUpdateDialog(strUpdateNote);
            }else if(code==-1){
                Log.e(TAG,"Compare 服务器的版本为null\t");
                Log.v(TAG,"检测不到服务端版本信息!");
            }else{
                Log.v(TAG,"Compare 服务器与移动端版本结果：code:"+code);
            }
        }else {
            Log.e(TAG,"CallBack出错\t");
            Log.v(TAG,"检测不到服务端版本信息!");
        }
    }

    private void showUpdateDialog(String strUpdateNote) {

        String apkName = activity.getApplicationInfo().loadLabel(activity.getPackageManager())
                .toString();
        Drawable apkIcon = activity.getApplicationInfo().loadIcon(
                activity.getPackageManager());

        String strContext="";
        // A note that is null, empty or a single space adds just a space to the message; any other
        // note is shown after the new-features label.
        if(strUpdateNote==null||strUpdateNote.equals("")||strUpdateNote.equals(" "))
            strContext=" ";
        else
            strContext="新特性："+strUpdateNote;
        // The library's bundled icon is used when the app icon loads as null.
        if(apkIcon==null)
            apkIcon = activity.getResources().getDrawable(R.mipmap.baowu_icon);

        new AlertDialog.Builder(activity).setIcon(apkIcon).setTitle(apkName).setIcon(apkIcon)
                .setMessage("发现新版本，请更新应用!         "+strContext)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            // Parses strURL at click time and hands it to an ACTION_VIEW intent
                            // started from the Activity.
                            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
                            activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
