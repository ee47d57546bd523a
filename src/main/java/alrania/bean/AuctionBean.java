package alrania.bean;

import java.io.Serializable;

/*
 * 拍卖
 */
public class AuctionBean implements Serializable{

}
