/*
 * Shows one news category, chosen by the "content" argument, as a list with a slide-show header.
 * Data always arrives as a NewsCache entry, whose JSON holds "slideShow" and "contents" arrays,
 * and ListUpRefresh turns it into adapters. On start, getnetData looks in the in-memory CacheUtil
 * first and then in the FinalDb table. A pull-down fetches the first page, saves it as the
 * category's single row, and renders it; a pull-up appends the next page after the last item's id.
 * When the fragment becomes visible, updata forces a pull-down if no cache exists or the cache is
 * older than CacheUtil.DurableTime. onCreateView must run first, since it sets cm, fd, navType and
 * view, which init and getnetData both use.
 */
package com.telnovex.activity.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.adapter.HomeAdapter;
import com.telnovex.adapter.SlideImageAdapter;
import com.telnovex.bean.NewsCache;
import com.telnovex.bean.News_Content;
import com.telnovex.bean.News_slideShow;
import com.telnovex.listener.ImagePageChangeListener;
import com.telnovex.pullrefresh.ui.PullToRefreshBase;
import com.telnovex.pullrefresh.ui.PullToRefreshListView;
import com.telnovex.utilt.CacheUtil;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;
import com.telnovex.view.ViewPagerLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 资讯分类页面
 */
public class ContentFragment extends Fragment {
    ImagePageChangeListener imagePageChangeListener;
    SlideImageAdapter slideImageAdapter;
    private FinalDb fd;
    /**
     * Replaced wholesale by ListUpRefresh and appended to by GetDataNext. Item clicks read it with
     * a one-row offset for the header.
     */
    private List<News_Content> newsContents;
    private List<News_slideShow> newsSlideShows;
    private HomeAdapter mAdapter;
    private com.telnovex.pullrefresh.ui.PullToRefreshListView mPullListView;
    private ListView mListView;
    private LinearLayout textLayout;
    private View view, home;
    private FrameLayout home_top;
    /**
     * Category key used in both request URLs, in the database where clause on cachetype, and as
     * the CacheUtil key.
     */
    private String navType;
    private String Htitle;


    private FinalHttp fh;
    private ArrayList<View> imagePageViews;            //滑动图片列表
    private ArrayList<ImageView> imageList;        //图片列表
    private TextView tvSlideTitle;                        //滑动图片标题
    private ViewGroup imageCircleView;                    //滑动图片小圆点列表
    private List<ImageView> imageCircleViews;        //图片小圆点列表
    private List<LinearLayout> content;
    public ViewPager viewpager;
    private ViewPagerLayout viewpagerlayout;
    /**
     * Index of the visible slide; it is reset to 0 each time the slide show is rebuilt.
     */
    private int pageIndex = 0;
    private String json;
    private String jsonslide;
    /**
     * Page size used in both the first-page and next-page request URLs.
     */
    int count_content = 10;
    int slide_content = 5;
    CacheUtil cm = null;
    private String jsontime = null;

    /**
     * setUserVisibleHint can run before onCreateView, while navType is still null, and then skips
     * updata. The visibility check here repeats that step once the views exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fh = new FinalHttp();
        newsContents = new ArrayList<News_Content>();
        newsSlideShows = new ArrayList<News_slideShow>();
        init();
        getnetData();
        if (getUserVisibleHint()) {
            if (navType != null) {
                updata();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        cm = CacheUtil.getInstance();
        // Opens the database that holds one NewsCache row per category, matched by cachetype.
        fd = FinalDb.create(getActivity(), "ZhuHaiWeiShou", true, Util.DATA_VERSION, null);
        navType = getArguments().getString("content");
        Htitle = getArguments().getString("Htitle");
        // The inflated view is kept and reused. When it is reused, its old parent's children are
        // removed so the view can be returned and attached again.
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_home, container, false);
        } else {
            (((ViewGroup) view.getParent())).removeAllViews();
        }
        // Stays hidden until getnetData makes it visible in onActivityCreated.
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Memory cache first, database second. If neither has an entry for navType, nothing is
     * rendered, and updata then sees no cache and forces a refresh.
     */
    private void getnetData() {
        view.setVisibility(View.VISIBLE);
        if (cm.getCache(navType) != null) {
            NewsCache cache = (NewsCache) (cm.getCache(navType));
            ListUpRefresh(cache);
        } else {
            // The where clause puts navType inside double quotes. Only the first matching row is
            // used.
            if (fd.findAllByWhere(NewsCache.class, "cachetype=\"" + navType + "\"").size() > 0) {
                NewsCache cache = fd.findAllByWhere(NewsCache.class, "cachetype=\"" + navType + "\"").get(0);
                if (cm != null)
                    cm.removeCache(navType);
                cm.addCache(navType, cache);
                ListUpRefresh(cache);
            }
        }
    }


