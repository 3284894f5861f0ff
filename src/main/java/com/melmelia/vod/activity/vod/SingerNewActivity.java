/*
 * Shows a list of singers grouped by the first letter of their pinyin, with a letter sidebar, a
 * search box and a pop-up letter overlay. PageTask runs getData in the background, and getData
 * asks SingerDal for the singers of each of the 27 letters. Only the letters that have singers
 * become groups, and their positions are recorded in alphaIndexer and sections. The letter sidebar
 * uses those positions to jump the list and briefly show the touched letter. Every search sets
 * typeValue and id to 6 and starts a new PageTask, so loads and searches share the fields id,
 * typeValue, entity, isRank, alphaIndexer and sections.
 */
package com.melmelia.vod.activity.vod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmelia.vod.BaseActivity;
import com.melmelia.vod.R;
import com.melmelia.vod.adapter.SingerParentAdapter;
import com.melmelia.vod.config.Config;
import com.melmelia.vod.config.SortEnum;
import com.melmelia.vod.dal.SingerDal;
import com.melmelia.vod.entity.SingerClassEntity;
import com.melmelia.vod.entity.SingerEntity;
import com.melmelia.vod.util.ToastUtil;
import com.melmelia.vod.util.Tools;
import com.melmelia.vod.widget.CustomLetterListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The fields below are written in onCreate, InitialView and search, and read by getData, which
 * runs on the background thread of each PageTask.
 */
public class SingerNewActivity extends  BaseActivity {

    /**
     * Selects the query mode: 6 means a keyword query driven by typeValue, and any other value
     * means a plain category listing; search() always switches it to 6.
     */
    private int id=0;
    private SingerDal dal;
    /**
     * Keyword passed to every keyword query in getData; it starts from the intent and is replaced
     * on each search, with an empty string when the box is empty.
     */
    private String typeValue;
    private String title;
    /**
     * Optional singer class from the intent; its NAME becomes the title, and its REGID and CLSID
     * choose the area and genre filters in getData.
     */
    private SingerClassEntity entity;
    private Context context;
    private EditText txtSearch = null;
    private ImageButton searchBtn = null;
    private ListView personList;
    private Handler handler;
    private TextView overlay;
    private TextView txtMsg = null;
    /**
     * A single shared instance, so handler.removeCallbacks can cancel a pending hide before a new
     * one is scheduled.
     */
    private OverlayThread overlayThread;

    private SingerParentAdapter adapter;
    private RelativeLayout searchBg;

    private RelativeLayout body_progressBar;

