/*
 * Central table of server endpoint strings. Most are ROOT plus a controller and action path, so
 * changing ROOT moves them together. Constants written as full literals, such as
 * URL_NewReplyMsgCount, URL_DataNext and the collection and activity URLs, are not built from ROOT
 * and must be edited separately. Entries ending in "/" expect the caller to append a path segment,
 * as PullService does with the user id. LOGIN_STATE is a SharedPreferences file name, not a URL.
 */
package com.telnovex.utilt;

/**
 * 地址池
 * 
 * 
 */
public class URLUtil {
	/**
	 * Must end with "/" because each path below is appended to it directly, with no separator
	 * added.
	 */
	public final static String ROOT = "http://service.example/";
	/**
	 * 登陆状态
	 */
	public final static String LOGIN_STATE = "login";

	/**
	 * 消息推送
	 */
	public final static String PUSH = "push";
	
	/**
	 * 首页相关的数据
	 */
	public final static String URL_ZHQ = ROOT +"apphomepage" ;
	
	/**
	 * Every field is a static final String built only from constants, so each is a compile-time
	 * constant inlined into its callers. Changing a value means recompiling those callers.
	 */
	public final static String URL_SystemInit= ROOT + "appsystem/Init/" ;
	/**
	 *首页获取初始 
	 */
	public final static String URL_GetDataPage= ROOT + "apphomepage/GetDataPage/" ;
		
	/**
	 *首页获取系统的当前头条
	 */
	public final static String URL_GetInfo=  ROOT + "appinfopage/GetInfo/" ;
	
	/**
	 * 首页获取初始化 
	 */
	public final static String URL_GetDataFront=  ROOT + "apphomepage/GetDataFront" ;
	
	/**
	 *首页获取获取下一页 
	 */
	public final static String URL_GetDataNext=  ROOT + "apphomepage/GetDataNext" ;
	/**
	 *滑动获取到的 
	 */
	public final static String URL_GetPageColumn=  ROOT + "apphomepage/GetPageColumn" ;
	
	
	public final static String URL_HelpTool   =  ROOT + "apphelppage/GetHelpTool/" ;
	
	/**
	 * Same value as URL_GetInfo; both name the same appinfopage action.
	 */
	public final static String URL_IFGetInfo  =   ROOT + "appinfopage/GetInfo/" ;
	
	public final static String URL_IFDataFront  =   ROOT + "appinfopage/GetDataFront/" ;
	
	public final static String URL_IFDataNext  =   ROOT + "appinfopage/GetDataNext/" ;
	
	/**
	 * Has no trailing slash, unlike URL_HelpDataNext, so an appended id would join the action name
	 * directly.
	 */
	public final static String URL_HelpDataFront  =   ROOT + "apphelppage/GetDataFront" ;
	
	public final static String URL_HelpDataNext  =   ROOT + "apphelppage/GetDataNext/" ;

	/**
	 * 获取小度tips
	 */
	public final static String URL_FoodRandInfo  =   ROOT + "appinfopage/GetFoodRandInfo" ;
	
	public final static String URL_IFGetInfoContent  =   ROOT + "appinfopage/GetInfoContent/" ;
	
	public final static String URL_HelpPost  =   ROOT + "apphelppage/SendMudTips/" ;
	
	/**
	 * Register, Login and OauthLogin end without a slash, while GetData ends with one, so only
	 * GetData takes an appended segment.
	 */
	public final static String URL_BREGIST  =   ROOT + "appmember/Register" ;
	
	public final static String URL_LOGIN =  ROOT + "appmember/Login" ;
	
	public final static String URL_OauthLogin  =   ROOT + "appmember/OauthLogin" ;
	
	public final static String URL_GETDATA    =   ROOT + "appmember/GetData/" ;
	
	public final static String URL_SETDATA    =   ROOT + "appmember/SetData" ;
	
	public final static String URL_IFReply   =   ROOT + "appinfopage/GetReply/" ;
	
	/**
	 * Same value as URL_AREA further down.
	 */
	public final static String URL_Area   =   ROOT + "appcommon/Area" ;
	
	public final static String URL_IFPostReply   =   ROOT + "appinfopage/PostReply/" ;
	
	public final static String URL_IFReplyNext   =   ROOT + "appinfopage/GetReplyNext/" ;
	
	public final static String URL_HelpReplyNext   =   ROOT + "apphelppage/GetReplyNext/" ;
	
	public final static String URL_HelpPostDelInfo   =   ROOT + "apphelppage/PostDelInfo/" ;
	
	public final static String URL_HelpPostReply   =   ROOT + "apphelppage/PostReply/" ;
	
	public final static String URL_HelpGetReply   =   ROOT + "apphelppage/GetReply/" ;
	
	public final static String URL_HelpGetReplyFront   =   ROOT + "apphelppage/GetReplyFront/" ;
	
	public final static String URL_DCPostReply   =   ROOT + "appdisclose/PostReply/" ;
	
	public final static String URL_SystemFeedback   =   ROOT + "appsystem/PostFeedback/" ;
	
	public final static String URL_SystemLeftMenu   =   ROOT + "appsystem/GetLeftMenu/" ;

	
	public final static String URL_SETHEAD   =  ROOT +  "appmember/SavePhoto/" ;

