/*
 * Shows a list of auction cars in one of several modes chosen by the "auctiontype" intent extra,
 * fetching rows on worker threads and binding them through AuctionAdapter into a CustomListView.
 * onCreate reads the extras, turns search labels into server codes and sets the empty-state text,
 * then loaddate runs rb, which fetches and parses the first page into the shared list and posts
 * message 1. The handler then shows either the message view or the list. In the paged modes,
 * reaching the end calls onLoad, which runs morerb to fetch the next page and post messages 2 to 5
 * that append rows or end paging. The page counter, list and result are shared by the worker
 * threads and the UI thread, and sorting rearranges the loaded list in place from the spinner
 * field and the order button.
 */
package alrania.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import chevip.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.oschina.app.AppContext;

import alrania.Interface.AutomobileTradingInterface;
import alrania.adpter.AuctionAdapter;
import alrania.main.base.BaseActivity;
import alrania.widget.CustomListView;

import fensato.com.Utility.ComparatorFloatMap;
import fensato.com.Utility.ComparatorMap;
import fensato.com.Utility.GetNetWorkImage;
import fensato.com.Utility.MyApplication;
import fensato.com.pase.AutomobileTradingParseSax;

/**
 * 竞拍
 */
public class Auction extends BaseActivity implements  CustomListView.OnRefreshListener, CustomListView.OnLoadListener, AbsListView.OnScrollListener  {
    /**
     * Pull-to-refresh list with a load-more footer; this activity is registered as its refresh,
     * load and scroll listener.
     */
    private CustomListView listview1;
    /**
     * Mode label from the intent, compared by exact string throughout to choose the request,
     * adapter type, paging and default sort order.
     */
    String auctiontype;
    /**
     * Licence passed by the caller: the first-page binding scrolls to the row whose LICENSE equals
     * it, and it is handed to the adapter.
     */
    private String nlicense;
    /**
     * Set by rb just before message 1; the handler uses it to build the adapter.
     */
    private Context mContext;
    /**
     * Empty-state text, shown instead of the list when the first page has no data; tapping it
     * opens the 竞拍 mode.
     */
    TextView tvMessage;
    private TextView tvTitle;
    private Spinner spOrderField;
    private LinearLayout llorder; //排序
    private Button btOrderType;
    Button btRefresh;
    private Thread t1,t2;
    int height=0;
    /**
     * Raw reply of the last first-page request, written by rb and read by the handler on message 1
     * to decide whether there is data.
     */
    String result="";
    private AuctionAdapter adpter; //竞拍
    /**
     * Rows shared by every path: replaced by rb, appended by the handler, sorted in place by
     * reorder, read by onStart, and set to null in onDestroy.
     */
    private List<Map<String, Object>> list = null; //竞拍
    GetNetWorkImage gi=new GetNetWorkImage();
    /**
     * Read from AppContext in onCreate and again in onStart, so a login made on another screen is
     * picked up on return.
     */
    String userid="";
    ProgressDialog pd;
    /**
     * Search criteria for 查询结果; after onCreate, sprice, smileage and sage hold server codes
     * instead of labels.
     */
    private String searchstr;
    private String sprice;
    private String smileage;
    private String sage;
    private boolean havedata=true; //还有数据
    /**
     * Number of the last page requested: rb fetches with it, btRefresh and onRefresh reset it to
     * 1, morerb advances it and steps it back on failure.
     */
    private int page=1; //当前页码
    /**
     * Set first in onDestroy so that messages still queued are ignored by the handler.
     */
    boolean isdestory = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before initControls, which already branches on auctiontype.
        auctiontype=this.getIntent().getStringExtra("auctiontype");
        nlicense=this.getIntent().getStringExtra("nlicense");
        setContentView(R.layout.auction_list);
        MyApplication.getInstance().AddActivity(this);
        // Must run before the branches below, since they set text on btOrderType and tvMessage.
        this.initControls();

