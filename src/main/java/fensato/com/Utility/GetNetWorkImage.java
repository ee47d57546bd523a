package fensato.com.Utility;

/**
 * 网络图片获取类。界面只创建它，图片由FLImageLoader加载。
 */
public class GetNetWorkImage {
}
