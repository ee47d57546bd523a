/*
 * A car search form. Three spinners are filled from fixed option arrays for price, mileage and
 * age, and there is a keyword field. One click listener either closes the screen or, when at least
 * one criterion is set, starts Auction with the criteria as string extras.
 */
package alrania.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import chevip.main.R;

import alrania.main.base.BaseActivity;

public class SearchCarActivity extends BaseActivity {
    private Spinner sprice, smileage, sage;
    private EditText searchstr;
    /**
     * Entry 0, "不限", means no filter. The search check compares the selected text against this
     * exact string, so the label and the check must change together.
     */
    String[] prices = {"不限", "5万以下", "5-8万", "8-12万", "12-18万",
            "18-25万", "25-40万", "40-80万", "80万以上"};
    String[] mileages = {"不限", "1万公里以下", "3万公里以下",
            "5万公里以下", "10万公里以下", "10万公里以上"};
    String[] ages = {"不限", "1年以内", "2年以内", "3年以内", "3-5年",
            "5-8年", "8年以上"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.searchcar);

        //各个下拉菜单
        sprice = (Spinner) findViewById(R.id.sprice);
        smileage = (Spinner) findViewById(R.id.smileage);
        sage = (Spinner) findViewById(R.id.sage);
        //关键字
        searchstr = (EditText) findViewById(R.id.searchstr);
        //1、价格下拉框
        ArrayAdapter<String> price = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, prices);
        // The first layout draws the collapsed spinner; this one draws the rows of the opened
        // list.
        price.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprice.setAdapter(price);
        //2、里程下拉框
        ArrayAdapter<String> mileage = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mileages);
        mileage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        smileage.setAdapter(mileage);
        //3、车龄下拉框
        ArrayAdapter<String> age = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ages);
        age.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sage.setAdapter(age);

        //返回按钮
        View returnbtn = findViewById(R.id.returnbtn);
        returnbtn.setOnClickListener(listener);
        //查询按钮
        View btSearch = findViewById(R.id.btSearch);
        btSearch.setOnClickListener(listener);

    }

    /**
     * One listener serves both buttons, dispatched by view id.
     */
    private View.OnClickListener listener =
            new View.OnClickListener() {
                public void onClick(View v) {
                    if (v.getId() == R.id.returnbtn) {
                        SearchCarActivity.this.finish();
                    } else if (v.getId() == R.id.btSearch) {
                        //进行查询，至少需要一项查询条件
                        if ("".equals(searchstr.getText().toString().trim()) &&
                                (sprice.getSelectedItem() == null || "不限".equals(sprice.getSelectedItem().toString()))
                                && (smileage.getSelectedItem() == null || "不限".equals(smileage.getSelectedItem().toString()))
                                && (sage.getSelectedItem() == null || "不限".equals(sage.getSelectedItem().toString()))) {
                            // Shown when the trimmed keyword is empty and every spinner is null or
                            // "不限". Keyword "  " with all three at "不限" lands here; an empty
                            // keyword with price "5万以下" goes on to search.
                            Toast.makeText(SearchCarActivity.this, "请输入至少一项查询条件", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(SearchCarActivity.this, Auction.class);
                            // Marks the Auction screen as showing search results.
                            intent.putExtra("auctiontype", "查询结果");
                            // The keyword is sent untrimmed, and the spinners send their display
                            // text, e.g. "5-8万", not an index.
                            intent.putExtra("searchstr", searchstr.getText().toString());
                            intent.putExtra("sprice", sprice.getSelectedItem().toString());
                            intent.putExtra("smileage", smileage.getSelectedItem().toString());
                            intent.putExtra("sage", sage.getSelectedItem().toString());
                            startActivity(intent);
                        }
                    }

                }
            };


    protected void onDestroy() {
        // Requests a collection before the superclass teardown; the VM may ignore it.
        System.gc();
        super.onDestroy();
    }
}
