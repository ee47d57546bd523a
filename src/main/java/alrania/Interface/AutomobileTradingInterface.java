/*
 * Wraps each operation of one remote web service as a Java method that returns the service's reply
 * as a String. Every method packs its arguments into an Object array of alternating name and value
 * entries. It then passes that array, the fixed service URL, the nameSpace field and an operation
 * name to UtilityClass.invokeWebService, and returns the result unchanged. The class keeps no
 * state besides nameSpace, so calls are independent and need no particular order. Nothing is
 * checked or converted here except page numbers, which are turned into strings.
 */
package alrania.Interface;

import fensato.com.Utility.UtilityClass;

public class AutomobileTradingInterface {

	/**
	 * Namespace passed with every call. All methods read this one package-private, non-final
	 * field, so code in the same package that reassigns it changes the namespace of every later
	 * call.
	 */
	String nameSpace = "http://ws.example";

	/**
	 * 添加意见和建议
	 * 
	 */
	public String feedback(String name,String phone,String content) {
		// Entries alternate key then value: index 0 holds the key "name" and index 1 its value,
		// and so on. Each key must stay directly before its argument, or values end up paired with
		// the wrong names.
		Object[] paras = { "name", name, "phone", phone, "content",content };
		// Every method uses this same endpoint URL. Only the pairs and the final argument, the
		// remote operation name, differ between methods.
		String result = UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "feedback");

