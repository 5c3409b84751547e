/*
 * Runs the app's main screen, which shows one of three things: a news list, the videos of a
 * configured YouTube channel, or a full-screen WebView when web-data mode is on. onCreate reads
 * cached settings from the default SharedPreferences and builds the menu entries: four fixed
 * entries plus one per cached channel. It then wires the action and menu dialogs and starts two
 * remote checks. checkUpdateAndData refreshes the cache and calls reloadData(1) for the first
 * list. reloadData and loadCate replace listDl and put a new adapter on listView, while typeData
 * and is_load_video record the current source so that clicks, the favorite delete button and
 * paging behave to match.
 */
package com.zalvevel.realmadridnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMain extends Activity {
    ListView listView;
    /**
     * Rows on screen. reloadData and loadCate often replace this reference. An ArrayAdapter keeps
     * the list it was built with, so each replacement must be followed by a new adapter, or the
     * ListView keeps drawing the old list.
     */
    ArrayList<ModelNews> listDl;
    /**
     * Menu entries. Each entry's third constructor value, read back by getTime, is the numeric id
     * that loadCate switches on. Ids 1 to 4 are fixed, negative ids are channels, and reloadData
     * may append entries from the data layer.
     */
    ArrayList<ModelNews> listMenuCate;
    NewsAdapter newsAdapter;
    /**
     * True while the latest-news feed may have another page. It is set by reloadData, and cleared
     * when a page comes back empty or when web-data mode takes over.
     */
    boolean isMore = true;

    Button btnMenu;
    Button btnAction;

    /**
     * Shown only while a paging request is in flight; loadMoreData also reads its visibility as a
     * busy flag. progressBarLoading covers a full list load instead.
     */
    ProgressBar progressBarMore;
    ProgressBar progressBarLoading;

    ModelDuLieu layDl;
    /**
     * Static handle assigned in onCreate to the most recently created instance of this screen.
     */
    public static ActMain Instance;
    /**
     * Both dialogs are rebuilt on every button tap; the listeners inside read these fields to
     * dismiss whichever one is open. loadCate calls dialogCate.isShowing, so it relies on the menu
     * dialog having been built first.
     */
    MaterialDialog dialogAction;
    MaterialDialog dialogCate;

    LinearLayout myViewMenu;
    LinearLayout myViewAction;
    /**
     * Trimmed query from the menu dialog. reloadData's search branch reads it, so it must be set
     * before reloadData(4).
     */
    String textSearch;
    int typeData; // 1: latest, 2: top, 3: favorite, 4: search / date, 5: category, < 0: video channel

    /**
     * Replaced with a new instance each time the first latest-news page arrives. Every article or
     * video open goes through its showAds callback first.
     */
    ModelAdv adv = new ModelAdv();
    /**
     * Channel list: entries are separated by "!//!", and inside each entry the channel id and the
     * title are separated by "!///!". An entry's index i gives its menu id -(i+1).
     */
    String ytbChannels;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView adds any content, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Instance = this;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Seeds kKeyGetAllLink only when it is missing or empty. The second request in
        // checkUpdateAndData may later overwrite it.
        if (prefs.getString("kKeyGetAllLink", "").length() == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("kKeyGetAllLink", "a.hll");
            editor.apply();
        }
        // Uses the source link cached by an earlier checkUpdateAndData run, and falls back to the
        // bundled resource on the first launch.
        ModelDuLieu.StaticLink =  prefs.getString("kKeySourceLink", getString(R.string.link_du_lieu));
        // Cached web-data flag. checkUpdateAndData may change it before it calls reloadData(1).
        is_load_webdata = prefs.getBoolean("kKeyIsWebData", false);

        // The loader must be initialised before VideoAdapter calls displayImage on any thumbnail.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        listMenuCate = new ArrayList<>();

        // The fixed entries sit at positions 0 to 3 with ids 1 to 4, matching the cases handled in
        // loadCate.
        listMenuCate.add(new ModelNews("1","Latest news","1"));
        listMenuCate.add(new ModelNews("2","Top news","2"));
        listMenuCate.add(new ModelNews("3","Favorite","3"));
        listMenuCate.add(new ModelNews("4","Select date","4"));

        // youtube channels
        ytbChannels = prefs.getString("kYtbChannels", null);
        // Each nonempty cached entry that has a title becomes a menu item with id -(i+1). Index i
        // also counts skipped entries, so the id always points back at the same slot when loadCate
        // splits the string again. For "a!///!A!//!!//!c!///!C" the parts are three, and the items
        // get ids -1 and -3; loadCate then maps -3 to slot 2.
        if (ytbChannels != null) {
            String[] tmps = ytbChannels.split("!//!");
            for (int i = 0; i < tmps.length ; i ++) {
                if (tmps[i].length() > 0) {
                    String[] str = tmps[i].split("!///!");
                    if (str.length > 1) {
                        listMenuCate.add(new ModelNews("" + (-i-1), str[1], "" + (-i-1)));
                    }
                }
            }
        }

        listView = findViewById(R.id.listView);
        layDl = new ModelDuLieu(getBaseContext());
        btnMenu = findViewById(R.id.btnMenu);
        btnAction = findViewById(R.id.btnAction);

        progressBarMore = findViewById(R.id.progressBar);
        progressBarLoading = findViewById(R.id.progressBar2);

        // Inflates a new action view and dialog on every tap, then wires the buttons. Optional
        // buttons are hidden when their resource link is empty.
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = LayoutInflater.from(ActMain.this);
                myViewAction = (LinearLayout) layoutInflater.inflate(R.layout.view_them, null);
                dialogAction = new MaterialDialog.Builder(ActMain.this)
                        .title(R.string.app_name)
                        .customView(myViewAction, false)
                        .positiveText("Close")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        })
                        .show();
                // The fixture button is shown only when the link_fixture string resource is
                // nonempty; otherwise it is removed from the layout.
                if (getString(R.string.link_fixture) == null || getString(R.string.link_fixture).length() == 0) {
                    myViewAction.findViewById(R.id.btnResult).setVisibility(View.GONE);
                } else {
                    myViewAction.findViewById(R.id.btnResult).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ActMain.this, ActLich.class);
                            startActivity(intent);
                        }
                    });
                }
                myViewAction.findViewById(R.id.btnTable).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActMain.this, ActBangXepHang.class);
                        startActivity(intent);
                    }
                });
                if (getString(R.string.link_youtube_channel) == null || getString(R.string.link_youtube_channel).length() == 0) {
                    myViewAction.findViewById(R.id.btnYtb).setVisibility(View.GONE);
                } else {
                    myViewAction.findViewById(R.id.btnYtb).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tries the YouTube app first. If no activity in that package handles
                            // the URL, ActivityNotFoundException falls back to any viewer for the
                            // same URL.
                            dialogAction.dismiss();
                            String youtube = getString(R.string.link_youtube_channel);
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setPackage("com.google.android.youtube");
                                intent.setData(Uri.parse(youtube));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(youtube));
                                startActivity(intent);
                            }
                        }
                    });
                }

                myViewAction.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogAction.dismiss();
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the store web page of this app's own package.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    }
                });

                myViewAction.findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogAction.dismiss();
                        String appPackageName = getPackageName();
                        try {
                            // The market scheme needs a store app; when none handles it, the web
                            // URL opens instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });
            }
        });

        // Rows with a null link are ignored. In video mode getTime holds the video id, so a tap
        // plays the video rather than opening the article screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ModelNews tin = listDl.get(position);
                if (tin.getLink() != null) {
                    if (is_load_video) {
                        watchYoutubeVideo(tin.getTime());
                        return;
                    }
                    // The detail screen opens from the ads callback whether or not isSuccess is
                    // true, with the link and title passed as extras.
                    adv.showAds(5, new ModelAdv.TVDResponseAds() {
                        @Override
                        public void responseAds(boolean isSuccess) {
                            Intent intent = new Intent(ActMain.this, ActChiTiet.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("link", tin.getLink());
                            bundle.putString("title", tin.getTitle());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }

            }
        });


        // Inflates a new menu view and dialog on every tap, so the search field starts empty each
        // time.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = LayoutInflater.from(ActMain.this);
                myViewMenu = (LinearLayout) layoutInflater.inflate(R.layout.view_danhmuc, null);
                dialogCate = new MaterialDialog.Builder(ActMain.this)
                        .title(R.string.app_name)
                        .customView(myViewMenu, false)
                        .positiveText("Close")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        })
                        .show();

                myViewMenu.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText txtSearch = myViewMenu.findViewById(R.id.txtSearch);
                        // The trimmed text is written back into the field, so the field shows
                        // exactly what is being searched.
                        txtSearch.setText(txtSearch.getText().toString().trim());
                        textSearch = txtSearch.getText().toString();
                        // Needs more than three characters after trimming. For example, "abcd"
                        // starts a search, while "abc" only shows the toast and leaves the dialog
                        // open.
                        if (textSearch.length() > 3) {
                            dialogCate.dismiss();
                            // reloadData(4) ends in the search branch, which reads textSearch.
                            reloadData(4);
                        } else {
                            Toast.makeText(ActMain.this, "Text search must be greater than 2 characters!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                ListView listCate = myViewMenu.findViewById(R.id.listView);
                // Touch taps are handled by the click listener MenuAdapter puts on each title. The
                // selection listener below reacts only to item selection, such as focus moved by
                // keys.
                listCate.setAdapter(new MenuAdapter());
                listCate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ModelNews loaiTin = listMenuCate.get(position);
                        loadCate(loaiTin);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
        // The two requests run independently. The first list appears only when
        // checkUpdateAndData's response arrives and calls reloadData(1).
        checkUpdateAndData();
        kiemTraAppNew();
    }

    /**
     * Reports whether a package is installed and enabled. NameNotFoundException means it is not
     * installed, which is reported as false.
     */
    private boolean daCaiApp(String uri) {
        try {
            ApplicationInfo info=getPackageManager().getApplicationInfo(uri, 0);

            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens a package's store page with the market scheme, and falls back to the web page when no
     * store app handles it.
     */
    private void showChPlay(String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + uri));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + uri));
            startActivity(intent);
        }
    }

    /**
     * Yes/no dialog. The material alert theme is used only from API 21, the level where that theme
     * exists. A null listener still lets the button dismiss the dialog.
     */
    private void showCofirm(String title, String message, DialogInterface.OnClickListener onOkClick,
                            DialogInterface.OnClickListener onNoClick) {
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(ActMain.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(ActMain.this);
        }
        alertDialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, onOkClick)
                .setNegativeButton(android.R.string.no, onNoClick)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Reads the first object of a JSON array and acts on CodeVersion, PackageNew and PackageAds in
     * that order. The early returns decide whether the later prompts are reached.
     */
    private void kiemTraAppNew() {
        ModelHtml.newInstance().getHtmlString("http://api.example/Api.aspx?key=YOUR_API_KEY&type=CodeVersion&Id=32", new ModelHtml.TVDHtmlResponse() {
            @Override
            public void responseString(String html) {
                try {
                    // A response that is not a JSON array ends in the JSONException handler with
                    // no dialog, and an empty array does nothing. A missing key also throws
                    // JSONException, which skips all the prompts.
                    JSONArray list = new JSONArray(html);
                    if (list.length() > 0) {
                        JSONObject object = list.getJSONObject(0);
                        int codeU = object.getInt("CodeVersion");
                        String PNew = object.getString("PackageNew");
                        String PAds = object.getString("PackageAds");
                        // PackageNew is either a bare package name or a package followed by "!d!"
                        // and more text. With the marker, only the part before it is used, so
                        // "com.x.y!d!note" gives "com.x.y".
                        if (PNew.trim().length() > 0) {
                            final String[] tmp = PNew.split("!d!");
                            if (tmp.length > 1) {
                                final String p = tmp[0];
                                // With the marker, a package that is not installed gets an OK-only
                                // dialog that opens its store page, and an installed one is
                                // launched directly. This branch does not return, so the ad and
                                // version checks below still run.
                                if (!daCaiApp(p)) {
                                    AlertDialog.Builder alertDialog;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        alertDialog = new AlertDialog.Builder(ActMain.this, android.R.style.Theme_Material_Dialog_Alert);
                                    } else {
                                        alertDialog = new AlertDialog.Builder(ActMain.this);
                                    }
                                    alertDialog
                                            .setTitle(getString(R.string.app_name))
                                            .setMessage("We developed a new app better than this app. Please install it!")
                                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            showChPlay(p);
                                        }
                                    })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                } else {
                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(p);
                                    startActivity(launchIntent);
                                }
                            } else {
                                // With a bare name, the prompt appears only when the package is
                                // not installed, and the return keeps further prompts from
                                // stacking on it. An installed package falls through to the checks
                                // below.
                                final String p = PNew;
                                if (!daCaiApp(p)) {
                                    showCofirm(getString(R.string.app_name),
                                            "We developed a new app better than this app. Do you want to install?",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    showChPlay(p);
                                                }
                                            }, null);
                                    return;
                                }
                            }
                        }
                        // PAds must split into exactly two parts: the package, then the dialog
                        // text. For "pkg!d!Try it" the prompt shows "Try it" and links to pkg. The
                        // return keeps the version prompt from opening at the same time.
                        if (PAds.trim().length() > 0) {
                            String[] tmp = PAds.split("!d!");
                            if (tmp.length == 2) {
                                final String content = tmp[1];
                                final String p = tmp[0];
                                if (!daCaiApp(p)) {
                                    showCofirm(getString(R.string.app_name),
                                            content,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    showChPlay(p);
                                                }
                                            }, null);
                                    return;
                                }
                            }
                        }
                        // Compares the installed version code with CodeVersion; for example,
                        // installed 31 against 32 offers this app's store page. From API 28 the
                        // long code is read because the int field is deprecated there.
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                long versionCode = pInfo.getLongVersionCode();
                                if (versionCode < codeU) {
                                    showCofirm(getString(R.string.app_name),
                                            "This app has a new version. Do you want to update?",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    showChPlay(getPackageName());
                                                }
                                            }, null);
                                }
                            } else {
                                int versionCode = pInfo.versionCode;
                                if (versionCode < codeU) {
                                    showCofirm(getString(R.string.app_name),
                                            "This app has a new version. Do you want to update?",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    showChPlay(getPackageName());
                                                }
                                            }, null);
                                }
                            }

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads a settings string, splits it on "!/!" and stores the fields in the preferences and
     * in ModelDuLieu's static fields. Whatever the response, the callback then calls reloadData(1)
     * and starts a second request for kKeyGetAllLink and the date check.
     */
    private void checkUpdateAndData() {
        ModelHtml.newInstance().getHtmlString(getString(R.string.link_version_name), new ModelHtml.TVDHtmlResponse() {
            @Override
            public void responseString(String html) {
                // Fields by position: 0 is the version name, 1 and 2 are cached values, and 3 is
                // the source link. Later fields are each read only when the array is long enough.
                // A response with fewer than four fields leaves the cache alone and only restores
                // kGhepCate from the preferences.
                if (html != null && html.length() > 0) {
                    String[] data = html.split("!/!");
                    if (data.length > 3) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                        editor.putString("kKeyGetAllLink_App", data[1]);
                        editor.putString("kKeyLinkDataError_App", data[2]);
                        // Both the cache and the live static field take field 3, so the next
                        // onCreate starts with the same source.
                        editor.putString("kKeySourceLink", data[3].trim());
                        ModelDuLieu.StaticLink = data[3];
                        if (data.length > 4) {
                            editor.putString("kHTMLBXH", data[4]);
                        }
                        if (data.length > 5) {
                            editor.putString("kLinkWebData", data[5]);
                        }
                        if (data.length > 6) {
                            editor.putString("kReplaceLink", data[6]);
                        }
                        if (data.length > 7) {
                            // Only the exact text "1" turns web-data mode on. The live flag is
                            // updated as well, so the reloadData(1) call below already follows it.
                            editor.putBoolean("kKeyIsWebData", data[7].equals("1"));
                            is_load_webdata = data[7].equals("1");
                        }
                        if (data.length > 8) {
                            editor.putString("kYtbChannels", data[8]);
                            // Channels from the response are added only when none were cached at
                            // startup, which keeps a list from being added twice in one session. A
                            // changed list reaches the menu on the next launch through
                            // kYtbChannels.
                            if (ytbChannels == null) {
                                ytbChannels = data[8];
                                String[] tmps = ytbChannels.split("!//!");
                                for (int i = 0; i < tmps.length ; i ++) {
                                    if (tmps[i].length() > 0) {
                                        String[] str = tmps[i].split("!///!");
                                        if (str.length > 1) {
                                            // Puts channel i right after the four fixed entries in
                                            // order, so i=0 goes to position 4. min keeps the
                                            // index within bounds when skipped entries leave the
                                            // list shorter; for example, with size 5, i=3 goes to
                                            // 5.
                                            listMenuCate.add(Math.min(i + 4, listMenuCate.size()), new ModelNews(""+(-i-1), str[1], "" + (-i-1)));
                                        }
                                    }
                                }
                            }
                        }
                        // Field 10 holds kGhepCate, which is both cached and set live.
                        if (data.length > 10) {
                            editor.putString("kGhepCate", data[10]);
                            ModelDuLieu.StaticGhepCate = data[10];
                        }
                        editor.apply();
                    } else {
                        ModelDuLieu.StaticGhepCate = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("kGhepCate", ModelDuLieu.StaticGhepCate);
                    }
                    // Field 0 and the installed versionName are compared as floats, so "1.5"
                    // against "1.4" opens the store page at once, without a prompt. Text that is
                    // not a number throws NumberFormatException, which skips this step.
                    try {
                        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        if (Float.valueOf(data[0]) > Float.valueOf(versionName)) {
                            String appPackageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // Runs after the preferences are applied and the flags are set, so the first
                    // load sees the new source and mode.
                    reloadData(1);
                } else {
                    ModelDuLieu.StaticGhepCate = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("kGhepCate", ModelDuLieu.StaticGhepCate);
                    reloadData(1);
                }

                // Second request. The text after the "gggggggggg" marker is stored as
                // kKeyGetAllLink, replacing the value seeded in onCreate. A response longer than
                // five characters that does not contain the bundled date_data string shows a
                // notice dialog.
                ModelHtml.newInstance().getHtmlString(getString(R.string.link_date_data), new ModelHtml.TVDHtmlResponse() {
                    @Override
                    public void responseString(String html) {
                        if (html != null && html.length() > 0) {
                            String[] strings = html.split("gggggggggg");
                            if (strings.length > 1) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                                editor.putString("kKeyGetAllLink", strings[1]);
                                editor.apply();
                            }
                        }
                        if (html != null && html.length() > 5 && !html.trim().contains(getString(R.string.date_data))) {
                            new MaterialDialog.Builder(ActMain.this)
                                    .content("This app is updating! please wait!")
                                    .positiveText("Ok")
                                    .show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Dispatches a menu entry by the numeric id in getTime. Negative ids load a channel's videos,
     * 1 to 3 reload lists, 4 opens a date picker, and 5 loads by the entry's link; any other id
     * does nothing. Web-data mode overrides every id that is not negative.
     */
    private void loadCate(ModelNews modelNews) {
        if (dialogCate.isShowing()) {
            dialogCate.dismiss();
        }
        int cateId = Integer.valueOf(modelNews.getTime());
        // Channel id -k reads slot k-1 of ytbChannels, the same index onCreate used to build the
        // id; for example, -2 reads slot 1. The channel id is the part before "!///!".
        if (cateId < 0) { // Video channel
            is_load_video = true;
            typeData = cateId;
            // When a list already exists it is cleared in place rather than replaced, and the new
            // VideoAdapter is built over that same list.
            if (listDl == null) {
                listDl = new ArrayList<>();
            } else {
                listDl.clear();
            }
            progressBarLoading.setVisibility(View.VISIBLE);
            listView.setAdapter(new VideoAdapter());
            String[] tmps = new String[0];
            if (ytbChannels != null) {
                tmps = ytbChannels.split("!//!");
            }
            // Asks the YouTube Data API search endpoint for up to 50 of the channel's videos,
            // newest first. The key comes from a string resource.
            ModelHtml.newInstance().getHtmlString("https://www.googleapis.com/youtube/v3/search?part=snippet&type=video&key="+ getString(R.string.youtube_api_key) + "&maxResults=50&channelId=" + tmps[-cateId - 1].split("!///!")[0] + "&order=date", new ModelHtml.TVDHtmlResponse() {
                @Override
                public void responseString(String html) {
                    progressBarLoading.setVisibility(View.GONE);
                    try {
                        JSONArray lsItems = new JSONObject(html).getJSONArray("items");
                        for(int i = 0; i < lsItems.length(); i ++) {
                            JSONObject ytb = lsItems.getJSONObject(i);
                            // Each result stores a thumbnail URL built from the video id as the
                            // link, the title, and the video id in the time slot, which
                            // watchYoutubeVideo reads later.
                            ModelNews eEntity = new ModelNews("https://img.youtube.com/vi/"+ ytb.getJSONObject("id").getString("videoId")+"/default.jpg", ytb.getJSONObject("snippet").getString("title"), ytb.getJSONObject("id").getString("videoId"));
                            listDl.add(eEntity);
                        }
                        // A new adapter over the filled list redraws the rows.
                        listView.setAdapter(new VideoAdapter());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        is_load_video = false;

        // In web-data mode every entry that is not a video channel shows the WebView instead of a
        // list.
        if (is_load_webdata) {
            loadDataWebView();
            return;
        }
        switch (cateId) {
            case 1:
            case 2:
            case 3:
                reloadData(cateId);
                break;
            case 4:
                // The picked date, at the current time of day, is turned into seconds since the
                // epoch and passed to getLatestNews as its starting value. typeData becomes 4 only
                // when the response arrives.
                DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        final Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, dayOfMonth);
                        listDl = new ArrayList<>();
                        newsAdapter = new NewsAdapter();
                        listView.setAdapter(newsAdapter);
                        progressBarLoading.setVisibility(View.VISIBLE);
                        layDl.getLatestNews(""+calendar.getTimeInMillis()/1000, new ModelDuLieu.ResponseData() {
                            @Override
                            public void response(ArrayList<ModelNews> lsDl) {
                                progressBarLoading.setVisibility(View.GONE);
                                typeData = 4;
                                listDl = lsDl;
                                newsAdapter = new NewsAdapter();
                                listView.setAdapter(newsAdapter);
                            }
                        }, null);
                    }
                };
                Calendar cur = Calendar.getInstance();
                // The picker opens on today's date. Calendar.MONTH is zero-based, which is the
                // form DatePickerDialog expects.
                DatePickerDialog pickerDialog = new DatePickerDialog(this, callback, cur.get(Calendar.YEAR), cur.get(Calendar.MONTH), cur.get(Calendar.DAY_OF_MONTH));
                pickerDialog.show();
                break;
            case 5:
                // Select cate
                listDl = new ArrayList<>();
                newsAdapter = new NewsAdapter();
                listView.setAdapter(newsAdapter);
                progressBarLoading.setVisibility(View.VISIBLE);
                // Case 5 passes the entry's link to the two-argument getLatestNews, and typeData
                // becomes 5 on response.
                layDl.getLatestNews(modelNews.getLink(), new ModelDuLieu.ResponseData() {
                    @Override
                    public void response(ArrayList<ModelNews> lsDl) {
                        progressBarLoading.setVisibility(View.GONE);
                        typeData = 5;
                        listDl = lsDl;
                        newsAdapter = new NewsAdapter();
                        listView.setAdapter(newsAdapter);
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * True while listDl holds videos. Row clicks read it to play a video instead of opening an
     * article.
     */
    private boolean is_load_video = false;
    /**
     * When set, every list load is replaced by the WebView page.
     */
    boolean is_load_webdata = false;

    /**
     * Hides the list and shows the WebView. The URL is the cached kLinkWebData, or StaticLink when
     * that key was never stored. is_load_video is cleared here too.
     */
    private void loadDataWebView() {
        is_load_video = false;
        listView.setVisibility(View.GONE);
        WebView webView = findViewById(R.id.webView);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("kLinkWebData", ModelDuLieu.StaticLink));
    }

    /**
     * Starts a fresh list of the given type. It records typeData, clears video mode, and puts an
     * empty listDl behind a new adapter with the loading bar shown until a result replaces it.
     * Type 3 loads favorites synchronously, and any type other than 1 to 3 searches with
     * textSearch.
     */
    private void reloadData(int type) {
        // 1: latest, 2: top, 3: favorite, 4: search
        this.typeData = type;
        is_load_video = false;
        // Web-data mode stops paging and shows the page instead.
        if (is_load_webdata) {
            isMore = false;
            loadDataWebView();
            return;
        }
        isMore = true;
        listDl = new ArrayList<>();
        newsAdapter = new NewsAdapter();
        listView.setAdapter(newsAdapter);
        progressBarLoading.setVisibility(View.VISIBLE);

        // The third argument asks the data layer for category entries only while the menu has at
        // most four entries plus one per ytbChannels part. With two parts, size 6 ≤ 6 passes; once
        // the categories are appended the size grows past that, so later reloads pass null and the
        // categories are added only once.
        if (type == 1) {
            String[] tmps = new String[0];
            if (ytbChannels != null) {
                tmps = ytbChannels.split("!//!");
            }
            layDl.getLatestNews("", new ModelDuLieu.ResponseData() {
                @Override
                public void response(ArrayList<ModelNews> lsDl) {
                    progressBarLoading.setVisibility(View.GONE);
                    listDl = lsDl;
                    newsAdapter = new NewsAdapter();
                    listView.setAdapter(newsAdapter);
                    // Ads are rebuilt and loaded each time the first latest-news page arrives, and
                    // the banner goes into the viewAdv container.
                    adv = new ModelAdv();
                    adv.loadAdsBanner(ActMain.this, ActMain.this.findViewById(R.id.viewAdv), getString(R.string.banner_ad_unit_id));
                    adv.loadAdsFull(ActMain.this, getString(R.string.full_ad_unit_id));
                }
            }, listMenuCate.size() <= 4 + tmps.length ? new ModelDuLieu.ResponseData() {

                @Override
                public void response(ArrayList<ModelNews> lsDl) {
                    listMenuCate.addAll(lsDl);
                }
            } : null);
        } else if (type == 2) {
            layDl.getTopNews("", new ModelDuLieu.ResponseData() {
                @Override
                public void response(ArrayList<ModelNews> lsDl) {
                    progressBarLoading.setVisibility(View.GONE);
                    listDl = lsDl;
                    newsAdapter = new NewsAdapter();
                    listView.setAdapter(newsAdapter);
                }
            });
        } else if (type == 3) {
            progressBarLoading.setVisibility(View.GONE);
            // Favorites come from local storage through getAllFavo, so they load without a
            // callback.
            listDl = layDl.getAllFavo(getBaseContext());
            newsAdapter = new NewsAdapter();
            listView.setAdapter(newsAdapter);
        } else {
            // Search
            layDl.searchNews(textSearch, new ModelDuLieu.ResponseData() {
                @Override
                public void response(ArrayList<ModelNews> lsDl) {
                    progressBarLoading.setVisibility(View.GONE);
                    listDl = lsDl;
                    newsAdapter = new NewsAdapter();
                    listView.setAdapter(newsAdapter);
                }
            });
        }
    }

    /**
     * Reloads only when favorites are shown, so that list matches the stored favorites each time
     * the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.typeData == 3) {
            reloadData(this.typeData);
        }
    }

    /**
     * Pages only the latest feed while isMore is set. The last row's getTime is the cursor for the
     * next request, and a last row whose time is "0" stops paging. NewsAdapter calls this only
     * when binding the last row, so listDl is not empty here.
     */
    private void loadMoreData() {
        if (isMore == false || typeData != 1) return;
        if (listDl.get(listDl.size() - 1).getTime().equals("0")) {
            return;
        }
        // the progress bar shows while a page is still loading
        if (progressBarMore.getVisibility() == View.VISIBLE) return;
        progressBarMore.setVisibility(View.VISIBLE);
        layDl.getLatestNews(listDl.get(listDl.size() - 1).getTime(), new ModelDuLieu.ResponseData() {
            @Override
            public void response(ArrayList<ModelNews> lsDl) {
                progressBarMore.setVisibility(View.GONE);
                // An empty page ends paging for this list. Otherwise rows are appended in place
                // and the adapter is notified, since it is backed by this same list.
                if (lsDl.size() == 0) {
                    isMore = false;
                } else {
                    listDl.addAll(lsDl);
                    newsAdapter.notifyDataSetChanged();
                }
            }
        }, null);

    }


    /**
     * Shows an ad, then opens the video by id with the vnd.youtube scheme, falling back to the web
     * watch URL when no app handles that scheme.
     */
    private void watchYoutubeVideo(String id){
        adv.showAds(5, new ModelAdv.TVDResponseAds() {
            @Override
            public void responseAds(boolean isSuccess) {
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id)));
                }catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id)));
                }
            }
        });
    }

    /**
     * Rows for the video list, built over listDl as it was at construction. The click listener is
     * attached once per inflated view and reads the row index from the view's tag. getView resets
     * that tag on every bind, so a recycled view still opens the right video.
     */
    private class VideoAdapter extends ArrayAdapter<ModelNews> {

        public VideoAdapter() {
            super(ActMain.this, R.layout.cell_video, listDl);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.cell_video, parent, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        watchYoutubeVideo(listDl.get(Integer.valueOf((String)v.getTag())).getTime());
                    }
                });
            } else {
                view = convertView;
            }
            ModelNews video = listDl.get(position);

            final TextView txtTitle = view.findViewById(R.id.lblTitle);
            txtTitle.setText(video.getTitle());
            ImageView thumb = view.findViewById(R.id.thumb);
            // The launcher icon is set before the asynchronous load, so a recycled row does not
            // show the previous row's thumbnail in the meantime.
            thumb.setImageResource(R.mipmap.ic_launcher);
            ImageLoader.getInstance().displayImage(video.getLink(), thumb);
            view.setTag(""+position);
            return view;
        }
    }

    /**
     * News rows. A title tap opens the article after an ad, and the delete button removes a
     * favorite. Both listeners are attached once per inflated view and read the position from tags
     * refreshed on each bind.
     */
    private class NewsAdapter extends ArrayAdapter<ModelNews> {

        public NewsAdapter() {
            super(ActMain.this, R.layout.cell_tin, listDl);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.cell_tin, parent, false);
                TextView txtTitle = view.findViewById(R.id.lblTitle);
                txtTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ModelNews tin = listDl.get(Integer.valueOf((String)v.getTag()));
                        if (tin.getLink() != null) {
                            adv.showAds(5, new ModelAdv.TVDResponseAds() {
                                @Override
                                public void responseAds(boolean isSuccess) {
                                    Intent intent = new Intent(ActMain.this, ActChiTiet.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("link", tin.getLink());
                                    bundle.putString("title", tin.getTitle());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                });

                Button btnXoa = view.findViewById(R.id.btnXoa);
                btnXoa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position is passed as the favorite index, and then the same list
                        // type is reloaded.
                        layDl.removeFavo(Integer.valueOf((String)v.getTag()), getBaseContext());
                        reloadData(typeData);
                    }
                });
            } else {
                view = convertView;
            }

            Button btnXoa = view.findViewById(R.id.btnXoa);
            btnXoa.setTag("" + position);
            // Delete is visible only in the favorites view. INVISIBLE keeps its space, so row
            // layout stays the same in every list.
            btnXoa.setVisibility(typeData == 3 ? View.VISIBLE : View.INVISIBLE);

            TextView txtTitle = view.findViewById(R.id.lblTitle);
            ModelNews tin = listDl.get(position);
            txtTitle.setText(tin.getTitle());
            txtTitle.setTag("" + position);

            // Binding the last row requests the next page; loadMoreData returns at once unless the
            // latest feed is showing.
            if (position == listDl.size() - 1 && isMore) {
                loadMoreData();
            }
            // Rows without a link are drawn centered, bold and in colorClb; the others are
            // left-aligned, normal weight and in colorUnClb. Each branch sets all three, so a
            // recycled view never keeps the other style. The two-argument getColor is used from
            // API 23, where it was added.
            if (tin.getLink() == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    txtTitle.setTextColor(getResources().getColor(R.color.colorClb, null));
                } else {
                    txtTitle.setTextColor(getResources().getColor(R.color.colorClb));
                }
                txtTitle.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
                txtTitle.setTypeface(null, Typeface.BOLD);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    txtTitle.setTextColor(getResources().getColor(R.color.colorUnClb, null));
                } else {
                    txtTitle.setTextColor(getResources().getColor(R.color.colorUnClb));
                }
                txtTitle.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
                txtTitle.setTypeface(null, Typeface.NORMAL);
            }
            txtTitle.setBackgroundColor(Color.WHITE);
            return view;
        }
    }

    /**
     * Menu rows over listMenuCate. A title tap passes its entry to loadCate by the tagged
     * position. Colors and gravity are set only when a view is inflated because every menu row
     * looks the same, while the delete button is hidden again on each bind.
     */
    private class MenuAdapter extends ArrayAdapter<ModelNews> {

        public MenuAdapter() {
            super(ActMain.this, R.layout.cell_tin, listMenuCate);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.cell_tin, parent, false);
                TextView txtTitle = view.findViewById(R.id.lblTitle);
                txtTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCate(listMenuCate.get(Integer.valueOf((String)v.getTag())));
                    }
                });
                txtTitle.setTextColor(Color.WHITE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    txtTitle.setBackgroundColor(getResources().getColor(R.color.colorClb, null));
                } else {
                    txtTitle.setBackgroundColor(getResources().getColor(R.color.colorClb));
                }

                txtTitle.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
                txtTitle.setTypeface(null, Typeface.BOLD);
                Button btn = view.findViewById(R.id.btnXoa);
                btn.setVisibility(View.INVISIBLE);
            } else {
                view = convertView;
            }
            Button btn = view.findViewById(R.id.btnXoa);
            btn.setVisibility(View.INVISIBLE);
            TextView txtTitle = view.findViewById(R.id.lblTitle);
            ModelNews tin = listMenuCate.get(position);
            txtTitle.setText(tin.getTitle());
            txtTitle.setTag("" + position);
            return view;
        }
    }
}
