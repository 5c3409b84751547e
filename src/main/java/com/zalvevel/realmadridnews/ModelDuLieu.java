/*
 * Loads news lists by fetching pages asynchronously through ModelHtml and parsing them with Jsoup
 * into ModelNews rows, which are handed to callbacks. Each list request falls back in three steps.
 * First it parses the page with a fixed selector, then with a link selector taken from
 * preferences, and finally it fetches a fallback page whose URL and selector also come from
 * preferences. Rows are de-duplicated by link before delivery. Favourites are stored in default
 * SharedPreferences as one delimited string that every change reads, edits and rewrites whole.
 */
package com.zalvevel.realmadridnews;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ModelDuLieu {
    /**
     * The list requests append query parameters to this base page, and it is also the default
     * fallback URL.
     */
    public static String StaticLink = "http://www.newsnow.co.uk/h/Sport/Football/Premier+League/Manchester+United";
    /**
     * getLatestNews splits this string into rules on "!//!". The first part is a prefix put in
     * front of each category link, and each later part is a "from!///!to" replacement pair.
     */
    public static String StaticGhepCate = "http://www.newsnow.co.uk";
    private Context context;

    public ModelDuLieu(Context context) {
        this.context = context;
    }

    public interface ResponseData {
        public void response(ArrayList<ModelNews> data);
    }
    public interface ResponseLinkDetail {
        public void response(String link);
    }
    // top news
    void getTopNews(String date, final ResponseData res) {
        // An empty date adds no parameter, so "" gives StaticLink + "?type=ts". The date must not
        // be null.
        String strUrl = StaticLink + "?type=ts" + (date.length() > 0 ? ("&d=" + date) : "");
        Log.v("ta van dai", strUrl);
        ModelHtml.newInstance().getHtmlString(strUrl, new ModelHtml.TVDHtmlResponse() {
            @Override
            public void responseString(String strHtml) {
                // An empty response counts as a failure and goes straight to the fallback page.
                if (strHtml.length() == 0) {
                    getAllDataWhenError(res);
                    return;
                }
                Document doc = Jsoup.parse(strHtml);
                // Only the direct div children of the feed are rows. getNewsChinhThuc turns them
                // into dated headlines.
                Elements ele = doc.select(".newsmain_wrap .newsfeed > div");
                if (ele == null) {
                    getAllDataWhenError(res);
                    return;
                }
                // lay top news chinh thuc
                ArrayList<ModelNews> data = getNewsChinhThuc(ele);

                // lay tu get all link the nao
                if (data.size() == 0) {
                    // Second step: the same page is searched with the generic link selector.
                    data = getAllDataWhenError(strHtml);
                }
                if (data.size() == 0) {
                    // Third step: the fallback page is fetched, and res receives its result even
                    // when that is empty.
                    getAllDataWhenError(res);
                    return;
                }

                res.response(data);
            }
        });
    }

    // lay theo key saved preferences
    private void getAllDataWhenError(final ResponseData res) {
        // The fallback URL comes from preferences and defaults to StaticLink. The selector
        // defaults to "a.hll".
        String aHref = PreferenceManager.getDefaultSharedPreferences(context).getString("kKeyLinkDataError_App", StaticLink);
        ModelHtml.newInstance().getHtmlString(aHref, new ModelHtml.TVDHtmlResponse() {
            @Override
            public void responseString(String strHtml) {
                ArrayList<ModelNews> arrTemp = new ArrayList<>();
                Document doc = Jsoup.parse(strHtml);

                if (doc != null) {
                    String selector = PreferenceManager.getDefaultSharedPreferences(context).getString("kKeyGetAllLink_App", "a.hll");
                    Elements ele = doc.select(selector);

                    for (Element temp: ele) {
                        // The fallback page carries no times, so each row gets "0" as its third
                        // field.
                        arrTemp.add(new ModelNews(temp.attr("href"), temp.text(), "0"));
                    }
                }

                // xóa bỏ tin tức trùng nhau
                arrTemp = xoaTinTrungNhau(arrTemp);
                Log.v("daiiiii", "" + arrTemp.size());
                res.response(arrTemp);
            }
        });
    }

    /**
     * Walks the feed rows in order. A date row is added before the headlines that follow it, so
     * dates and headlines stay interleaved.
     */
    private ArrayList<ModelNews> getNewsChinhThuc(final Elements ele) {
        ArrayList<ModelNews> arrTemp = new ArrayList<>();

        for (Element tmp: ele) {
            // The class must equal "hl_time" exactly. A div with an extra class is treated as a
            // headline row.
            if (tmp.attr("class").equals("hl_time")) {
                // day la ngay hien thi tren tren web
                arrTemp.add(new ModelNews(tmp.text()));
                continue;
            }
            // lay a
            Elements aele = tmp.select("a");
            if (aele != null && aele.size() > 0) {
                Element objA = aele.first();
                Elements times = tmp.select(".meta .time");
                // A headline row is kept only when it has both a link and a ".meta .time" element.
                // Its third field is the data-time attribute of the first time element.
                if (times != null && times.size() > 0) {
                    arrTemp.add(new ModelNews(objA.attr("href"), objA.text(), times.first().attr("data-time")));
                }
            }
        }

        // xóa bỏ tin tức trùng nhau
        arrTemp = xoaTinTrungNhau(arrTemp);
        Log.v("daiiiii", "" + arrTemp.size());

        return arrTemp;
    }

    private ArrayList<ModelNews> getAllDataWhenError(String strHtml) {
        ArrayList<ModelNews> arrTemp = new ArrayList<>();
        Document doc = Jsoup.parse(strHtml);

        if (doc != null) {
            // This reads "kKeyGetAllLink", a different preference key from the
            // "kKeyGetAllLink_App" that the callback fallback reads.
            String selector = PreferenceManager.getDefaultSharedPreferences(context).getString("kKeyGetAllLink", "a.hll");
            Elements ele = doc.select(selector);

            for (Element temp: ele) {
                arrTemp.add(new ModelNews(temp.attr("href"), temp.text(), "0"));
            }
        }

        // xóa bỏ tin tức trùng nhau
        arrTemp = xoaTinTrungNhau(arrTemp);
        Log.v("daiiiii", "" + arrTemp.size());

        return arrTemp;
    }

    // search news
    void searchNews(String key, final ResponseData res) {
        // The search term is URL-encoded, so "real madrid" becomes "real%20madrid". Only the first
        // result page is requested.
        final String strUrl = StaticLink + "?search=" + Uri.encode(key) + "&type=&searchheadlines=&Page=1";
        Log.v("ta van dai", strUrl);
        ModelHtml.newInstance().getHtmlString(strUrl, new ModelHtml.TVDHtmlResponse() {
            @Override
            public void responseString(String strHtml) {
                if (strHtml.length() == 0) {
                    getAllDataWhenError(res);
                    return;
                }
                Document doc = Jsoup.parse(strHtml);
                Elements ele = doc.select(".central_ln_wrap .newsfeed > div");
                if (ele == null) {
                    getAllDataWhenError(res);
                    return;
                }
                // lay top news chinh thuc
                ArrayList<ModelNews> data = getNewsChinhThuc(ele);

                // lay tu get all link the nao
                if (data.size() == 0) {
                    data = getAllDataWhenError(strHtml);
                }
                if (data.size() == 0) {
                    getAllDataWhenError(res);
                    return;
                }

                res.response(data);
            }
        });
    }

    /**
     * Delivers headlines to res and, when resList is non-null, the menu categories of the same
     * page to resList.
     */
    void getLatestNews(String date, final ResponseData res, final ResponseData resList) {
        String strUrl = StaticLink + "?type=ln" + (date.length() > 0 ? ("&d=" + date) : "");
        Log.v("ta van dai", strUrl);
        ModelHtml.newInstance().getHtmlString(strUrl, new ModelHtml.TVDHtmlResponse() {
            @Override
            public void responseString(String strHtml) {
                if (strHtml.length() == 0) {
                    getAllDataWhenError(res);
                    return;
                }
                Document doc = Jsoup.parse(strHtml);
                Elements ele = doc.select(".central_ln_wrap .newsfeed > div");
                if (ele == null) {
                    getAllDataWhenError(res);
                    return;
                }
                // lay top news chinh thuc
                ArrayList<ModelNews> data = getNewsChinhThuc(ele);

                // lay tu get all link the nao
                if (data.size() == 0) {
                    data = getAllDataWhenError(strHtml);
                }
                // There is no return here. After the fallback is started, the category menu is
                // still parsed from this page.
                if (data.size() == 0) {
                    getAllDataWhenError(res);
                } else {
                    res.response(data);
                }

                if(resList != null) {
                    // laytitle
                    Elements liele = doc.select("#hmenu > li");
                    if (liele != null) {
                        ArrayList<ModelNews> arrCate = new ArrayList<>();
                        for (Element tele: liele) {
                            // Only menu items whose class is exactly "l" or "s" become categories.
                            if (!tele.attr("class").equals("l") && !tele.attr("class").equals("s")) {
                                continue;
                            }

                            Elements aele = tele.select("a");
                            Element aFirst = aele.first();
                            String link = aFirst.attr("href");

                            // With a StaticGhepCate that holds no "!//!", the whole string is the
                            // prefix. It is removed from the link and put back at the front, so a
                            // relative "/h/x" and an absolute link end up in the same form.
                            String[] arrReplace = ModelDuLieu.StaticGhepCate.split("!//!");
                            if (arrReplace[0].length() > 0) {
                                link = arrReplace[0] + link.replace(arrReplace[0], "");
                            }
                            for (int i = 1; i < arrReplace.length; i++) {
                                if (arrReplace[i].length() != 0) {
                                    String[] arrReplaceParam = arrReplace[i].split("!///!");
                                    if (arrReplaceParam.length <= 1) continue;
                                    link = link.replace(arrReplaceParam[0], arrReplaceParam[1]);
                                }
                            }

                            // Links still lacking "http" are made absolute. A protocol-relative
                            // "//host/path" on the site's domain gets "http:" in front; any other
                            // link gets the site root in front.
                            if (!link.contains("http")) {
                                if (link.contains("newsnow.co.uk")) {
                                    link = "http:" + link.replace("http:", "");
                                } else {
                                    link = "http://www.newsnow.co.uk" + link.replace("http://www.newsnow.co.uk", "");
                                }
                            }
                            // Category rows carry "5" as their third field. resList is called only
                            // if at least one category was found.
                            arrCate.add(new ModelNews(link, aFirst.text(), "5"));
                        }
                        if (arrCate.size() > 0) {
                            resList.response(arrCate);
                        }
                    }
                }
            }
        });
    }

    void getLatestNews(final String strUrl, final ResponseData res) {
        Log.v("ta van dai", strUrl);
        ModelHtml.newInstance().getHtmlString(strUrl, new ModelHtml.TVDHtmlResponse() {
            @Override
            public void responseString(String strHtml) {
                if (strHtml.length() == 0) {
                    getAllDataWhenError(res);
                    return;
                }
                Document doc = Jsoup.parse(strHtml);
                Elements ele = doc.select(".central_ln_wrap .newsfeed > div");
                if (ele == null) {
                    getAllDataWhenError(res);
                    return;
                }
                // lay top news chinh thuc
                ArrayList<ModelNews> data = getNewsChinhThuc(ele);

                // lay tu get all link the nao
                if (data.size() == 0) {
                    data = getAllDataWhenError(strHtml);
                }
                if (data.size() == 0) {
                    getAllDataWhenError(res);
                    return;
                }

                res.response(data);
            }
        });
    }

    // gán link tin tức. lấy link sau khi mở
    public void getLinkDetail(final String link, final ResponseLinkDetail res) {
        // Normalises the link to start with "http:", which handles both protocol-relative and
        // already absolute inputs; an "https:" link is kept as it is.
        ModelHtml.newInstance().getHtmlString(link.startsWith("https:") ? link : "http:" + link.replace("http:", ""), new ModelHtml.TVDHtmlResponse() {
            @Override
            public void responseString(String strHtml) {
                // On an empty response or when the page has no form, the link passed in is handed
                // back unchanged.
                if (strHtml.length() == 0) {
                    res.response(link);
                    return;
                }
                Document doc = Jsoup.parse(strHtml);

                if (doc != null) {
                    // The action of the page's first form is taken as the link the news item leads
                    // to.
                    Element aFirst = doc.select("form").first();
                    if (aFirst != null) {
                        res.response(aFirst.attr("action"));
                        return;
                    }
                }
                res.response(link);
            }
        });
    }

    //  Lấy all link yêu thích
    public ArrayList<ModelNews> getAllFavo(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String favo = pref.getString("DataFavo", "");
        if (favo.length() == 0) {
            return new ArrayList<>();
        }

        // convert về dạng array
        ArrayList<ModelNews> arrModel = new ArrayList<>();
        // For example, "#c1#a#c2#T1#c1#b#c2#T2" splits into "", "a#c2#T1" and "b#c2#T2". The
        // leading empty piece is skipped, giving two favourites.
        String[] arrTemp = favo.split("#c1#");
        for(int i = 0; i < arrTemp.length; i++) {
            if (arrTemp[i].length() == 0) continue;
            String[] arrTemp1 = arrTemp[i].split("#c2#");
            // An entry without a "#c2#" separator has no title and is dropped.
            if (arrTemp1.length >= 2) {
                arrModel.add(new ModelNews(arrTemp1[0], arrTemp1[1]));
            }
        }

        return arrModel;
    }

    // link này có trong danh sách yêu thích hay ko.
    public boolean isFavo(String link, Context context) {
        // The link must equal a saved link; a part of another link or of a title doesn't count.
        for (ModelNews md : getAllFavo(context)) {
            if (md.getLink().equals(link)) return true;
        }
        return false;
    }

    // remove link yêu thích
    public void removeFavo(String link, Context context) {
        // chuyen ve mang.
        ArrayList<ModelNews> arr = getAllFavo(context);

        // Only the first entry with this link is removed and saved. If the link is absent, nothing
        // is written.
        for(int i = 0; i < arr.size(); i++) {
            if (arr.get(i).getLink().equals(link)) {
                arr.remove(i);
                saveListFavo(arr, context);
                return;
            }
        }
    }

    // remove link yêu thích theo vị trí
    public void removeFavo(int pos, Context context) {
        // chuyen ve mang.
        ArrayList<ModelNews> arr = getAllFavo(context);

        // pos must be a valid index into the stored list; otherwise remove throws
        // IndexOutOfBoundsException.
        arr.remove(pos);
        saveListFavo(arr, context);
    }

    // thêm link yêu thích
    public void addFavo(String link, String title, Context context) {
        // chuyen ve mang.
        ArrayList<ModelNews> arr = getAllFavo(context);

        // The newest favourite goes first. A link that is already saved is stored again as a
        // second entry.
        arr.add(0, new ModelNews(link, title));

        // chỉ lưu 50 tin gần đây nhất
        while (arr.size() > 50) {
            // The oldest entries are dropped from the end. For example, 50 stored plus one added
            // gives 51, and the last one is removed.
            arr.remove(arr.size()-1);
        }

        saveListFavo(arr, context);
    }

    // save pref
    private void saveListFavo(ArrayList<ModelNews> data, Context context) {
        // Each entry is written as "#c1#" + link + "#c2#" + title. An empty list writes "", which
        // getAllFavo reads back as no favourites.
        String strTemp = "";
        for(int i = 0; i < data.size(); i++) {
            ModelNews md = data.get(i);
            strTemp += "#c1#" + md.getLink() + "#c2#" + md.getTitle();
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("DataFavo", strTemp);
        // apply writes in the background, while later reads in this process already see the new
        // value.
        editor.apply();
    }

    /**
     * Cuts the article body out of a full page: the text after the first opening main tag, up to
     * the next "</main>". A page without that tag is returned whole.
     */
    public static String getDetail(String strHtml) {
        String[] arrTemp = strHtml.split("<main class=\"hg-article-container\" role=\"main\">");
        if (arrTemp.length > 1) {
            return arrTemp[1].split("</main>")[0];
        } else {
            return strHtml;
        }
    }

    /**
     * Keeps the first occurrence of each link and the original order, so the earliest position of
     * a repeated headline wins.
     */
    private ArrayList<ModelNews> xoaTinTrungNhau(ArrayList<ModelNews> arr) {
        // Drops each row whose link already appeared earlier. Date rows have no link and stay.
        ArrayList<ModelNews> result = new ArrayList<>();
        HashSet<String> links = new HashSet<>();
        for (ModelNews tin : arr) {
            if (tin.getLink() == null || links.add(tin.getLink())) {
                result.add(tin);
            }
        }
        return result;
    }
}
