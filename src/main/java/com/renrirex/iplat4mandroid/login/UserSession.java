/*
 * Holds the logged-in user's id, name, token, password and encryption key and vector in one lazily
 * created shared instance. getRealTimeUserSession refreshes that instance from preferences
 * published by the main application, and the Parcelable support writes the six strings out and
 * reads them back into the same shared instance. setUserSessionNull drops the instance so the next
 * lookup starts empty, and both validity checks only test whether the shared instance has a
 * non-empty userId.
 */
package com.renrirex.iplat4mandroid.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;

public class UserSession implements Parcelable {

	/**
	 * Shared by getUserSession, getRealTimeUserSession and CREATOR, so all three hand out and
	 * modify the same object.
	 */
	private static UserSession singleInstance;
	public static String TAG = "UserSession";

	public String userId;
	
	public String userName;
	public String userTokenId;

    /*加密需要*/
    public String encryptKey;//加密秘钥
    public String encryptVector;//加密向量
    public String passWord;//密码

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public static UserSession getUserSession() {
		if (singleInstance == null) singleInstance = new UserSession();
		return singleInstance;
	}

    /**
     * Reads the main app's "iplat4mandroid_userSession" preferences through a package context for
     * Constants.IPLAT4M and copies them onto the shared instance. Any exception is logged and the
     * instance is returned unchanged, so the result is never null.
     */
    public static UserSession getRealTimeUserSession() {
        UserSession realTimeUserSession = getUserSession();
        try {
            // 读取主应用共享的用户会话信息
            Context context = Iplat4mHelper.getContext().createPackageContext(Constants.IPLAT4M, Context.CONTEXT_IGNORE_SECURITY);
            // MODE_MULTI_PROCESS asks the preferences to be reread, so values written by another
            // process show up.
            SharedPreferences sp = context.getSharedPreferences("iplat4mandroid_userSession", Context.MODE_MULTI_PROCESS);
            // Fields are only overwritten when a non-empty userId is stored. Missing keys default
            // to "", so a stored userId of "u1" with no encryptKey leaves encryptKey as "" rather
            // than null.
            if (!"".equalsIgnoreCase(sp.getString("userId", "")) && sp.getString("userId", "") != null) {
                String strUserId = sp.getString("userId", "");
                String strUserPwd = sp.getString("password", "");
                String strUserName = sp.getString("userName", "");
                String strTokenId = sp.getString("userTokenId", "");
                String strEncryptKey = sp.getString("encryptKey", "");
                String strEncryptVector = sp.getString("encryptVector", "");

                realTimeUserSession.setUserId(strUserId);
                realTimeUserSession.setPassWord(strUserPwd);
                realTimeUserSession.setUserName(strUserName);
                realTimeUserSession.setUserTokenId(strTokenId);
                realTimeUserSession.setEncryptKey(strEncryptKey);
                realTimeUserSession.setEncryptVector(strEncryptVector);

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.w(TAG, e.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.w(TAG, e.toString());
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG,e.toString());
        }
        return realTimeUserSession;
    }

    /**
     * The next getUserSession call builds a fresh empty instance, while references obtained
     * earlier keep the old data.
     */
    public static void setUserSessionNull() {
		singleInstance = null;
	}
    public String getEncryptKey() {
        return encryptKey;
    }
    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }
    public String getEncryptVector() {
        return encryptVector;
    }
    public void setEncryptVector(String encryptVector) {
        this.encryptVector = encryptVector;
    }
    public String getUserTokenId() {
		return userTokenId;
	}
	public void setUserTokenId(String userTokenId) {
		this.userTokenId = userTokenId;
	}
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getPassWord() {
        return passWord;
    }
    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The six strings go out in this order, and createFromParcel reads them back in exactly the
	 * same order. Reordering one side without the other shifts every field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(passWord);
		dest.writeString(encryptKey);
		dest.writeString(encryptVector);
		dest.writeString(userTokenId);
	}
	
	public static final Parcelable.Creator<UserSession> CREATOR = new Creator<UserSession>() {
		
		@Override
		public UserSession[] newArray(int size) {
			return new UserSession[size];
		}
		
		@Override
		public UserSession createFromParcel(Parcel source) {
			UserSession userSession = UserSession.getUserSession();
			userSession.setUserId(source.readString());
			userSession.setUserName(source.readString());
			userSession.setPassWord(source.readString());
			userSession.setEncryptKey(source.readString());
			userSession.setEncryptVector(source.readString());
			userSession.setUserTokenId(source.readString());
			return userSession;
		}
	};

	public static boolean isUserSessionValid(){
		final String userid = getUserSession().getUserId();
		return (userid != null && !"".equals(userid));
	}

	/**
	 * Makes the same test as isUserSessionValid, and reads the shared instance's userId instead of
	 * this object's.
	 */
	public boolean isValid() {
		final String userid = getUserSession().getUserId();
		return (userid != null && !"".equals(userid));
	}
}
