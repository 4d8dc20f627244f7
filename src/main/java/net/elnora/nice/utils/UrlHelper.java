/*
 * Builds request URLs from a base host, a relative path and parallel name/value arrays, and holds
 * the server's endpoint paths as string constants. generateUrl does the real work, and the
 * default-host and image helpers only choose which host to pass into it. Parameter values are
 * encoded with Uri.encode, while names and the path are appended as they are. Each endpoint
 * constant is a relative path with no leading slash, meant to follow HOST, which ends in a slash.
 */
package net.elnora.nice.utils;

import android.net.Uri;

public class UrlHelper {

	/**
	 * With separate arguments Java builds a new array. If a String[] is passed, that same array
	 * object is returned.
	 */
	public static String[] generateStringArrs(String... params) {
		return params;
	}
	
	public static String generateDefaultHostUrl(final String urlPath) {
		// With no parameters the result is just HOST plus the path, for example HOST + "yes/digg".
		return generateUrl(HOST, urlPath, null, null);
	}

	public static String generateDefaultHostUrl(final String urlPath, final String[] params, final String[] values) {
		return generateUrl(HOST, urlPath, params, values);
	}

	public static String generateUrl(final String host, final String urlPath, final String[] params, final String[] values) {
		// The length check runs only when both arrays are given. If params is given, values must
		// also be non-null, because the loop indexes values[i] directly.
		if (host == null
				|| (params != null && values != null && params.length != values.length))
			throw new RuntimeException(
					"host equal null, or UrlHelpers params length not equal values length");

		final StringBuilder url = new StringBuilder();
		url.append(host);
		url.append(urlPath);
		// For params {"uid","page"} and values {"7","2"} on "yes/digg", this appends
		// "?uid=7&page=2". The first pair adds "?", every pair but the last adds "&", and the
		// break on the last pair stops a trailing "&".
		for (int i = 0; params != null && i < params.length; i++) {
			if (i == 0)
				url.append("?");
			url.append(params[i]);
			url.append("=");
			// Values are URL-encoded, so "&", "=", spaces and Chinese text arrive as given.
			url.append(Uri.encode(values[i]));
			if (i == params.length - 1)
				break;
			url.append("&");
		}

		// Doubled separators are collapsed. A path passed as "yes/digg?" with parameters would
		// first give "yes/digg??uid=7", which becomes "yes/digg?uid=7". Both patterns are regular
		// expressions, which is why "?" is escaped.
		final String urlStr = url.toString().replaceAll("&&", "&").replaceAll("\\?\\?", "\\?");
		// Every generated URL, including its encoded values, is logged at error level under the
		// tag "UrlHelpers".
		LogUtil.e("UrlHelpers", "url=========>>>>"+urlStr);
		return urlStr;
	}
	
	/**
	 * Unlike the default-host methods, the caller gives the host here, and a null host makes
	 * generateUrl throw a RuntimeException.
	 */
	public static String generateImageUrl(final String host, final String urlPath, final String[] params, final String[] values) {
		return generateUrl(host, urlPath, params, values);
	}