		return result;
	}
	
	/**
	 * 注册
	 * 
	 */
	
	public String register(String uaccountcode,String upassword,String phone,String uname){
		// Four pairs, eight entries. The password travels as an ordinary value in the array,
		// exactly as the caller supplied it.
		Object[] paras = { "uaccountcode", uaccountcode, "upassword", upassword,"phone",phone,"uname",uname };
		String result = UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "register");

		return result;
	}
	
	/**
	 * 在线求购
	 * 
	 */
	public String saveAskToBuy(String userid,String name,String mobilephone,String purpose,String provinceid,
			 String cityid,String cartype1,String cartype2,String cartype3,String cartype4,String cartype5,String cartype6,
			  String cartype7,String cartype8,String derailleur,String brandid,String seriesid,String price2,String remark,
			   String carage,String mileage2,String bodycolorid2,String letquantity2){
		// 23 pairs, so 46 entries. Keys such as price2, mileage2, bodycolorid2 and letquantity2
		// are sent with the trailing 2, and the remote side must expect those exact spellings.
		Object[] paras={"userid",userid,"name",name,"mobilephone",mobilephone,"purpose",purpose,"provinceid",provinceid,
				"cityid",cityid,"cartype1",cartype1,"cartype2",cartype2,"cartype3",cartype3,"cartype4",cartype4,
				"cartype5",cartype5,"cartype6",cartype6,"cartype7",cartype7,"cartype8",cartype8,"derailleur",derailleur,
				"brandid",brandid,"seriesid",seriesid,"price2",price2,"remark",remark,"carage",carage,"mileage2",mileage2,
				"bodycolorid2",bodycolorid2,"letquantity2",letquantity2};
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "saveAskToBuy");
		return result;
	}
	
	/**
	 * 专业评估
	 * 
	 */
	public String saveAccess(String assessemp,String userid,String name,String mobilephone,String provinceid,String cityid,
						String cardetail,String letquantity,String derailleur,String bodycolor,String cardyear,String cardmonth,
						String mileage,String riskinfo,String remark){
		// Fifteen pairs in the same order as the method's parameters. The date of the card is
		// split into separate cardyear and cardmonth strings rather than sent as one value.
		Object[] paras={"assessemp",assessemp,"userid",userid,"name",name,"mobilephone",mobilephone,"provinceid",provinceid,
				"cityid",cityid,"cardetail",cardetail,"letquantity",letquantity,"derailleur",derailleur,"bodycolor",bodycolor,
				"cardyear",cardyear,"cardmonth",cardmonth,"mileage",mileage,"riskinfo",riskinfo,"remark",remark};
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "saveAccess");
		return result;
	}
	
	/**
	 * 在线求售
	 */
	public String saveAskToSale(String tradetype,String cardyear,String cardmonth,String insurance_year,String insurance_month,
						String cominsurance_year,String cominsurance_month,String userid,String name,String mobilephone,String brandid,
						String seriesid,String provinceid,String cityid,String price,String remark,String derailleur,String letquantity,
						String cartype,String bodycolorid,String identity,String selfmodel,String changeremark,String picid){
		// 24 pairs. Keys with underscores, such as insurance_year and cominsurance_month, are sent
		// exactly as written, and picid is passed through as a plain string.
		Object[] paras={"tradetype",tradetype,"cardyear",cardyear,"cardmonth",cardmonth,"insurance_year",insurance_year,
				"insurance_month",insurance_month,"cominsurance_year",cominsurance_year,"cominsurance_month",cominsurance_month,
				"userid",userid,"name",name,"mobilephone",mobilephone,"brandid",brandid,"seriesid",seriesid,"provinceid",provinceid,
				"cityid",cityid,"price",price,"remark",remark,"derailleur",derailleur,"letquantity",letquantity,"cartype",cartype,
				"bodycolorid",bodycolorid,"identity",identity,"selfmodel",selfmodel,"changeremark",changeremark,"picid",picid};
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "saveAskToSale");
		return result;
	}
	
	/**
	 * 在线选车
	 * 
	 */
	
	public String searchCar(String searchstr,String sprice,String smileage,String sage){
		// The four search filters arrive already as strings. This method does no parsing, so any
		// format rules for price, mileage or age are up to the caller and the service.
		Object[] paras={"searchstr",searchstr,"sprice",sprice,"smileage",smileage,"sage",sage};
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "searchCar");
		return result;
	}
	
	
	/**
	 * 消息列表
	 * 
	 */
	public String getNewsList(String uid){
		// The key is "userid" even though the Java parameter is named uid. Only the key string
		// matters to the service.
		Object[] paras={"userid",uid};
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "getNewsList");
		return result;
	}
	/**
	 * 用户信息（积分）
	 * 
	 */
	public String getUserItem(String employeeid){
		// Unlike the user-scoped methods, this one sends the key "employeeid" rather than
		// "userid".
		Object[] paras={"employeeid",employeeid};
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "getUserItem");
		return result;
	}
	/**
	 * 删除消息
	 * 
	 */
	public String delMessage(String mid, String userid){
		Object[] paras={"mid",mid,"userid",userid};
		// Both the message id and the user id go to the service, so the caller must supply the
		// owning user along with the message.
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "delMessage");
		return result;
	}
	/**
	 * 推荐车辆
	 * 
	 */
	public String getRecommend(String uid){
		Object[] paras={"userid",uid};
		// The remote operation is "recommend", not the Java method name. When matching methods to
		// service operations, compare this string rather than the method name.
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "recommend");
		return result;
	}
	/**
	 * 进行中的拍卖
	 * 
	 */
	public String getAuctioning(String uid){
		Object[] paras={"userid",uid};
		// Sent as operation "auction", with the single "userid" pair.
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "auction");
		return result;
	}
	
	/**
	 * 我的购物车
	 * 
	 */
	public String getCar(String uid){
		Object[] paras={"userid",uid};
		// The operation name is "iCar". The paged variant below uses "iCarByPage".
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "iCar");
		return result;
	}
	
	/**
	 * 我当前可竞价的车辆
	 * 
	 */
	public String getIBid(String uid){
		Object[] paras={"userid",uid};
		// Same single-pair layout as getCar, but it calls operation "iBid".
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "iBid");
		return result;
	}
	/**
	 * 用户竞价记录
	 * 
	 */
	public String getBid(String uid){
		Object[] paras={"userid",uid};
		// Operation names are passed verbatim, so the capital B in "Bid" is kept.
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "Bid");
		return result;
	}
	
	
	/**
	 * 用户拍品关注【其实是我的关注】
	 * 
	 */
	public String getAttentionCar(String uid){
		Object[] paras={"userid",uid};
		// The method name says AttentionCar, but the remote operation is "attentionInformation".
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "attentionInformation");
		return result;
	}
	
	/**
	 * 消息列表(最新的消息)
	 * 
	 */

	public String getNewsest(String uid){
		Object[] paras = { "userid", uid };
		// The remote operation is "getNewest", spelled differently from this method's name
		// getNewsest.
		String result = UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "getNewest");

		return result;
	}

	/**
	 * 添加关注
	 * 
	 */

	public String Attention(String auctionid, String userid){
		Object[] paras = { "auctionid", auctionid, "userid", userid };
		// Uses the same two keys as cancelAttention below, but calls operation "attention".
		String result = UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "attention");

		return result;
	}

	/**
	 * 拍品价格
	 * 
	 */

	public String getPrice(String auctionid){
		Object[] paras = { "auctionid", auctionid };
		// Sent as operation "price" with only the auction id. Compare checkPrice, which calls
		// "checkPrice" with the same single pair.
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "price");

		return result;
	}

	/**
	 * 拍品详情
	 * 
	 */
	public String getAuctionDetail(String auctionid){
		Object[] paras = { "auctionid", auctionid };
		String result = UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "getAuctionDetail");

		return result;

	}

	/**
	 * 竞价动作
	 * 
	 */

	public String commitPrice(String auctionID, String atype, String userid, String price, String Totalamount,
			String maxamount){
		// The key here is "auctionID" with capital ID, while every other method sends "auctionid".
		// "Totalamount" also keeps its capital T. Keys are sent exactly as spelled, so these must
		// match what the service expects.
		Object[] paras = { "auctionID", auctionID, "atype", atype, "userid", userid, "price", price, "Totalamount",
				Totalamount, "maxamount", maxamount };
		
		String result = UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "commitprice");
		return result;
	}

	/**
	 * 取消关注
	 * 
	 */
	public String cancelAttention(String auctionid, String userid){
		Object[] paras = { "auctionid", auctionid, "userid", userid };
		// Mirrors Attention, with the same pairs in the same order, but calls operation
		// "cancelAttention".
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "cancelAttention");

		return result;
	}

	/**
	 * 登陆
	 * 
	 */
	public String login(String user,String pwd,String usertype){
		Object[] paras={"user",user,"pwd",pwd,"usertype",usertype};
		// The operation name "Login" is capitalised. The usertype string is forwarded alongside
		// the credentials without being checked.
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "Login");
		return result;
	}
	
	/**
	 * 获取一张图像
	 * 
	 */
	public String getoneImageurl(String vid){
		Object[] paras={"vid",vid};
		// The operation string "getOneImageURl" has mixed casing and must be kept exactly.
		// getAllImageurl uses "getAllImageURl" the same way.
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "getOneImageURl");
		return result;
	}

	/**
	 * 获得所有图像地址
	 * 
	 */
	public String getAllImageurl(String vid){
		Object[] paras={"vid",vid};
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "getAllImageURl");
		return result;
	}

	/**
	 * 获得图片
	 * 
	 */
	public String getImage(String vid,String type){
		Object[] paras={"vid",vid,"type",type};
		// Adds a "type" pair to the image id; the value is forwarded without any check.
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "getImage");
		return result;
	}
	
	
	/**
	 * 我的竞价
	 * 
	 */
	public String judgeBid(String auctionid, String userid){
		Object[] paras={"auctionid",auctionid,"userid",userid};
		// Sends both auction and user ids to operation "judgeBid".
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "judgeBid");
		return result;
	}
	
	/**
	 * 最高出价
	 * 
	 */
	public String checkPrice(String auctionid){
		Object[] paras={"auctionid",auctionid};
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "checkPrice");
		return result;
	}
	
	
	/**
	 * 获得车况
	 * 
	 */
	public String getCheKuang(String vid){
		Object[] paras={"vid",vid};
		// The Java name getCheKuang maps to the remote operation "Auswertung03".
		String result=UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "Auswertung03");
		return result;
	}
	
	/**
	 * 获取出价过程
	 */
	public String getPriceHistory(String auctionid){
		Object[] paras = { "auctionid", auctionid };
		// This is the form without a retry count, which calls the four-argument invokeWebService.
		String result = UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "GetPriceHistory");

		return result;
	}
	
	/**
	 * 获取出价过程，可设置重试参数
	 */
	
	public String getPriceHistory(String auctionid,int retrytime){
		Object[] paras = { "auctionid", auctionid };
		// Identical to the single-argument overload except that retrytime goes to the
		// five-argument invokeWebService. The payload and operation name do not change.
		String result = UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "GetPriceHistory",retrytime);

		return result;
	}
	
	/**
	 * 获取竞价过程
	 */
	public String getBidHistory(String auctionid,String userid){
		Object[] paras = { "auctionid", auctionid ,"userid",userid};
		// Two pairs are sent, the auction and the user, and the reply is returned as received.
		String result = UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "GetBidHistory");
		return result;
		
	}
	
	/**
	 * 获取竞价过程，可设置重试参数
	 */
	public String getBidHistory(String auctionid,String userid,int retrytime){
		Object[] paras = { "auctionid", auctionid ,"userid",userid};
		// Like getBidHistory(String, String), but it forwards retrytime as the fifth argument.
		String result = UtilityClass.invokeWebService("http://www.cartrade.example/services/news", nameSpace, paras, "GetBidHistory",retrytime);
		return result;
		
	}
	
	/**
     * 消息分页数据
     */
    public String getNewsestByPage(String uid,int page){
            // The int page becomes a string with String.valueOf. Page 2 is sent as "2", and zero
            // or negative values pass through unchanged, for example "-1".
            Object[] paras = { "userid", uid,"page",String.valueOf(page ) };
            String result = UtilityClass.invokeWebService(
                            "http://www.cartrade.example/services/news", nameSpace, paras,
                            "getNewestByPage");
    
            return result;
    }
    
    
    /**
     * 获取购物车分页数据
     */
    public String getCarByPage(String uid,int page){
            Object[] paras = { "userid", uid,"page",String.valueOf(page ) };
            // Same layout as getCarByPage's unpaged counterpart, plus a "page" pair, sent to
            // operation "iCarByPage".
            String result = UtilityClass.invokeWebService(
                            "http://www.cartrade.example/services/news", nameSpace, paras,
                            "iCarByPage");
    
            return result;
    }
    
    /**
     * 获取可竞价车辆分页数据
     */
    public String getIBidByPage(String uid,int page){
            // Paged form of getIBid. The page number is converted with String.valueOf before it
            // goes into the array.
            Object[] paras = { "userid", uid,"page",String.valueOf(page) };
            String result = UtilityClass.invokeWebService(
                            "http://www.cartrade.example/services/news", nameSpace, paras,
                            "iBidByPage");
    
            return result;
    }
    
    
    /**
     * 获取关注分页数据
     */
    public String getAttentionCarByPage(String uid,int page){
            // Paged form of getAttentionCar. The remote name is "attentionInformationByPage".
            Object[] paras = { "userid", uid,"page",String.valueOf(page)};
            String result = UtilityClass.invokeWebService(
                            "http://www.cartrade.example/services/news", nameSpace, paras,
                            "attentionInformationByPage");
    
            return result;
    }
    
    
    /**
     * 在线选车分页数据
     */
    public String searchCarByPage(String searchstr,String sprice,String smileage,String sage,int page){
            // Keeps searchCar's four filter pairs in the same order and appends "page" as the
            // fifth pair, giving ten entries in all.
            Object[] paras = { "searchstr", searchstr,"sprice",sprice ,"smileage",smileage,"sage",sage,"page",String.valueOf(page)};
            String result = UtilityClass.invokeWebService(
                            "http://www.cartrade.example/services/news", nameSpace, paras,
                            "searchCarByPage");
    
            return result;
    }
	
	
}