    /**
     * Null checks make a second run over the reused view keep the same list, adapter and header,
     * so the header is added only once.
     */
    private void init() {
        if (mPullListView == null)
            mPullListView = (PullToRefreshListView) view.findViewById(R.id.home_refeshableview1);
        // Runs only while scroll loading is off, switching the list from pull-up loading to scroll
        // loading.
        if (!mPullListView.isScrollLoadEnabled()) {
            mPullListView.setPullLoadEnabled(false);
            mPullListView.setScrollLoadEnabled(true);
        }
        mPullListView.setOnRefreshListener(new com.telnovex.pullrefresh.ui.PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Scrolls both the inner list and the pull wrapper back to the top as the new
                // first page is requested.
                GetDataFront();
                mListView.scrollTo(0, 0);
                mPullListView.scrollTo(0, 0);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                GetDataNext();
            }
        });

        // The "last updated" label shows the saved row's time, or today when the category has
        // never been saved.
        if (fd.findAllByWhere(NewsCache.class, "cachetype=\"" + navType + "\"").size() > 0)
            mPullListView.setOldtime(String.valueOf(fd.findAllByWhere(NewsCache.class, "cachetype=\"" + navType + "\"").get(0).getTime()));
        else
            mPullListView.setOldtime(String.valueOf(Util.getStringToday()));
        if (mListView == null) {
            mListView = mPullListView.getRefreshableView();
            mListView.setDividerHeight(0);
            if (home == null) {
                home = LayoutInflater.from(getActivity()).inflate(R.layout.home_activity, null);
                mListView.addHeaderView(home);
            }
            newsContents = new ArrayList<News_Content>();
            mAdapter = new HomeAdapter(getActivity(), newsContents);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Position 0 is the header, so a row at position p maps to newsContents.get(p
                    // - 1); for example, position 3 opens item 2.
                    if (position == 0) return; // the slide-show header
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(getActivity(), HomeInfomation.class);
                    bundle.putString("navType", navType);
                    bundle.putString("id", newsContents.get(position - 1).getId());
                    bundle.putString("title", newsContents.get(position - 1).getTitle());
                    bundle.putString("Htitle", Htitle);
                    bundle.putString("image", newsContents.get(position - 1).getPicUrls());
                    bundle.putString("source", newsContents.get(position - 1).getSource());
                    bundle.putString("content", newsContents.get(position - 1).getSummary());
                    // Each item sends exactly one link key: "Url" when it has a non-empty OutUrl,
                    // and otherwise "InfoUrl" taken from getInfoUrl.
                    if (newsContents.get(position - 1).getOutUrl() == null || newsContents.get(position - 1).getOutUrl().equals("")) {
                        bundle.putString("InfoUrl", newsContents.get(position - 1).getInfoUrl());
                    } else {
                        bundle.putString("Url", newsContents.get(position - 1).getOutUrl());
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The transition is applied on the parent of the hosting activity.
                    getActivity().getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_end);
                }
            });
        }

        home_top = (FrameLayout) home.findViewById(R.id.home_top);
        // The header height is screen width × 15 / 32 in integer math; a 1080-pixel-wide screen
        // gives 16200 / 32 = 506 pixels.
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.FILL_PARENT, getActivity().getWindowManager().getDefaultDisplay().getWidth() * 15 / 32);
        home_top.setLayoutParams(layoutparams);
        textLayout = (LinearLayout) home_top.findViewById(R.id.textlayout);
        // An alpha of 120 out of 255 makes the caption strip's background semi-transparent.
        textLayout.getBackground().setAlpha(120);

        viewpager = (ViewPager) home.findViewById(R.id.myviewpager);
        tvSlideTitle = (TextView) home.findViewById(R.id.tvSlideTitle);
        imageCircleView = (ViewGroup) home.findViewById(R.id.layout_circle_images);
        // Fresh lists on every init. ListUpRefresh clears and refills these same objects.
        imagePageViews = new ArrayList<View>();
        imageCircleViews = new ArrayList<ImageView>();
        imageList = new ArrayList<ImageView>();
        content = new ArrayList<LinearLayout>();
        LinearLayout layout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
    }

    private void GetDataFront() {
        // Offset 0 asks for the first count_content items of the category.
        String url = "http://app.newsportal.example/appinfopage/GetDataFront//" + navType + "/0/" + count_content;
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.i("t", t);
                JSONObject json = Util.GetJsonObject(t);
                if (json != null && json.getIntValue("Result") == 1) {
                    json.getJSONObject("data");

                    // Stores the raw "data" JSON with today's time. The row for navType is updated
                    // if it exists and saved otherwise, so each category keeps one row.
                    NewsCache cache = new NewsCache();
                    cache.setJson(json.getString("data"));
                    cache.setTime(Util.getStringToday());
                    cache.setCachetype(navType);
                    if (fd.findAllByWhere(NewsCache.class, "cachetype=\"" + navType + "\"").size() > 0)
                        fd.update(cache, "cachetype=\"" + navType + "\"");
                    else
                        fd.save(cache);
                    ListUpRefresh(cache);
                }
                // Both completion calls run on every outcome, so the refresh indicator stops
                // whichever gesture started the request.
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                SendMessage.showToast(getActivity(), "请求失败");
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
            }
        });

    }

    private void GetDataNext() {
        // With an empty list there is no last id to page from, so no request is sent.
        if (newsContents != null && newsContents.size() > 0) {
            // The next page is anchored on the id of the last loaded item and has the same page
            // size.
            String url = "http://app.newsportal.example/appinfopage/GetDataNext//" + navType + "/" + newsContents.get(newsContents.size() - 1).getId() + "/" + count_content;
            fh.get(url, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.i("t", t);
                    JSONObject json = Util.GetJsonObject(t);
                    if (json != null && json.getIntValue("Result") == 1) {
                        JSONObject json_data = json.getJSONObject("data");
                        JSONArray array = JSONArray.parseArray(json_data.getString("contents"));
                        for (int i = 0; i < array.size(); i++) {
                            News_Content list = JSON.parseObject(array.getString(i), News_Content.class);
                            newsContents.add(list);
                        }
                        // Appended items update only the adapter. Neither the database row nor the
                        // memory cache receives them, so a rebuild from cache shows only the first
                        // page.
                        mAdapter.notifyDataSetChanged();
                        // A count of 0 or less shows a "no more data" message; any items in the
                        // array have still been added.
                        if (json_data.getIntValue("count") <= 0) {
                            SendMessage.sendMessage(getActivity(), "没有数据了");
                        }

                    }
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    SendMessage.showToast(getActivity(), "请求失败");
                    mPullListView.onPullDownRefreshComplete();
                    mPullListView.onPullUpRefreshComplete();
                }
            });
        }
    }


    /**
     * Rebuilds both the slide show and the list from a cache entry and sets the cache's time as
     * the "last updated" label.
     */
    private void ListUpRefresh(NewsCache cache) {
        if (cache.getTime() != null && !cache.getTime().equals(""))
            mPullListView.setOldtime(String.valueOf((cache.getTime())));
        else
            mPullListView.setOldtime(String.valueOf(Util.getStringToday()));
        // If the stored JSON does not parse, both lists keep their previous contents and the
        // adapter is rebuilt from them.
        JSONObject object = Util.GetJsonObject(cache.getJson());
        if (object != null) {
            JSONArray slideShow = JSONArray.parseArray(object.getString("slideShow"));
            JSONArray contents = JSONArray.parseArray(object.getString("contents"));

            newsSlideShows = new ArrayList<News_slideShow>();
            for (int i = 0; i < slideShow.size(); i++) {
                News_slideShow newsSlideShow = JSON.parseObject(slideShow.getString(i), News_slideShow.class);
                newsSlideShows.add(newsSlideShow);
            }
            newsContents = new ArrayList<News_Content>();
            for (int i = 0; i < contents.size(); i++) {
                News_Content news_Content = JSON.parseObject(contents.getString(i), News_Content.class);
                newsContents.add(news_Content);
            }
            // The memory cache now points to this entry, so later updata checks use its time.
            if (cm != null)
                cm.removeCache(navType);
            cm.addCache(navType, cache);
        }
        // The slide-show block runs only when there is at least one slide; otherwise home_top
        // keeps its current visibility.
        if (newsSlideShows != null && newsSlideShows.size() > 0) {
            home_top.setVisibility(View.VISIBLE);
            pageIndex = 0;            //当前页索引
            imageCircleView.removeAllViews();
            imageCircleViews.clear();
            imageList.clear();
            imagePageViews.clear();

            tvSlideTitle.setText(newsSlideShows.get(pageIndex).getTitle());
            // getActivity() is null once the fragment is detached, so slide views are built only
            // while it is attached.
            if (getActivity() != null) {
                viewpagerlayout = new ViewPagerLayout(getActivity(), imageCircleViews, imageList);
                for (int i = 0; i < newsSlideShows.size(); i++) {
                    //滑动图
                    imagePageViews.add(viewpagerlayout.getSlideImageLayout(i, newsSlideShows.get(i).getSlideImgPath()));
                    //小圆点
                    imageCircleView.addView(viewpagerlayout.getLinearLayout(viewpagerlayout.getCircleImageLayout(i), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5, 5));
                }
                slideImageAdapter = new SlideImageAdapter(imagePageViews, newsSlideShows, getActivity(), Htitle);
                // The listener starts at pageIndex 0 to match setCurrentItem(0) and the first
                // title set above.
                imagePageChangeListener = new ImagePageChangeListener(pageIndex, tvSlideTitle, newsSlideShows, imageCircleViews);
                viewpager.setAdapter(slideImageAdapter);
                viewpager.setCurrentItem(0);
                viewpager.setOnPageChangeListener(imagePageChangeListener);
            }
        }
        // A new adapter is needed because newsContents was replaced by a new list object, which
        // the old adapter would not see.
        mAdapter = new HomeAdapter(getActivity(), newsContents);
        mListView.setAdapter(mAdapter);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (navType != null) {
                updata();
            }
        }
    }

    private void updata() {
        NewsCache cache = (NewsCache) (cm.getCache(navType));
        if (cache != null) {
            // The formula treats diff as seconds; for example, 1800 gives 1800 * 1000 / 60000 = 30
            // minutes.
            long diff = Util.getTimeDifference(Util.getStringToday(), cache.getTime());
            long minutes = diff * 1000 / (60 * 1000);
            if (minutes > CacheUtil.DurableTime) {
                // Starts a pull-down refresh on the list; the listener set in init answers
                // pull-downs by calling GetDataFront.
                mPullListView.doPullRefreshing(true, 500);
            }
        } else {
            mPullListView.doPullRefreshing(true, 500);
        }

    }

}
