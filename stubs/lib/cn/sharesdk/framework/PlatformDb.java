/* Stand-in for ShareSDK's PlatformDb (a service that is not rebuilt): the account a platform is signed in with. */
package cn.sharesdk.framework;

public class PlatformDb {
	private final String token, userId, userName, userIcon, userGender;

	/** userGender: "m", "f" or null. */
	public PlatformDb(String token, String userId, String userName, String userIcon, String userGender) {
		this.token = token;
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.userGender = userGender;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserGender() {
		return userGender;
	}
}