        if("查询结果".equals(auctiontype))
        {
            searchstr = this.getIntent().getStringExtra("searchstr");
            sprice = this.getIntent().getStringExtra("sprice");
            smileage = this.getIntent().getStringExtra("smileage");
            sage = this.getIntent().getStringExtra("sage");
            //转换查询时的价格、里程、车龄代码
            String[] prices={"不限","5万以下","5-8万","8-12万","12-18万","18-25万","25-40万","40-80万","80万以上"};
            String[] mileages={"不限","1万公里以下","3万公里以下","5万公里以下","10万公里以下","10万公里以上"};
            String[] ages={"不限","1年以内","2年以内","3年以内","3-5年","5-8年","8年以上"};
            String[] pricesvalue={"","5","8","12","18","25","40","80","81"};
            String[] mileagesvalue={"","1","3","5","10","11"};
            String[] agesvalue={"","1","2","3","5","8","9"};
            int i;
            for(i=0;i<prices.length;i++)
            {
                if(prices[i].equals(sprice))
                {
                    sprice=pricesvalue[i];
                    break;
                }
            }
            for(i=0;i<mileages.length;i++)
            {
                if(mileages[i].equals(smileage))
                {
                    smileage=mileagesvalue[i];
                    break;
                }
            }
            for(i=0;i<ages.length;i++)
            {
                if(ages[i].equals(sage))
                {
                    sage=agesvalue[i];
                    break;
                }
            }
        }
        else if("买到的车".equals(auctiontype))
        {
            //买到的车为已结束，默认为倒序
            this.btOrderType.setText("倒序");
            this.tvMessage.setText("您暂未成功购买示例拍卖网竞拍或竞标的车辆，您可以到“首页”精品推荐、拍卖预告或“找车”查找喜欢的二手车！");
        }else if("最新成交".equals(auctiontype))
        {
            this.btOrderType.setText("倒序");
        }else if("关注的车".equals(auctiontype))
        {
            this.tvMessage.setText("您暂未关注车辆，查看“车辆详情”时，可以点击“添加关注”关注该车，关注后拍卖倒计时一个小时会有信息提醒您。");
        }else if("出价的车".equals(auctiontype))
        {
            this.tvMessage.setText("您暂未参与过示例拍卖网竞拍或竞标，您可以到“首页”精品推荐、拍卖预告或“找车”查找喜欢的二手车！");
        }
        // Tapping the message starts a fresh screen in 竞拍 mode and finishes this one, so the back
        // stack does not grow.
        this.tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intenta=new Intent(Auction.this,Auction.class);
                intenta.putExtra("auctiontype","竞拍");
                startActivity(intenta);
                finish();
            }
        });
        // userid is read before loaddate because rb sends it with every request.
        AppContext appContext=(AppContext)getApplicationContext();
        userid=appContext.getUserid();
        // The title is the mode label itself.
        this.tvTitle.setText(auctiontype);
        //列表
        loaddate();//加载数据
    }
    //返回时刷新关注状态
    @Override
    protected void onStart() {
        // On every return, each row's ATTENTION flag is matched to AppContext.favorite keyed by
        // the integer AUCTIONID: a key present sets "1", absent sets "0". The adapter is told only
        // when some flag changed, and nothing is done without rows or a logged-in user.
        super.onStart();
        AppContext appContext=(AppContext)getApplicationContext();
        userid=appContext.getUserid();
        //关注状态
        if(list!=null&&list.size()>0)
        {
            if(userid!=null&&userid.length()>0)
            {
                boolean needtorefresh=false;
                for(Map<String,Object> item:list)
                {
                    if(appContext.favorite.containsKey(Integer.parseInt(item.get("AUCTIONID").toString())))
                    {
                        if("0".equals(item.get("ATTENTION").toString()))
                        {
                            item.put("ATTENTION","1");
                            needtorefresh=true;
                        }
                    }else if("1".equals(item.get("ATTENTION").toString())){
                        item.put("ATTENTION","0");
                        needtorefresh=true;
                    }
                }
                if(needtorefresh)
                adpter.notifyDataSetChanged();
            }
        }

    }
    //第一次进入该页面加载数据
    private void loaddate()
    {
        // The dialog is cancelled by the handler on message 1; the request itself runs off the UI
        // thread.
        pd=new ProgressDialog(Auction.this);
        pd.setMessage("正在加载数据，请稍候...");
        pd.show();
        t1=new Thread(rb);
        t1.start();
    }
    //加载第一页数据
    private Runnable rb=new Runnable(){
        // Held as fields of the runnable, so one interface and one parser serve every run of rb.
        AutomobileTradingInterface ai=new AutomobileTradingInterface();
        AutomobileTradingParseSax autSax=new AutomobileTradingParseSax();
        public void run(){
            try {
                list = new ArrayList<Map<String, Object>>();
                // 竞拍 and 竞标 are fetched in one request without a page; the other modes ask for the
                // current page, which is 1 for a first load.
                if("竞拍".equals(auctiontype))
                {
                    result=ai.getAuctioning(userid);
                }else if("竞标".equals(auctiontype))
                {
                    result=ai.getBid(userid);
                }else if("买到的车".equals(auctiontype))
                {
                    result=ai.getCarByPage(userid,page);
                }else if("出价的车".equals(auctiontype))
                {
                    result=ai.getIBidByPage(userid,page);
                }else if("查询结果".equals(auctiontype))
                {
                    result=ai.searchCarByPage(searchstr,sprice,smileage,sage,page);
                }else if("关注的车".equals(auctiontype))
                {
                    result=ai.getAttentionCarByPage(userid,page);
                }else if("最新成交".equals(auctiontype))
                {
                    result=ai.getNewsestByPage(userid,page);
                }
                // The parsed rows replace the shared list before message 1 is posted, so the
                // handler binds them.
                list=autSax.getData(result);
                mContext = Auction.this;
                // The handler decides empty or not from result, not from the parsed list.
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed request shows the message view, as an empty reply does.
                result="";
                handler.sendEmptyMessage(1);
            }
        }
    };
    //下滑加载
    private Runnable morerb=new Runnable(){
        AutomobileTradingInterface ai=new AutomobileTradingInterface();
        AutomobileTradingParseSax autSax=new AutomobileTradingParseSax();
        public void run(){
            // The page is advanced before the request, and every failure path steps it back so the
            // next attempt asks for the same page. Example: loading page 3 fails, page goes back
            // to 2, and the next onLoad asks for 3 again.
            page+=1;
            try {
                List<Map<String, Object>> newlist = new ArrayList<Map<String, Object>>();
                String newresult="";
                if("买到的车".equals(auctiontype))
                {
                    newresult=ai.getCarByPage(userid,page);
                }else if("出价的车".equals(auctiontype))
                {
                    newresult=ai.getIBidByPage(userid,page);
                }else if("查询结果".equals(auctiontype))
                {
                    newresult=ai.searchCarByPage(searchstr,sprice,smileage,sage,page);
                }else if("关注的车".equals(auctiontype))
                {
                    newresult=ai.getAttentionCarByPage(userid,page);
                }else if("最新成交".equals(auctiontype))
                {
                    newresult=ai.getNewsestByPage(userid,page);
                }else return;
                // "ERRORE" ends paging for good (message 3). "ERRORS", no data or a reply without
                // rows only marks this load as failed (message 4) and leaves paging open.
                if("ERRORE".equals(newresult))
                {
                    handler.sendEmptyMessage(3);
                }else if("ERRORS".equals(newresult)||"没有找到任何数据！".equals(newresult))
                {
                    page-=1;
                    handler.sendEmptyMessage(4);
                }else{
                    newlist=autSax.getData(newresult);
                    // list is null once onDestroy has run; the method then returns without posting
                    // anything.
                    if(newlist==null||list==null) return;
                    if(newlist!=null&&newlist.size()>0)
                    {
                        // The rows go to the handler, which appends them on the UI thread and tells
                        // the adapter (message 2 or 5). A page has 10 rows, so a shorter page is the
                        // last one and message 5 turns off loading more.
                        if(newlist.size()<10)
                        {
                            handler.obtainMessage(5, newlist).sendToTarget();
                        }else handler.obtainMessage(2, newlist).sendToTarget();
                    }else{
                        page-=1;
                        handler.sendEmptyMessage(4);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                page-=1;
                handler.sendEmptyMessage(4);
            }
        }
    };
    /**
     * Created on the UI thread, so every view and adapter change happens there. Codes: 1 first
     * page done, 2 page appended with more to come, 3 no more pages, 4 load failed, 5 last page
     * appended.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the screen was left are dropped.
            if(isdestory) return;
            if(msg.what==1){
                if(pd!=null)
                {
                    pd.cancel();
                }
                // These error replies, and the empty result that rb stores on an exception, all
                // count as no data.
                if("ERRORE".equals(result)||"ERRORS".equals(result)||"没有找到任何数据！".equals(result)||"".equals(result))
                {
                    listview1.setVisibility(View.GONE);
                    llorder.setVisibility(View.GONE);
                    tvMessage.setVisibility(View.VISIBLE);
                }else{
                    tvMessage.setVisibility(View.GONE);
                    listview1.setVisibility(View.VISIBLE);
                    llorder.setVisibility(View.VISIBLE);
                    //绑定数据
                    Integer type=null;
                    if("买到的车".equals(auctiontype))
                    {
                        type=2;
                    }else if("出价的车".equals(auctiontype))
                    {
                        type=2;
                    } else if("关注的车".equals(auctiontype))
                    {
                        type=1;
                    }else if("最新成交".equals(auctiontype))
                    {
                        type=3;
                    }
                    // A new adapter over the current list is built on every message 1, including
                    // after a refresh.
                    adpter = new AuctionAdapter(mContext,list,userid,type,nlicense);
                    listview1.setAdapter(adpter);
                    int i;
                    // Scrolls to the caller's licence, one row above it when possible. Example: a
                    // match at index 4 selects 3; a match at index 0 selects 0. Only the first
                    // match counts.
                    for(i=0;i<list.size();i++)
                    {
                        if(nlicense!=null&&nlicense.equals(list.get(i).get("LICENSE")))
                        {
                            if(i==0){
                                listview1.setSelection(i);
                            }
                            else{
                                listview1.setSelection(i-1);
                            }
                            break;
                        }
                    }
                    // A paged mode whose first page has fewer than 10 rows has nothing more, so
                    // load-more is turned off. Example: 7 rows show "全部加载完毕".
                    if(("最新成交".equals(auctiontype)||"出价的车".equals(auctiontype)||"查询结果".equals(auctiontype)||"关注的车".equals(auctiontype)||"买到的车".equals(auctiontype))&&list.size()<10)
                    {
                        listview1.setLoadMoreViewText("全部加载完毕");
                        listview1.setProgressGone();
                        listview1.setonLoadListener(null);
                    }else if("最新成交".equals(auctiontype)||"出价的车".equals(auctiontype)||"查询结果".equals(auctiontype)||"关注的车".equals(auctiontype)||"买到的车".equals(auctiontype))
                    {
                        // A full first page, also after a refresh, arms loading more again.
                        listview1.setonLoadListener(Auction.this);
                    }
                    listview1.onRefreshComplete();
                }
                // New data arrives in server order, so the sort controls go back to the first
                // field and to the list's default order: 倒序 for the ended cars of 买到的车 and
                // 最新成交, else 顺序.
                spOrderField.setSelection(0);
                btOrderType.setText("买到的车".equals(auctiontype)||"最新成交".equals(auctiontype)?"倒序":"顺序");
            }
            else if(msg.what==2){
                // msg.obj is the page list built by morerb; appending here on the UI thread keeps
                // the list and the adapter's notify in step.
                list.addAll((List<Map<String, Object>>)msg.obj);
                adpter.notifyDataSetChanged();
                listview1.onLoadComplete();
            }else if(msg.what==3){
                listview1.setLoadMoreViewText("全部加载完毕");
                listview1.setProgressGone();
                listview1.setonLoadListener(null);
            }else if(msg.what==4){
                listview1.setLoadMoreViewText("加载失败");
                listview1.setProgressGone();
            }else if(msg.what==5){
                list.addAll((List<Map<String, Object>>)msg.obj);
                adpter.notifyDataSetChanged();
                listview1.setLoadMoreViewText("全部加载完毕");
                listview1.setProgressGone();
                listview1.setonLoadListener(null);
            }
            super.handleMessage(msg);
        }
    };

    private void initControls()
    {
        listview1 = (CustomListView) findViewById(R.id.listView1);
        // The same five paged modes as in the handler; 竞拍 and 竞标 come in one request, so their
        // footer reads all loaded from the start.
        if("最新成交".equals(auctiontype)||"出价的车".equals(auctiontype)||"查询结果".equals(auctiontype)||"关注的车".equals(auctiontype)||"买到的车".equals(auctiontype))
        {
            //加载更多
            listview1.setonLoadListener(this);
        }else{ //全部加载完毕
            listview1.setLoadMoreViewText("全部加载完毕");
        }
        //刷新
        listview1.setonRefreshListener(this);
        listview1.setOnScrollListener(this);
        tvMessage=(TextView)this.findViewById(R.id.tvMessage);
        tvTitle=(TextView)this.findViewById(R.id.tvTitle);
        //排序
        llorder=(LinearLayout)this.findViewById(R.id.llorder);
        spOrderField=(Spinner)this.findViewById(R.id.spOrderField);
        // Position 0, 结束时间, is the field the handler resets to after each first-page load; reorder
        // maps these labels to row keys.
        String[] orderFields = {"结束时间", "开始时间", "车辆类别", "车牌号码", "行驶里程"};
        ArrayAdapter<String> adapterOrderField =new ArrayAdapter<String>(this,R.layout.custom_spinner_item,orderFields);
        adapterOrderField.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOrderField.setAdapter(adapterOrderField);
        // reorder does nothing until the adapter exists, so a selection made before the first load
        // only changes the spinner.
        spOrderField.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent, View view, int position, long id) {
                String value=spOrderField.getSelectedItem().toString();
                // Choosing mileage switches the order to 倒序 before sorting.
                if("行驶里程".equals(value))
                {
                    btOrderType.setText("倒序");
                }
                reorder();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {    }
        });
        // The spinner listener refers to btOrderType, which is assigned here; the listener only
        // reads it when a selection happens.
        btOrderType=(Button)this.findViewById(R.id.btOrderType);
        btOrderType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button label itself is the sort direction that reorder reads, so toggling it
                // and re-sorting is all a click does.
                if(btOrderType.getText().toString().equals("顺序"))
                {
                    btOrderType.setText("倒序");
                }else btOrderType.setText("顺序");
                reorder();
            }
        });
        btRefresh=(Button)this.findViewById(R.id.btRefresh);
        btRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as loaddate, plus resetting page to 1, so the reload starts from the first
                // page.
                tvMessage.setVisibility(View.GONE);
                pd=new ProgressDialog(Auction.this);
                pd.setMessage("正在加载数据，请稍候...");
                pd.show();
                page=1;
                t1=new Thread(rb);
                t1.start();
            }
        });
        View returnbtn=this.findViewById(R.id.returnbtn);
        returnbtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }
    //排序
    private void reorder()
    {
        // Sorts the shared list in place and redraws: direction 0 for 顺序 and 1 otherwise, MILEAGE
        // with ComparatorFloatMap and the other fields with ComparatorMap. An unknown label leaves
        // the order and still redraws.
        if(adpter!=null)
        {
            String value=spOrderField.getSelectedItem().toString();
            String fieldname="";
              if("车辆类别".equals(value))
            {
                fieldname="CARTYPENAME";
                ComparatorMap comparator = new ComparatorMap(fieldname,"顺序".equals(btOrderType.getText().toString())?0:1);
                Collections.sort(list, comparator);
            }else if("车牌号码".equals(value))
            {
                fieldname="LICENSE"; //车牌号码
                ComparatorMap comparator = new ComparatorMap(fieldname,"顺序".equals(btOrderType.getText().toString())?0:1);
                Collections.sort(list, comparator);
            }
            else if("开始时间".equals(value))
            {
                fieldname="BDATE"; //开始时间
                ComparatorMap comparator = new ComparatorMap(fieldname,"顺序".equals(btOrderType.getText().toString())?0:1);
                Collections.sort(list, comparator);
            }else if("结束时间".equals(value))
            {
                fieldname="EDATE"; //结束时间
                ComparatorMap comparator = new ComparatorMap(fieldname,"顺序".equals(btOrderType.getText().toString())?0:1);
                Collections.sort(list, comparator);
            }
            else if("行驶里程".equals(value))
            {
                fieldname="MILEAGE"; //里程
                ComparatorFloatMap comparator = new ComparatorFloatMap(fieldname,"顺序".equals(btOrderType.getText().toString())?0:1);
                Collections.sort(list, comparator);
            }
            adpter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Marked before fields are cleared, so any handler message still queued returns early
        // instead of touching the null list and adapter.
        isdestory=true;
        if(pd!=null)
        {
            pd.cancel();
            pd=null;
        }
        if(list!=null)
        {
            list=null;
        }
        if(gi!=null)
            gi=null;
        if(adpter!=null){
            adpter=null;
        }
        if(rb!=null)
            handler.removeCallbacks(rb);
        if(morerb!=null)
            handler.removeCallbacks(morerb);
        System.gc();
        super.onDestroy();
    }
    //加载更多
    @Override
    public void onLoad() {
        // Called by the list when load-more triggers; each call starts a new thread running
        // morerb.
        t2=new Thread(morerb);
        t2.start();
    }
    //下拉刷新
    @Override
    public void onRefresh() {
        // Pull-down reloads from page 1 without a dialog; the handler then rebuilds the adapter
        // and calls onRefreshComplete.
        page=1;
        t1=new Thread(rb);
        t1.start();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops with the last item visible, the list is asked to start loading
        // more.
        if(scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            //判断是否需要加载下一页
            if(view.getLastVisiblePosition()==view.getCount()-1)
            {
                //加载更多
                listview1.onLoad();
                adpter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This activity is registered as the list's scroll listener, so positions are passed on to
        // the list's own onScroll.
        listview1.onScroll(view, firstVisibleItem, visibleItemCount,
                totalItemCount);
    }
}
