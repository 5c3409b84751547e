/*
 * Shows one article whose link and title arrive as intent extras. The link is first rewritten by
 * rules read from shared preferences, and the result drives the source and share buttons, the
 * favourite toggle and the loading. GetInfoTask extracts the article text and best image in the
 * background and splits the text across two labels. When the first label stays empty, GetHTTPSTask
 * fetches a readable version through an external service and renders it in the WebView, or else
 * opens the link in another app. onStop cancels whichever task is unfinished and onRestart runs it
 * again, with one progress dialog shared across all steps.
 */
package com.zalvevel.realmadridnews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvevel.realmadridnews.goose.Article;
import com.zalvevel.realmadridnews.goose.Configuration;
import com.zalvevel.realmadridnews.goose.ContentExtractor;
import com.zalvevel.realmadridnews.goose.images.Image;
import com.zalvevel.realmadridnews.goose.network.GooseDownloader;
import com.zalvevel.realmadridnews.goose.network.MaxBytesException;
import com.zalvevel.realmadridnews.goose.network.NotHtmlException;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ActChiTiet extends Activity {
    private ImageView thumb;
    private Button btnFavo;
    String title;
    private TextView lblDetail1;
    private TextView lblDetail2;
    private ScrollView scrollView;
    private WebView webView;
    private ModelDuLieu duLieu;

    private GetInfoTask infoTask;
    private GetHTTPSTask htmlTask;
    /**
     * Set in onStop when the info task was still running, so onRestart reruns it.
     */
    private boolean restartInfo;
    /**
     * URL of an HTTP task that onStop cancelled before it finished; null when nothing needs
     * rerunning.
     */
    private String restartHtmlUrl;
    ProgressDialog progressdialog;

    String link_share;
    ModelAdv adv ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chitiet);

        lblDetail1 = findViewById(R.id.lblDetail1);
        lblDetail2 = findViewById(R.id.lblDetail2);
        thumb = findViewById(R.id.thumb);
        scrollView = findViewById(R.id.scrollView);
        webView = findViewById(R.id.webView);
        webView.setVisibility(View.INVISIBLE);

        Button btnSource = findViewById(R.id.btnSource);

        Bundle extras = getIntent().getExtras();
        link_share = extras.getString("link");
        // rewrite rules: first entry is a prefix, the rest are "from!///!to" pairs
        String textLink = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getString("kReplaceLink","http:!//!/A/2/!///!/A/!//!/A/!///!/A/2/!//!http:!///!rrrrrr!//!rrrrrr!///!http:");

        // Splitting drops trailing empty entries, and an empty setting gives one empty entry, so
        // no prefix is applied; e.g. "p!//!a!///!b" makes prefix "p" and one rule replacing "a"
        // with "b".
        String arrayLink[] = textLink.split("!//!");
        if (arrayLink[0].length() > 0){
            // Every occurrence of the prefix is removed and it is then put once at the front, so
            // prefix "p" turns both "px" and "x" into "px".
            link_share = arrayLink[0] + link_share.replace(arrayLink[0],"");
        }

        for (int i=1;i < arrayLink.length;i++){
            // Empty entries, such as those from a doubled separator, are skipped.
            if (arrayLink[i].length() == 0)
                continue;
            // Rules run in order on the already rewritten link, so a later rule sees an earlier
            // rule's output; entries without the inner separator are ignored, and parts after the
            // second are dropped.
            String arrayLinkChild[] = arrayLink[i].split("!///!");
            if (arrayLinkChild.length > 1)
                link_share = link_share.replace(arrayLinkChild[0],arrayLinkChild[1]);
        }

        title = extras.getString("title");
        TextView lblTitle = findViewById(R.id.lblTitle);

        lblTitle.setText(title);

        btnSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_share)));
            }
        });

        if (progressdialog == null) {
            progressdialog = new ProgressDialog(this);
            progressdialog.setMessage("Loading...");
        }
        // The dialog stays up until the extracted text arrives, the task is cancelled, or the
        // fallback page finishes.
        progressdialog.show();

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, link_share);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        duLieu = new ModelDuLieu(getBaseContext());
        btnFavo = findViewById(R.id.btnFavo);
        // Favourites are keyed by the rewritten link; the click handler asks the store again on
        // each tap instead of trusting the button's selected flag.
        btnFavo.setSelected(duLieu.isFavo(link_share,getBaseContext()));

        btnFavo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (duLieu.isFavo(link_share,getBaseContext())){
                    duLieu.removeFavo(link_share,getBaseContext());
                    btnFavo.setSelected(false);
                }else{
                    duLieu.addFavo(link_share,title,getBaseContext());
                    btnFavo.setSelected(true);
                }
            }
        });

        startTask();
    }

    /**
     * Always builds a new task, since an AsyncTask instance can run only once; the rewritten link
     * is its input.
     */
    private void startTask() {
        infoTask = new GetInfoTask();
        infoTask.execute(link_share);
    }

    /**
     * Cancelling means onCancelled runs instead of onPostExecute; the reference is dropped so
     * later code sees no task.
     */
    private void stopTask() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // start again what onStop cancelled before it finished
        if (restartInfo) {
            progressdialog.show();
            startTask();
        } else if (restartHtmlUrl != null) {
            progressdialog.show();
            // A fresh GetHTTPSTask is needed because the cancelled one cannot be executed again.
            htmlTask = new GetHTTPSTask(restartHtmlUrl);
            htmlTask.execute();
        }
        restartInfo = false;
        restartHtmlUrl = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Status is read before stopTask cancels and nulls the task; a finished task needs no
        // rerun.
        restartInfo = infoTask != null && infoTask.getStatus() != AsyncTask.Status.FINISHED;
        stopTask();
        if (htmlTask != null) {
            if (htmlTask.getStatus() != AsyncTask.Status.FINISHED)
                restartHtmlUrl = htmlTask.mUrl;
            htmlTask.cancel(true);
            htmlTask = null;
        }
        // Closed here so the dialog is not left showing while the activity is stopped; onRestart
        // shows it again if it reruns a task.
        if (progressdialog.isShowing())
            progressdialog.dismiss();
    }

    /**
     * Runs text extraction off the main thread with the cache directory as working storage; the
     * text is pushed to the labels through publishProgress before the slower image download, and
     * the final result carries the photo.
     */
    private final class GetInfoTask extends AsyncTask<String, String, Pair<String[], Bitmap>> {
        /**
         * Returned when the task sees it was cancelled; onPostExecute does not run for a cancelled
         * task, so this value is never displayed.
         */
        private final Pair<String[], Bitmap> UNKNOWN_FAIL = new Pair<String[], Bitmap>(new String[]{"Unknown","Unknown","Unknown"}, null);
        /**
         * Returned when extraction yields no article; no progress is published then, so this task
         * does not fill lblDetail1.
         */
        private final Pair<String[], Bitmap> LOAD_FAIL = new Pair<String[], Bitmap>(new String[]{"Load failed","Load failed","Load fail"}, null);
        @Override
        protected Pair<String[], Bitmap> doInBackground(String... params) {
            String URL_str = params[0];
            // Cancellation is checked before each costly step, so a cancel from onStop ends the
            // work early.
            if (isCancelled())
                return UNKNOWN_FAIL;

            // goose
            Configuration configuration = new Configuration(getCacheDir().getAbsolutePath());
            ContentExtractor contentExtractor = new ContentExtractor(configuration);
            Article article = contentExtractor.extractContent(URL_str,null,false);
            if (article == null)
                return LOAD_FAIL;


            String article_text = article.getCleanedArticleText();

            // Null or whitespace-only text becomes empty, so the length check and the label split
            // below always get a string.
            if (article_text == null || article_text.trim().isEmpty()){
                article_text = "";
            }

            // The text reaches the labels now, ahead of the image download below.
            publishProgress(article_text);

            if (isCancelled())
                return UNKNOWN_FAIL;

            Bitmap photo = null;
            // No image is looked up for an empty article, because that case switches to the web
            // view fallback.
            if (article_text.length() > 0){
                Image photoInfo = contentExtractor.getBestImage();
                if (photoInfo != null) {
                    try {
                        // Any download failure is swallowed and leaves photo null, so the article
                        // is shown without a picture.
                        photo = GooseDownloader.getPhoto(photoInfo.getImageSrc(), true);
                    } catch (Exception e) {

                    }
                }
            }

            if (isCancelled())
                return UNKNOWN_FAIL;

            return new Pair<String[], Bitmap>(new String[]{URL_str,article.getTitle(),article_text}, photo);
        }
        @Override
        protected void onPostExecute(Pair<String[], Bitmap> result) {
            Bitmap bitmap = result.second;
        // set bitmap
            if (bitmap != null) {
                // The target is the screen width minus 20 px; when the thumbnail view is narrower,
                // the bitmap is resized to that width with its aspect ratio kept, e.g. a 1080 px
                // screen gives 1060, and a 500x250 image becomes 1060x530.
                float widScreen = getResources().getDisplayMetrics().widthPixels - 20;
                if (thumb.getWidth() < widScreen){
                    bitmap = Bitmap.createScaledBitmap(bitmap,Math.round(widScreen),Math.round(bitmap.getHeight()*widScreen/bitmap.getWidth()),false);
                }
                thumb.setImageBitmap(bitmap);
                thumb.setVisibility(View.VISIBLE);
            }


            // The choice rests on what onProgressUpdate put in lblDetail1. With text, the ad
            // banner loads. Without it, the page is fetched through the readability service and
            // shown in the web view in place of the scroll view. A one-line article also lands in
            // the else branch, since its single line goes to lblDetail2.
            if (lblDetail1.getText().toString().length() > 0){
                adv = new ModelAdv();
                adv.loadAdsBanner(ActChiTiet.this, findViewById(R.id.viewAdv), getString(R.string.banner_ad_unit_id));
            }else{
                // The article link is URL-encoded so its own query characters stay inside the url
                // parameter.
                htmlTask = new GetHTTPSTask("https://mercury.postlight.com/amp?url=" + Uri.encode(link_share));
                htmlTask.execute();

                scrollView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                progressdialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Under 8 lines, the first half (integer division) goes to lblDetail1, otherwise only
            // the first 4 do; e.g. 5 lines split 2 and 3, 12 lines split 4 and 8, and a single
            // line splits 0 and 1.
            String[] arrayRes = values[0].split("\n");
            String textShow1 = "";
            String textShow2 = "";
            for (int i = 0;i < arrayRes.length;i++){
                if ((arrayRes.length < 8 && i < arrayRes.length/2) || (arrayRes.length >= 8 && i < 4)){
                    if (textShow1.length() == 0){
                        textShow1 = arrayRes[i];
                    }else{
                        textShow1 = textShow1 + "\n" + arrayRes[i];
                    }
                }else{
                    if (textShow2.length() == 0){
                        textShow2 = arrayRes[i];
                    }else{
                        textShow2 = textShow2 + "\n" + arrayRes[i];
                    }
                }
            }
            lblDetail1.setText(textShow1);
            // A trailing newline is always added, so an empty second part still shows one blank
            // line.
            lblDetail2.setText(textShow2 + "\n");

            // Dismissed once the text shows, even though the photo may still be downloading.
            if (progressdialog.isShowing())
                progressdialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressdialog.isShowing())
                progressdialog.dismiss();
        }
    }

    /**
     * Wraps fetched content in a page whose CSS makes all text black without underlines and hides
     * the hg-social-logo-block and powered-by elements. Its onload script widens any img, iframe,
     * video, table or p wider than the window to 100% width with automatic height.
     */
    private void loadDataWebView(String htmlContent){
        String htmlStyle =
                "<html style='background:white;'>" +
                        "<head>" +
                        "<style type='text/css'>" +
                        "*{color:black;text-decoration:none} " +
                        ".hg-social-logo-block{display:none;} " +
                        ".powered-by{display:none;}" +
                        "</style>" +
                        "<script type='text/javascript'>" +
                        "function actionOnLoad(){" +
                        "var listimg = document.getElementsByTagName('img');" +
                        "var i=0; for(i=0;i<listimg.length;i++){if(listimg[i].offsetWidth>window.innerWidth){listimg[i].style.width='100%';listimg[i].style.height='auto';}} " +
                        "var listiframe = document.getElementsByTagName('iframe');" +
                        "var i=0; for(i=0;i<listiframe.length;i++){if(listiframe[i].offsetWidth>window.innerWidth){listiframe[i].style.width='100%';listiframe[i].style.height='auto';}} " +
                        "var listvideo = document.getElementsByTagName('video');" +
                        "var i=0; for(i=0;i<listvideo.length;i++){if(listvideo[i].offsetWidth>window.innerWidth){listvideo[i].style.width='100%';listvideo[i].style.height='auto';}}" +
                        "var listtable = document.getElementsByTagName('table');" +
                        "var i=0; for(i=0;i<listtable.length;i++){if(listtable[i].offsetWidth>window.innerWidth){listtable[i].style.width='100%';listtable[i].style.height='auto';}} " +
                        "var listp = document.getElementsByTagName('p');" +
                        "var i=0; for(i=0;i<listp.length;i++){if(listp[i].offsetWidth>window.innerWidth){listp[i].style.width='100%';listp[i].style.height='auto';}}" +
                        "}" +
                        "</script>" +
                        "</head>" +
                        "<body onload='actionOnLoad();'>" +htmlContent +"</body>" +
                        "</html>";
        // JavaScript must be on before loading, or the onload resize script would not run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, htmlStyle, "text/html", "UTF-8",null);

        if (progressdialog.isShowing())
            progressdialog.dismiss();
    }

    /**
     * Fetches one URL off the main thread; mUrl is kept so onStop can hand it to onRestart for a
     * retry.
     */
    class GetHTTPSTask extends AsyncTask<Void, Void, String> {

        private String mUrl;

        GetHTTPSTask(String mUrl){
            this.mUrl = mUrl;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.v("dddffffff",mUrl);
            String response = null;
            // Any of the three download errors leaves response null, which onPostExecute treats as
            // failure.
            try {
                response = GooseDownloader.getHtml(mUrl, true);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MaxBytesException e) {
                e.printStackTrace();
            } catch (NotHtmlException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            if (progressdialog.isShowing())
                progressdialog.dismiss();
            
            if (s != null){

                // The raw page goes through ModelDuLieu.getDetail, and the result is rendered only
                // when its visible text, as parsed by Jsoup, exceeds 250 characters.
                String content = ModelDuLieu.getDetail(s);

                Document doc = Jsoup.parse(content);
                if (content != null && doc.text().length() > 250)
                    loadDataWebView(content);
                else{
                    if (progressdialog.isShowing())
                        progressdialog.dismiss();

                    // With too little content, the link opens in another app instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_share)));
                }
            }else{
                if (progressdialog.isShowing())
                    progressdialog.dismiss();
                // If the download failed, the link opens in another app the same way.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_share)));
            }


            super.onPostExecute(s);
        }
    }
}