	public static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation: there is no encoding, no duplicate-separator cleanup and no
		// logging, unlike generateUrl.
		return HOST + relativeUrl;
	}

	public static String[] generateStringArrs(String valueOf, String sendText, int type) {
		return null;
	}

	/**
	 * Read once, when the class initializes. Setting the "nice.host" system property before then
	 * replaces the default base URL, and that value should end in "/" because the paths below have
	 * no leading slash.
	 */
	public static final String HOST = System.getProperty("nice.host", "https://api.fitness-service.example/");
	
    
    /**
     * 闺蜜房部分
     */
    public static final String ADD_COMMENT = "yes/addComment";//添加评论
    /**
     * Prefixes differ across these paths ("yes/", "NewsApp/", "newsApp/"). They are joined to the
     * host exactly as written, so a new constant must copy the server's exact casing.
     */
    public static final String DIGG = "yes/digg";  //点赞

	/**
	 * 获取用户信息接口
	 */
	public static final String USERINFO = "NewsApp/getSpaceInfo";
	/**
	 * Together with USERINFO, this uses a news-app prefix, while most endpoints here sit under
	 * "yes/".
	 */
	public static final String MOODLIST = "newsApp/moodList";//留言板数据
	/**
	 * Holds the same path as ADD_COMMENT, so both names build the same URL.
	 */
	public static final String ADD_ENJOY_COMMENT = "yes/addComment"; //添加评论

	/**
	 * 注册
	 */
	public static final String REGISTER = "NewsApp/newAppRegister";
	/**
	 * Registration uses two endpoints: REGISTER above and this one for updating the new user's
	 * profile information.
	 */
	public static final String REGISTERUSERINFO = "newsApp/newAppUpdateUserInfo";

	/**
	 * PK 相关接口
	 */
	public static final String PKBASICINFO = "yes/getBasicInfo"; // 获取PKBASIC
	/**
	 * Goes with PKBASICINFO, and both paths are relative to HOST.
	 */
	public static final String PKRESULT = "yes/getPKResult"; // 获取PK结果

	public static final String LOGIN = "yes/yesLogin";

	/**
	 * Sits next to LOGIN but is a separate path.
	 */
	public static final String OPENLOGIN = "yes/openLogin";

	public static final String GET_VERSION = "yes/getVersion"; //获取软件版本号

	/**
	 * 获取验证码
	 */
	public static final String GETVERIFICATION = "yes/yesGetTelephoneCode";

	/**
	 * 我的体型
	 */
	public static final String MINEYES = "yes/yesGetBmi";

	/**
	 * 搜索好友
	 */
	public static final String SEARCHFRIENDS = "yes/yesSearchNickname";

	/**
	 * 获取好友列表
	 */
	public static final String MINEFRIEDS = "yes/yesGetFriendList";

	/**
	 * 好友请求
	 */
	public static final String ADDFRIEND = "yes/yesAddDelFriend";
	
	/**
	 * 保存课程信息
	 */
	public static final String SAVE_LESSON_INFO = "yes/saveLessonInfo";

	/**
	 * 获取好友房
	 */
	public static final String FRIENDROOM = "newsApp/getFriendDetail";

	/**
	 * 摄入量接口
	 */
	public static final String LOADINTAKEINFO = "yes/yesIntakeList";
	
	/**
	 * 消耗量接口
	 */
	public static final String LOADDEPLETEINFO = "yes/yesDepleteList";

	/**
	 * 上传照片
	 */
	public static final String UPLOADPHOTO = "yes/yesSendMood";

	/**
	 * 获取更多饮食分类
	 */
	public static final String FOOD = "yes/yesGetFoodCates";

	/**
	 * Food endpoints come in three steps: FOOD returns categories, this one returns the food list,
	 * and FOODDES returns one food's details.
	 */
	public static final String FOODINFOLIST = "yes/yesGetFoodList";

	/**
	 * The detail step that follows FOODINFOLIST.
	 */
	public static final String FOODDES = "yes/yesGetFoodDetail";

	/**
	 * 获取更多餐单分类(首页的找 饮食计划 和餐单分类名称)
	 */
	public static final String FOODMENUTYPE = "yes/yesGetMenuCates";

	/**
	 * 修改用户信息
	 */
	public static final String SUBMITUSERINFO = "yes/yesUpdateUserInfo";

	/**
	 * 上传头像
	 */
	public static final String HEADPIC = "yes/yesUploadUserImg";

	/**
	 * 获取食材
	 */
	public static final String FOODMATERIAL = "yes/yesMaterialsMethods";

	/**
	 * 修改密码
	 */
	public static final String CHANGEPWD = "yes/yesChangePwd";

	/**
	 * 获取验证码验证
	 */
	public static final String AUTHENTICATION = "yes/yesMsgVerityChangePwd";

	/**
	 * 重置密码
	 */
	public static final String RESETPWD = "yes/yesForgetPwd";

	/**
	 * 初始化消息中心信息
	 */
	public static final String USERMESSAGE = "yes/yesMyIndex";
    
    /**
     * 获取商品列表
     */
    public static final String GOODSLISTINFO = "yes/getGoodsList";
    
    
    /**
     * 上传体重
     */
    public static final String UPLOADWEIGHT = "yes/yesUploadWeightInfo";
    
    /**
     * 加载体重数据
     */
    public static final String LOADWEIGHTINFO = "yes/yesWeightList";

    /**
     * 记录体重
     */
    public static final String RECORDWEIGHT = "yes/recordWeight";

	/**
	 * 获取商品内容接口
	 */
	public static final String GOODSINFO = "yes/getGoods";

	/**
	 * 获取商品信息
	 */
	public static final String GET_GOODSINFO = "yes/getGoodsInfo";
	
	
	/**
	 * 确认订单信息
	 */
	public static final String SUBMITORDERPARAM = "yes/yesPay";

	/**
	 * 确认订单接口
	 */
	public static final String ORDERPAY = "yes/yesOrderPay";
	
	/**
	 * 获取最新订单列表
	 */
	public static final String ORDERLIST = "yes/yesOrderDetailList";
	
	/**
	 * 取消订单列表
	 */
	public static final String CANCELORDER = "yes/yesOrderCancel";

	/**
	 * Declared like any other path, so generateDefaultHostUrl(TEST) builds HOST + "yes/yesWJ".
	 */
	public static final String TEST = "yes/yesWJ";

	/**
	 * 获取服务器状态
	 */
	public static final String GET_SERVICE_STATUS = "yes/getServiceStatus";

	/************************************问答部分*************************************/
	public static final String GET_QUESTIONLISTS = "NewsApp/getQuestionList"; //获取问答列表
	/**
	 * Submitting a question uses the "yes/" prefix, while listing and detail use news-app prefixes
	 * that differ in casing.
	 */
	public static final String SUB_QUESTION = "yes/subQuestion"; //提交问答
	public static final String GET_QUESTION_DETAIL = "newsApp/getQuestionDetail"; //获取问答详情
	/**
	 * The user's own question list, kept apart from the general GET_QUESTIONLISTS endpoint.
	 */
	public static final String GET_MY_QUESTION_LISTS = "yes/getMyQuestionLists"; //获取我的提问列表
	
	
	/*************************************饮食记录接口*************************************/	
	/**
	 * 饮食记录列表
	 */
	public static final String FOODRECORD = "yes/getFoodRecordLists";
    
    /**
     * 饮食记录添加记录
     */
    public static final String RECORDDIET = "yes/recordFood";
    
    /**
     * 查询食物
     */
    public static final String FOODSEARCH = "yes/yesSearchFood";
    
    /**
     * 获取运动分类
     */
    public static final String SPORTTYPE = "yes/getSportLists";
    
    /**
     * 获取运动列表
     */
    public static final String SPORT = "yes/getSportGroupLists";
    
    /**
     * 记录运动
     */
    public static final String RECORDSPORT = "yes/recordSport";
    
    /**
     * 获取我的运动记录
     */
    public static final String SPORTRECORD = "yes/getMySportRecordLists";
    
    /**
     * 搜索运动
     */
    public static final String SPORTSEARCH = "yes/searchSport";
    
    /**
     * 兑换K豆
     */
    public static final String GOODSEXCHANGE = "yes/deductKB";
    
    /**
     * 兑换K币
     */
    public static final String EXCHANGE_K = "yes/exchangeK";
    
    /**
     * 获取用户历史记录
     */
    public static final String HISTORYRECORD = "yes/getRecordLists";

	/**
	 * Holds null instead of a path.
	 */
	public static final String CONTACTCUSTOMER = null;
    
    
    /**
     * 闺蜜房详细信息
     */
    public static final String GET_MOOD_DETAIL = "yes/getMoodDetail";

	/**
	 * Another relative path, to be joined to HOST like the others.
	 */
	public static final String GET_NEARBY_USERS_LISTS = "yes/getNearbyUsersLists"; //获取附近用户列表

	/**
     * 查询是否存在关系
     */
    public static final String ISRELATION = "NewsApp/yesOrRelation";
    
    /**
     * 通过类型找闺蜜
     */
    public static final String SHOWFRIENDBYTYPE = "yes/yesFindFriends";
    
    /**
     * 删除饮食记录
     */
    public static final String DELFOODRECORD = "yes/delFoodRecord";
    
    /**
     * 删除运动记录
     */
    public static final String DELSPORTRECORD = "yes/delSportRecord";
    
    
    /**
     * 获取商品评论
     */
    public static final String GET_EVALUATION = "yes/getEvaluation";
    
    /**
     * 获取笑话列表
     */
    public static final String JOKE = "yes/getJokeLists";
    
    /**
     * 获取笑话详情
     */
    public static final String JOKEEND = "yes/getJokeDetail";
    
    /**
     * 减肥知识列表
     */
    public static final String GET_LOSS_WEIGHT_KNOWLEDGE = "yes/getNewsLists";

	/**
	 * 获取我的Funs
	 */
	public static final String GET_MY_FUNSLISTS = "yes/getMyFunsLists";

	/**
     * 减肥知识详情
     */
    public static final String GET_LOSS_WEIGHT_KNOWLEDGE_DETAILS = "yes/getNews";


	/**
	 * Uses the lowercase "newsApp/" prefix, unlike the "NewsApp/" prefix on some other paths.
	 */
	public static final String LOSSQUESTION = "newsApp/searchNews";//搜索

	/**
	 * 今日任务
	 */
	public static final  String GET_TODAY_TASK  = "yes/getTodayTask";

	/**
	 * 更新邀请者帐号
	 */
	public static final  String SUB_INVITER_ACCOUNT  = "yes/subInviterAccount";

	/**
	 * 闺蜜房
	 */
	public static final  String SEND_ENJOY  = "yes/sendJoke";//发表闺蜜房
}