	/**
	 * 图片的根目录
	 */
	public final static String IMAGEROOT  =  "http://192.168.1.100/weixin_system_101/" ;
	/**
	 * 更多
	 */
	// 关于我们
	public final static String URL_AboutUs   =  ROOT + "appsystem/AboutUs" ;
	// 免责声明
	public final static String URL_Disclaimer   =  ROOT + "appsystem/Disclaimer" ;
	// APP下载
	public final static String URL_Download   =  ROOT + "appsystem/Download" ;
	// 检查更新
	public final static String URL_AppVersion   =  ROOT + "appsystem/GetAppVersion/" ;
	
	public final static String URL_AllVersion   =  ROOT + "appsystem/GetAllVersion/" ;

	
	/**
	 * Duplicate of URL_Area; either one names the same action.
	 */
	public final static String URL_AREA   =  ROOT + "appcommon/Area";
	/**
	 * 头图的根目录
	 */
	public final static String DOWNLOADHEAD  =  "http://photo.example/upload/member/photo/" ;
	/**
	 * 吃货数据
	 */
	public final static String URL_FOODTUREUPDATA   =  ROOT + "appinfopage/GetDataFront/"  ;
	
	/**
	 * Same action name as URL_GetDataPage, but on the appinfopage controller instead of
	 * apphomepage.
	 */
	public final static String URL_FOODTUREDATA  =  ROOT + "appinfopage/GetDataPage/" ;

	/**
	 * xml 替换
	 */
	public final static String XMLROOT  =  "src=\"http://192.168.1.125/weixin_system_101/" ;
	
	
	
	public final static String URL_HelpCollection  =  ROOT + "apphelppage/GetCollection/" ;

	/**
	 * Written as a full literal rather than ROOT plus a path, so it does not follow a change to
	 * ROOT.
	 */
	public static final String URL_DiscloseCollection  ="http://service.example/appdisclose/GetCollection/";
	
	public static final String URL_ActivityInfoContent = "http://service.example/appactivity/GetInfoContent/";
	public static final String URL_DiscloseGoodPoint   = "http://service.example/appdisclose/GetPraise/";
	public static final String URL_ActivityReply = "http://service.example/appactivity/GetReply/";
	
	/**
	 * 发现
	 */
	public final static String URL_DCDataPage  =  ROOT + "appdisclose/GetDataPage/" ;
	
	public final static String URL_DCPostDelInfo   =  ROOT + "appdisclose/PostDelInfo/" ;


	public final static String URL_DCReplyFront  =  ROOT + "appdisclose/GetReplyFront/" ;
	
	/**
	 * Both this and URL_DCDataNext end in "/", so each takes an appended segment.
	 */
	public final static String URL_DCDataFront  =  ROOT + "appdisclose/GetDataFront/" ;
	
	public final static String URL_DCDataNext    =  ROOT + "appdisclose/GetDataNext/" ;
	
	public final static String URL_DCReplyNext   =   ROOT + "appdisclose/GetReplyNext/" ;
	
	public final static String URL_ActivityDataFront  =  ROOT + "appactivity/GetDataFront/";
	 
	public final static String URL_ActivityReplyNext  =   ROOT + "appactivity/GetReplyNext/" ;
	
	public final static String URL_ActivityPostReply  =   ROOT + "appactivity/PostReply/" ;
	 
	public final static String URL_ActivityDataNext  =   ROOT + "appactivity/GetDataNext/" ;
	
	public final static String URL_ActivitySignupDetail  =   ROOT + "appactivity/GetSignupDetail/" ;
	
	public final static String URL_ActivitySendSignupDetail  =   ROOT + "appactivity/SendSignupDetail/" ;
	
	/*
	 * 发现扩展
	 */
	public static final String URL_DiscloseGShare="http://service.example/appdisclose/GetShare/";
	/**
	 * The Front variants end without a slash and the Next variants end with one, so only the Next
	 * variants take an appended segment.
	 */
	public static final String URL_DiscloseCollectionFront ="http://service.example/appmember/GetDiscloseCollectionFront";
	public static final String URL_DiscloseCollectionNext="http://service.example/appmember/GetDiscloseCollectionNext/";
	
	public static final String URL_HelpCollectionFront ="http://service.example/appmember/GetHelpCollectionFront";
	public static final String URL_HelpCollectionNext ="http://service.example/appmember/GetHelpCollectionNext/";
	public static final String URL_NearDataMap ="http://service.example/appnear/GetDataMap/";

	
	public final static String URL_DisclosePostCircleList  =  ROOT + "appdisclose/PostCircleList/" ;
	

	
	public final static String URL_DiscloseCircleList  =  ROOT + "appdisclose/GetCircleList/" ;
	
	
	public final static String URL_NearGetInfo  =  ROOT + "appnear/GetInfo/" ;
	
	public final static String URL_BIDSend_MudTips  =  ROOT + "appdisclose/SendMudTips/" ;
	
	
	/**
	 * PullService appends the stored userid to this to poll the new-reply count.
	 */
	public static final String URL_NewReplyMsgCount = "http://service.example/appsystem/GetNewReplyMsgCount/";
	
	/**
	 * Same action as URL_GetDataNext but with a trailing slash, and written as a full literal.
	 */
	public static final String URL_DataNext ="http://service.example/apphomepage/GetDataNext/";
	
	public static final String URL_DataFront ="http://service.example/apphomepage/GetDataFront/";
	
	/**
	 * Same value as URL_GetDataPage, but written as a literal, so it does not follow ROOT.
	 */
	public static final String URL_DataPage ="http://service.example/apphomepage/GetDataPage/";
	
	
	
}