    private CustomLetterListView customLetterListView;
    /**
     * Rebuilt on every getData call; each value is the index of that letter's group in the outer
     * list handed to the adapter.
     */
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    /**
     * The order here fixes the group order in the list, with "#" last as the group for names whose
     * pinyin starts with no letter.
     */
    public String[] alphabet={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#"};

    /**
     * Indexed by group position, so sections[i] is the letter of group i; only the first
     * list.size() slots are filled on each load.
     */
    private String[] sections;// 存放存在的汉语拼音首字母

    private Button back;
    /**
     * True only when the sort setting equals CLICK; it is passed to every SingerDal query in
     * getData.
     */
    boolean isRank=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Intent extras and the sort setting must be read before InitialView, because InitialView
        // starts the first load. Any exception shows an error toast and closes the activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letter_separate_layout);
        try {
            context = this;
            if (getIntent().getSerializableExtra("singerClass") != null) {
                entity = (SingerClassEntity) getIntent().getSerializableExtra("singerClass");
            }
            id = getIntent().getIntExtra("id",0);
            typeValue = getIntent().getStringExtra("typeValue");
            title = getIntent().getStringExtra("title");
            // sort and prefs are inherited from BaseActivity; when sort is unset it comes from
            // preferences, with CLICK as the default. Both branches set isRank only for CLICK.
            if (sort == null) {
                sort=prefs.getString("sort",SortEnum.CLICK.toString());
                if(sort.equals(SortEnum.CLICK.toString())){
                    isRank=true;
                }
            } else {
                if(sort.equals(SortEnum.CLICK.toString())){
                    isRank=true;
                }
            }
            InitialView();
        } catch (Exception e) {
            ToastUtil.showToastAndCancel(context, context.getString(R.string.public_error));
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化控件属性
     * */
    public void InitialView() throws Exception {
        // dal must exist before the PageTask below is executed, since getData queries through it.
        dal = new SingerDal(context);
        // 设置主页标题文本
        TextView title = (TextView)findViewById(R.id.txtAppTitle);
        // Without a singer class the title comes from the title extra, otherwise from the class
        // NAME; an empty string in either case falls back to the home title.
        if(  entity == null){
            title.setText(this.title);
            if ("".equals(this.title))
                title.setText(R.string.txt_home_title);
        }else{
            title.setText(entity.NAME);
            if ("".equals(entity.NAME))
                title.setText(R.string.txt_home_title);
        }
        txtMsg=(TextView)findViewById(R.id.txtMsg);
        personList= (ListView) findViewById(R.id.list_view);
        customLetterListView = (CustomLetterListView) findViewById(R.id.LetterListView);
        searchBg=(RelativeLayout)findViewById(R.id.search_bg);
        /** 设置字母导航触摸监听 */
        customLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        // The editor action runs the search and returns false, so the keyboard's default handling
        // still happens.
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                search();
                return false;
            }
        });
        searchBtn = (ImageButton) findViewById(R.id.search_btn);
        // The text box shares the button's listener, but that listener only reacts to the search
        // button id, so tapping the box does not search.
        txtSearch.setOnClickListener(onClickListener);
        searchBtn.setOnClickListener(onClickListener);
        body_progressBar=(RelativeLayout)findViewById(R.id.list_progressBar);
        // The progress bar is shown before the first load and hidden again in
        // PageTask.onPostExecute.
        body_progressBar.setVisibility(View.VISIBLE);
        // The Handler is made on the UI thread before the task starts, because doInBackground and
        // onPostExecute post their progress-bar changes through it.
        handler=new Handler();
        PageTask pageTask=new PageTask();
        pageTask.execute();
        overlayThread=new OverlayThread();
        initOverlay();
        back=(Button) findViewById(R.id.backBtn);
        // 返回事件
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RedirectTypeActivity(); //返回到上一页(歌手分类)
            }
        });



        // 整个列表的item点击事件(跳转指定的歌手歌曲页)
        personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RedirectSongActivity(view);
            }
        });
        // In keyword mode set from the intent, the search bar and letter sidebar are hidden; later
        // searches set id to 6 but do not hide them.
        if(this.id == 6){
            searchBg.setVisibility(View.GONE);
            customLetterListView.setVisibility(View.GONE);
        }

        // Every change to the text reruns search, so each keystroke starts another PageTask and
        // the last one to finish sets the list.
        txtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                search();
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    /**
     * 	搜索按钮点击事件
     * */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        // Only the search button triggers a search here; clicks from the text box pass through
        // without effect.
        public void onClick(View v) {
            if (v.getId() == R.id.search_btn) {
                search();
            }
        }
    };

    /**
     * 由item是跳到歌曲页
     * @param v  view
     * */
    public void RedirectSongActivity(View v){
        Intent intent  = new Intent();
        try{
            intent.setClass(context, SongActivity.class);
            Bundle bundle  = new Bundle();
            TextView tvSingerId = (TextView)v.findViewById(R.id.number);
            TextView tvSingerName = (TextView)v.findViewById(R.id.name);
            int singerId = Integer.parseInt(tvSingerId.getText().toString());
            String singerName = tvSingerName.getText().toString();
            bundle.putInt("id",3);
            bundle.putInt("singerId", singerId);
            bundle.putString("singerName", singerName);
            bundle.putString("title", singerName);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * 为ListView填充数据
     *
     * @param list 按首字母分组的歌手列表
     */
    private void setAdapter(List<List<SingerEntity>> list) {
        // A new adapter is built for every non-empty load and replaces the old one.
        adapter = new SingerParentAdapter(this, list);
        personList.setAdapter(adapter);
    }


    /**
     * 初始化汉语拼音首字母弹出提示框
     */
    private void initOverlay() {
        // The overlay is added as its own window that can take neither focus nor touches, so
        // touches reach the list beneath. onDestroy removes it from the window manager.
        overlay = (TextView) LayoutInflater.from(this).inflate(
                R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    /**
     * Returns the upper-cased first non-blank character when it is an ASCII letter, else "#". For
     * example, " abc" gives "A", "9x" gives "#", and null or a blank string gives "#".
     */
    public static String getAlpha(String word) {
        String alpha;
        if(word==null){
            alpha="#";
        } else if(word.trim().length()==0){
            alpha="#";
        } else {
            char first=word.trim().substring(0,1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            alpha=pattern.matcher(first+"").matches()?(first+"").toUpperCase():"#";
        }
        return alpha;
    }
    /**
     * 按首字母分组查询歌手列表，并记录各字母对应的列表位置
     *
     * @return 按首字母分组的歌手列表
     */
    private List<List<SingerEntity>> getData() {
        List<SingerEntity> entityList=new ArrayList<SingerEntity>();
        List<List<SingerEntity>> list=new ArrayList<List<SingerEntity>>();
        List<SingerEntity> item=new ArrayList<SingerEntity>();
        alphaIndexer=new HashMap<String, Integer>();
        sections=new String[5000];
        // A value of "0" for REGID or CLSID, or no singer class at all, means no filter on that
        // field. The four branches below cover no filter, area only, genre only, and both.
        String addressId = entity == null ? "0" : String.valueOf(entity.REGID);
        String genderId = entity == null ? "0" : String.valueOf(entity.CLSID);
        List<SingerEntity> temp=null;
        // Keyword mode builds SQL where-clauses and passes typeValue to getSingerListByKewords;
        // the other mode calls per-letter SingerDal methods chosen by the area and genre filter.
        if(this.id ==6){
            if(genderId.equals("0")&&addressId.equals("0")){//默认查询
                for (String alpha:alphabet){
                    String where=" SINGER_PY like '"+alpha+"%'";
                    // The "#" group holds the rows whose SINGER_PY starts with none of the letters
                    // A to Z.
                    if(alpha.equals("#")){
                        where=" SINGER_PY not like 'A%' and " +
                                " SINGER_PY not like 'B%' and " +
                                " SINGER_PY not like 'C%' and " +
                                " SINGER_PY not like 'D%' and " +
                                " SINGER_PY not like 'E%' and " +
                                " SINGER_PY not like 'F%' and " +
                                " SINGER_PY not like 'G%' and " +
                                " SINGER_PY not like 'H%' and " +
                                " SINGER_PY not like 'I%' and " +
                                " SINGER_PY not like 'J%' and " +
                                " SINGER_PY not like 'K%' and " +
                                " SINGER_PY not like 'L%' and " +
                                " SINGER_PY not like 'M%' and " +
                                " SINGER_PY not like 'N%' and " +
                                " SINGER_PY not like 'O%' and " +
                                " SINGER_PY not like 'P%' and " +
                                " SINGER_PY not like 'Q%' and " +
                                " SINGER_PY not like 'R%' and " +
                                " SINGER_PY not like 'S%' and " +
                                " SINGER_PY not like 'T%' and " +
                                " SINGER_PY not like 'U%' and " +
                                " SINGER_PY not like 'V%' and " +
                                " SINGER_PY not like 'W%' and " +
                                " SINGER_PY not like 'X%' and " +
                                " SINGER_PY not like 'Y%' and " +
                                " SINGER_PY not like 'Z%'";
                    }
                    // An empty or null result adds no group and no index entry, so the sidebar
                    // ignores that letter.
                    temp = dal.getSingerListByKewords(typeValue,where,isRank); //查找出所有含有typeValue的歌手名
                    if(temp != null && temp.size() > 0){
                        // Both branches store list.size(), so a letter's index is the number of
                        // groups already added before it.
                        if(list.size()>0){
                            alphaIndexer.put(alpha, list.size());
                            sections[list.size()] = alpha;
                        } else {
                            alphaIndexer.put(alpha, 0);
                            sections[0] = alpha;
                        }
                        list.add(temp);
                        entityList.addAll(temp);
                    }
                }
            } else if(genderId.equals("0")&&!addressId.equals("0")){//地区
                // Same per-letter loop as above, with only the area filter added to each
                // where-clause.
                for (String alpha:alphabet){//地区
                    String where="SINGER_AREA="+addressId+" and SINGER_PY like '"+alpha+"%'";
                    if(alpha.equals("#")){
                        where = "SINGER_AREA="+addressId+" and SINGER_PY not like 'A%' and " +
                                " SINGER_PY not like 'B%' and " +
                                " SINGER_PY not like 'C%' and " +
                                " SINGER_PY not like 'D%' and " +
                                " SINGER_PY not like 'E%' and " +
                                " SINGER_PY not like 'F%' and " +
                                " SINGER_PY not like 'G%' and " +
                                " SINGER_PY not like 'H%' and " +
                                " SINGER_PY not like 'I%' and " +
                                " SINGER_PY not like 'J%' and " +
                                " SINGER_PY not like 'K%' and " +
                                " SINGER_PY not like 'L%' and " +
                                " SINGER_PY not like 'M%' and " +
                                " SINGER_PY not like 'N%' and " +
                                " SINGER_PY not like 'O%' and " +
                                " SINGER_PY not like 'P%' and " +
                                " SINGER_PY not like 'Q%' and " +
                                " SINGER_PY not like 'R%' and " +
                                " SINGER_PY not like 'S%' and " +
                                " SINGER_PY not like 'T%' and " +
                                " SINGER_PY not like 'U%' and " +
                                " SINGER_PY not like 'V%' and " +
                                " SINGER_PY not like 'W%' and " +
                                " SINGER_PY not like 'X%' and " +
                                " SINGER_PY not like 'Y%' and " +
                                " SINGER_PY not like 'Z%'";
                    }
                    temp = dal.getSingerListByKewords(typeValue,where,isRank);//查找出所有含有typeValue的歌手名
                    if(temp != null && temp.size() > 0){
                        if(list.size()>0){
                            alphaIndexer.put(alpha, list.size());
                            sections[list.size()] = alpha;
                        } else {
                            alphaIndexer.put(alpha, 0);
                            sections[0] = alpha;
                        }
                        list.add(temp);
                        entityList.addAll(temp);
                    }
                }
            } else if(!genderId.equals("0")&&addressId.equals("0")){//语种
                // Same per-letter loop, with only the genre filter added to each where-clause.
                for (String alpha:alphabet){//语种
                    String where=" SINGER_GENRES="+genderId+" and SINGER_PY like '"+alpha+"%'";
                    if(alpha.equals("#")){
                        where=" SINGER_GENRES="+genderId+" and SINGER_PY not like 'A%' and " +
                                " SINGER_PY not like 'B%' and " +
                                " SINGER_PY not like 'C%' and " +
                                " SINGER_PY not like 'D%' and " +
                                " SINGER_PY not like 'E%' and " +
                                " SINGER_PY not like 'F%' and " +
                                " SINGER_PY not like 'G%' and " +
                                " SINGER_PY not like 'H%' and " +
                                " SINGER_PY not like 'I%' and " +
                                " SINGER_PY not like 'J%' and " +
                                " SINGER_PY not like 'K%' and " +
                                " SINGER_PY not like 'L%' and " +
                                " SINGER_PY not like 'M%' and " +
                                " SINGER_PY not like 'N%' and " +
                                " SINGER_PY not like 'O%' and " +
                                " SINGER_PY not like 'P%' and " +
                                " SINGER_PY not like 'Q%' and " +
                                " SINGER_PY not like 'R%' and " +
                                " SINGER_PY not like 'S%' and " +
                                " SINGER_PY not like 'T%' and " +
                                " SINGER_PY not like 'U%' and " +
                                " SINGER_PY not like 'V%' and " +
                                " SINGER_PY not like 'W%' and " +
                                " SINGER_PY not like 'X%' and " +
                                " SINGER_PY not like 'Y%' and " +
                                " SINGER_PY not like 'Z%'";
                    }
                    temp = dal.getSingerListByKewords(typeValue,where,isRank); //查找出所有含有typeValue的歌手名
                    if(temp != null && temp.size() > 0){
                        if(list.size()>0){
                            alphaIndexer.put(alpha, list.size());
                            sections[list.size()] = alpha;
                        } else {
                            alphaIndexer.put(alpha, 0);
                            sections[0] = alpha;
                        }
                        list.add(temp);
                        entityList.addAll(temp);
                    }
                }
            } else {
                // Same per-letter loop, with both the area filter and the genre filter added to
                // each where-clause.
                for (String alpha:alphabet){//地区和语种
                    String where=" SINGER_AREA="+addressId+" AND SINGER_GENRES="+genderId+" and SINGER_PY like '"+alpha+"%'";
                    if(alpha.equals("#")){
                        where=" SINGER_AREA="+addressId+" AND SINGER_GENRES="+genderId+" and SINGER_PY not like 'A%' and " +
                                " SINGER_PY not like 'B%' and " +
                                " SINGER_PY not like 'C%' and " +
                                " SINGER_PY not like 'D%' and " +
                                " SINGER_PY not like 'E%' and " +
                                " SINGER_PY not like 'F%' and " +
                                " SINGER_PY not like 'G%' and " +
                                " SINGER_PY not like 'H%' and " +
                                " SINGER_PY not like 'I%' and " +
                                " SINGER_PY not like 'J%' and " +
                                " SINGER_PY not like 'K%' and " +
                                " SINGER_PY not like 'L%' and " +
                                " SINGER_PY not like 'M%' and " +
                                " SINGER_PY not like 'N%' and " +
                                " SINGER_PY not like 'O%' and " +
                                " SINGER_PY not like 'P%' and " +
                                " SINGER_PY not like 'Q%' and " +
                                " SINGER_PY not like 'R%' and " +
                                " SINGER_PY not like 'S%' and " +
                                " SINGER_PY not like 'T%' and " +
                                " SINGER_PY not like 'U%' and " +
                                " SINGER_PY not like 'V%' and " +
                                " SINGER_PY not like 'W%' and " +
                                " SINGER_PY not like 'X%' and " +
                                " SINGER_PY not like 'Y%' and " +
                                " SINGER_PY not like 'Z%'";
                    }
                    temp = dal.getSingerListByKewords(typeValue,where,isRank); //查找出所有含有typeValue的歌手名
                    if(temp != null && temp.size() > 0){
                        if(list.size()>0){
                            alphaIndexer.put(alpha, list.size());
                            sections[list.size()] = alpha;
                        } else {
                            alphaIndexer.put(alpha, 0);
                            sections[0] = alpha;
                        }
                        list.add(temp);
                        entityList.addAll(temp);
                    }
                }
            }
        } else {
            // Category listing mode: the same four filter cases as above, but each letter is
            // fetched through a dedicated SingerDal method.
            if(genderId.equals("0")&&addressId.equals("0")){//默认查询
                for (String alpha:alphabet){//全部歌手
                    temp = dal.getAllSingerList(alpha,isRank);
                    if(temp != null && temp.size() > 0){
                        if(list.size()>0){
                            alphaIndexer.put(alpha, list.size());
                            sections[list.size()] = alpha;
                        } else {
                            alphaIndexer.put(alpha, 0);
                            sections[0] = alpha;
                        }
                        list.add(temp);
                        entityList.addAll(temp);
                    }
                }
            } else if(genderId.equals("0")&&!addressId.equals("0")){//地区
                for (String alpha:alphabet){//地区
                    // The area id is parsed back to a long for this call, while the genre id is
                    // passed as a string.
                    temp = dal.getSingerListByAddressId(alpha,Long.parseLong(addressId),isRank);
                    if(temp != null && temp.size() > 0){
                        if(list.size()>0){
                            alphaIndexer.put(alpha, list.size());
                            sections[list.size()] = alpha;
                        } else {
                            alphaIndexer.put(alpha, 0);
                            sections[0] = alpha;
                        }
                        list.add(temp);
                        entityList.addAll(temp);
                    }
                }
            } else if(!genderId.equals("0")&&addressId.equals("0")){//语种
                for (String alpha:alphabet){//语种
                    temp = dal.getSingerListByGenderId(alpha,genderId,isRank);
                    if(temp != null && temp.size() > 0){
                        if(list.size()>0){
                            alphaIndexer.put(alpha, list.size());
                            sections[list.size()] = alpha;
                        } else {
                            alphaIndexer.put(alpha, 0);
                            sections[0] = alpha;
                        }
                        list.add(temp);
                        entityList.addAll(temp);
                    }
                }
            } else {
                for (String alpha:alphabet){//地区和语种
                    temp = dal.getSingerListByAddressIdGenderId(alpha, Long.parseLong(addressId),genderId,isRank);
                    if(temp != null && temp.size() > 0){
                        if(list.size()>0){
                            alphaIndexer.put(alpha, list.size());
                            sections[list.size()] = alpha;
                        } else {
                            alphaIndexer.put(alpha, 0);
                            sections[0] = alpha;
                        }
                        list.add(temp);
                        entityList.addAll(temp);
                    }
                }
            }
        }
        // Never null; it is empty when no letter returned singers, and PageTask then clears the
        // current adapter.
        return list;
    }

    //查询
    private void search(){
        String keyWord=txtSearch.getText().toString().trim();
        try {
            if(keyWord.equals("")){
                typeValue="";
            } else {
                String first_word=Tools.getAlpha(keyWord);
                first_word=first_word.equals("")?keyWord:first_word;
                typeValue=first_word;
            }
            id=6;
            PageTask pageTask=new PageTask();
            pageTask.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets RESULT_OK for the caller, finishes this screen and plays the slide-right animation.
     */
    public void RedirectTypeActivity(){
        Intent intent = new Intent(this, TypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", 3);
        bundle.putInt("title", R.string.singer_btn);
        setResult(Activity.RESULT_OK,intent);
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    /**
     * 对按键进行监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event (repeat count 0) leads back through RedirectTypeActivity;
        // the method returns false in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK	&& event.getRepeatCount() == 0) {
            RedirectTypeActivity();
        }
        return false;
    }

    /**
     * onDestroy回调方法
     */
    @Override
    protected void onDestroy() {
        // The overlay window must be removed here, because it was added straight to the window
        // manager. Bitmap cleanup runs on a separate thread: it recycles each bitmap in
        // Config.SINGER_BITMAPS that is not already recycled, clears the list and drops the
        // context, and it ignores any exception.
        super.onDestroy();
        if (overlay != null)
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
        new Thread() {
            public void run() {
                try {
                	for (Bitmap bitmap : Config.SINGER_BITMAPS) {
                		if (bitmap != null && !bitmap.isRecycled()) {
                			bitmap.recycle();
    					}
    				}
                    System.gc();
                    Config.SINGER_BITMAPS.clear();
                    System.gc();
                    context = null;
                    System.gc();
                } catch (Exception e) {
                }
            };
        }.start();
    }



    /**
     * Loads the grouped singers off the UI thread and then shows them. The progress bar is shown
     * through the handler before getData runs, and the result is applied in onPostExecute on the
     * UI thread.
     */
    private class PageTask extends AsyncTask<String, Integer, List<List<SingerEntity>>>{

        @Override
        protected List<List<SingerEntity>> doInBackground(String... params) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    body_progressBar.setVisibility(View.VISIBLE);
                }
            });
            return getData();
        }
        @Override
        protected void onPostExecute(final List<List<SingerEntity>> result){
            // A non-empty result gets a fresh adapter; an empty one clears the existing adapter's
            // data when there is one, so an unmatched search empties the list.
            if(result.size()>0) {
                setAdapter(result);
            }else{
                if(adapter!=null)
                    adapter.clearData();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    body_progressBar.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Moves the list to the touched letter's group and shows that letter in the overlay; letters
     * that have no group are ignored.
     */
    private class LetterListViewListener implements
            CustomLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            if (alphaIndexer != null && alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                personList.setSelection(position);
                // sections holds the same letter at this index, since getData writes both
                // structures from the same group count.
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // The earlier pending hide is cancelled first, so while the user drags along the
                // sidebar the overlay stays visible until 1.5 seconds after the last letter
                // change.
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }

    }


    /**
     * A Runnable posted to the UI handler, not a separate thread; it hides the overlay after the
     * sidebar delay.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }

    }

}
