/*
 * Shows one photo-wall post with its photo, owner details, score, likers and a paged comment list,
 * and lets the user like or unlike the post, comment on it or reply to a comment, report it, and
 * share its link. Every server call runs on a new Thread or in ContentTask, sends a url plus an
 * XML-like param string through baseInterface, and posts a Message whose what code selects a UI
 * update in handler, urlHandler or delCommenthandler. Results land in shared fields such as
 * imageModelList, imageModelInfo, supportPeopleList and record, which the handlers and adapters
 * read on the main thread. photoWallId must be read from the launching Intent before any request
 * is built, and the share URL must be fetched before the share popup appears.
 */
package com.qq.org.photo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.friend.FriendDetailActivity;
import com.qq.org.photo.show.ImagePagerActivity;
import com.qq.org.pla_listview.IXListViewListener;
import com.qq.org.pla_listview.PLA_AdapterView;
import com.qq.org.pla_listview.XListViewOne;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.FileUtils;
import com.qq.org.util.StringUtil;
import com.qq.org.util.UserGetHelp;
import com.qq.org.util.model.ShareModel;
import com.qq.org.util.model.friend.FriendUser;
import com.qq.org.util.model.friend.NewFriendModel;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论
 */
public class DetailActivity extends UserGetHelp implements IXListViewListener {

    private ImageButton btn_back;

    private RelativeLayout titleLayout;

    private TextView c_date;
    private TextView c_zan;
    private TextView c_pl;
    private LinearLayout commentAll;

    private PopupWindow popupWindow;
    private Button share, cancel, jubao;
    private ViewGroup.LayoutParams param;
    private BaseInterface baseInterface = new BaseInterfaceImpl();
    /**
     * Id of the post being shown, taken from the "photoWallId" extra; every request string embeds
     * it, so it stays null when the extras carry no such key.
     */
    private String photoWallId;
    private ImageView img, userHead;
    private LinearLayout zanLayout;
    private TextView photo_type, userName, score, baifenbi, baifenbi_msg, rank_msg, rank, c_region, content;

    /**
     * Reply target, copied from the clicked comment row's chat_commentId text; sendComment uses it
     * only while photoWallOrComment is 1.
     */
    private String commentId;
    private EditText edit_input;
    private ImageButton btn_input;
    private LinearLayout re_inputLayout;

    /**
     * The post's photos, replaced as a whole by getPhotoList on a worker thread; handler case 1
     * shows element 0 and hands every URL to the image pager.
     */
    private List<Object> imageModelList = new ArrayList<Object>();
    /**
     * Users who liked the post, at most 10 from getZanPeopleList; the avatar grid shows no more
     * than nine, and the more button appears only when more than nine came back.
     */
    private List<Object> supportPeopleList = new ArrayList<Object>();

    private ImageModel imageModel = new ImageModel();
    /**
     * Post details from getPhotoWallInfo. Its isSupport value decides whether a tap on c_zan likes
     * or unlikes, and it travels back in the refresh broadcast; handler case 2 and supportClick
     * both skip their work when it is null.
     */
    private ImageModel imageModelInfo = new ImageModel();
    private CommentModel commentModel = new CommentModel();

    private ImageButton more;

    private GridView zan_people;
    private SupportPeopleAdapter spAdapter;

    private DetailAdapter adapter = null;
    private XListViewOne commentListView;
    private View myHeadView;
    /**
     * Comment page number read by ContentTask when it runs; refreshes reset it to 1, onLoadMore
     * increments it, and an empty page result steps it back by one.
     */
    private int page = ContentUtil.getInstance().currPage;
    private int size = ContentUtil.getInstance().pageSize;
    /**
     * 0 makes the input box post a top-level comment on the post, 1 makes it reply to commentId;
     * commentClick and the comment row click set it just before they show the input box.
     */
    private int photoWallOrComment;

    public static final String URL = ContentUtil.REQUEST_URL;
    public List<Object> paramListComment = new ArrayList<Object>();
    /**
     * This instance is never executed, so its status stays PENDING and the first
     * AddItemToContainer call is free to start a fresh task.
     */
    ContentTask task = new ContentTask(this, 2);
    /**
     * Share result from getSharePhotoWallUrl; its URL is what every share entry sends, and it is
     * filled before urlHandler shows the popup, so the share buttons only become reachable after a
     * successful fetch.
     */
    private ShareModel record = new ShareModel();
    private IWXAPI wxApi;
    private String contentDetails = "刷脸时代,快来测测你的颜值吧！";
    private String shareTitle = "刷脸时代";
    private String shareDetails = "快来测测你的颜值吧！"; // 分享的内容
    /**
     * Icons of the share grid; their order fixes the positions ItemClickListener switches on,
     * where 0 and 1 go to wxShare and 2 and 3 to filtered system share targets.
     */
    private int[] images = {R.drawable.logo_wechat,
            R.drawable.logo_wechatmoments, R.drawable.logo_qq,
            R.drawable.logo_sinaweibo};

    /**
     * Runs on the main thread with the ShareModel posted by getSharePhotoUrl. The popup opens only
     * when rt is "0"; a null model or an rt that fails StringUtil.checkStrNull gives the
     * network-failure toast, and any other rt the try-later toast.
     */
    private Handler urlHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShareModel shareModel = (ShareModel) msg.obj;
            if (null == shareModel) {
                showToast("网络请求失败,请检查当前网络是否通畅");
                return;
            }
            if (StringUtil.checkStrNull(shareModel.getRt())) {
                if ("0".equals(shareModel.getRt())) { // 成功
                    // The popup is anchored to the bottom of the window with a 10 pixel vertical
                    // offset.
                    popupWindow.showAtLocation(share, Gravity.BOTTOM, 0, 10);
                } else {
                    showToast("分享功能请稍后再试!");
                }
            } else {
                showToast("网络请求失败,请检查当前网络是否通畅");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_info);

        // Registration happens before any share tap can reach wxApi.sendReq in wxShare.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // initBundle has to run before initView, because initView ends by starting ContentTask,
        // whose request embeds photoWallId. The three loads that follow run on separate threads
        // and can finish in any order; each message updates only its own part of the header.
        initBundle();
        initView();
        getPhotoUserInfo();
        getPhotoList();
        getZanPeopleList();
    }

    private void initBundle() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            photoWallId = bundle.getString("photoWallId");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the "refreshPhotoWallBySorC" broadcast carrying the latest imageModelInfo and
        // the position extra this screen was opened with (-1 if absent), then finishes; BackClick
        // sends the same broadcast for the title-bar button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("refreshPhotoWallBySorC");
            intent.putExtra("imageModel", imageModelInfo);
            intent.putExtra("position", getIntent().getIntExtra("position", -1));
            sendBroadcast(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        btn_back = (ImageButton) findViewById(R.id.back);
        btn_back.setOnClickListener(new BackClick());
        re_inputLayout = (LinearLayout) findViewById(R.id.input_layout);
        edit_input = (EditText) findViewById(R.id.input_edit);
        btn_input = (ImageButton) findViewById(R.id.input_send);
        btn_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialogDeal is called before the empty check, so both outcomes must close the
                // dialog: the empty branch cancels dg here, while the send path relies on handler
                // cancelling dg when the 30-range result arrives.
                dg = showDialogDeal(DetailActivity.this);
                String commentStr = edit_input.getText().toString();
                if (null != commentStr && !"".equals(commentStr)) {
                    sendComment();
                } else {
                    Toast.makeText(DetailActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
                    dg.cancel();
                }
            }
        });

        share = (Button) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopWindow(v);
            }
        });

        // The share popup is built once here and reused for every share tap; it is only ever shown
        // by urlHandler and dismissed by cancel or after a share item is handled.
        View contentView = getLayoutInflater().inflate( R.layout.activity_share, null);
        cancel = (Button) contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
        gridView.setAdapter(getAdapter());
        gridView.setOnItemClickListener(new ItemClickListener());
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        jubao = (Button) findViewById(R.id.jubao);
        jubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the alert starts report() and cancels dlg at once, while dg stays up
                // until handler receives the 40-range result.
                showAlert("亲，您确定要举报吗?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dg = showDialogDeal(DetailActivity.this);
                        report();
                        dlg.cancel();
                    }
                });
            }
        });
        commentListView = (XListViewOne) findViewById(R.id.CommentListView);

        LayoutInflater inflater = getLayoutInflater();
        // 添加详情页面的头部信息
        myHeadView = inflater.inflate(R.layout.head_img, null);
        img = (ImageView) myHeadView.findViewById(R.id.img);
        photo_type = (TextView) myHeadView.findViewById(R.id.photo_type);
        c_date = (TextView) myHeadView.findViewById(R.id.c_date);
        c_zan = (TextView) myHeadView.findViewById(R.id.c_zan);
        c_zan.setOnClickListener(new supportClick()); // 点赞点击响应
        c_pl = (TextView) myHeadView.findViewById(R.id.c_pl);
        c_pl.setOnClickListener(new commentClick()); // 评论点击响应
        userHead = (ImageView) myHeadView.findViewById(R.id.c_userHead);
        userName = (TextView) myHeadView.findViewById(R.id.c_userName);
        score = (TextView) myHeadView.findViewById(R.id.score);
        baifenbi = (TextView) myHeadView.findViewById(R.id.baifenbi);
        baifenbi_msg = (TextView) myHeadView.findViewById(R.id.baifenbi_msg);
        rank_msg = (TextView) myHeadView.findViewById(R.id.s1);
        rank = (TextView) myHeadView.findViewById(R.id.s3);
        c_region = (TextView) myHeadView.findViewById(R.id.c_region);
        content = (TextView) myHeadView.findViewById(R.id.content);
        // 显示点赞用户列表
        zan_people = (GridView) myHeadView.findViewById(R.id.zan_people);
        spAdapter = new SupportPeopleAdapter();
        zan_people.setAdapter(spAdapter);
        zanLayout = (LinearLayout) myHeadView.findViewById(R.id.content3);
        more = (ImageButton) myHeadView.findViewById(R.id.zan_more); // 查看点赞用户更多
        // Fixed 80 by 80 pixel params for the more button, the same size SupportPeopleAdapter
        // gives each avatar cell.
        final LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(80, 80);
        more.setLayoutParams(listParams);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (supportPeopleList.size() == 0) {
                    showToast("还没有任何人赞过哟!");
                } else {
                    Intent intent = new Intent(DetailActivity.this, SupportPeopleActivity.class);
                    intent.putExtra("photoWallId", photoWallId);
                    startActivity(intent);
                }
            }
        });
        commentAll = (LinearLayout) myHeadView.findViewById(R.id.commentAll);
        // 为ListView添加头部
        commentListView.addHeaderView(myHeadView);
        this.commentListView.setSelector(R.drawable.listitem_bk);
        this.commentListView.setXListViewListener(this);
        commentListView.setOnItemClickListener(null);
        adapter = new DetailAdapter(this);
        commentListView.setAdapter(adapter);
        // Row clicks toggle the reply box. A click at position 1, or any click while the list
        // holds exactly three rows, does nothing. Otherwise a hidden box is opened with the row's
        // chat_userName in the hint, its chat_commentId stored in commentId and photoWallOrComment
        // set to 1; an open box is simply hidden.
        commentListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                int count = parent.getCount();
                if (position == 1 || count == 3) {

                } else {
                    if (re_inputLayout.getVisibility() == View.GONE) {
                        photoWallOrComment = 1;
                        TextView commentUserName = (TextView) view.findViewById(R.id.chat_userName);
                        TextView commentIdT = (TextView) view.findViewById(R.id.chat_commentId);
                        edit_input.setHint("回复:" + commentUserName.getText().toString() + "(500字以内)");
                        commentId = commentIdT.getText().toString();
                        re_inputLayout.setVisibility(View.VISIBLE);
                    } else {
                        re_inputLayout.setVisibility(View.GONE);
                    }
                    Log.i("DATA", userName.getText().toString());

                }
            }
        });
        // Loads the first comment page; the call is dropped if a ContentTask is already running.
        AddItemToContainer(page, 2); // 查询评论列表
    }

    /**
     * Does not show the popup itself: it only starts the URL request, and urlHandler opens the
     * popup once the server answers with rt "0".
     */
    public void openPopWindow(View v) {
        getSharePhotoUrl();
    }

    /**
     * Runs on a new thread. record is replaced before the call, and on InstantiationException or
     * IllegalAccessException no message is sent, so the popup simply never opens.
     */
    public void getSharePhotoUrl(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> condition = new HashMap<String, String>();
                condition.put("url", URL);
                String param = "<opType>getSharePhotoWallUrl</opType>" + "<photoWallId>" + photoWallId + "</photoWallId>";
                condition.put("param", param);
                record = new ShareModel();
                try {
                    record = (ShareModel) baseInterface.getObjectInfo(condition, record);
                    Message msg = Message.obtain();
                    msg.obj = record;
                    urlHandler.sendMessage(msg);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends record's URL as a web page with the fixed title and description and the app icon as
     * thumbnail; flag 0 targets a chat session and any other value the timeline.
     */
    private void wxShare(int flag) { // 0是微信，1是微信朋友圈
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = record.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareDetails;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon);
        msg.thumbData = FileUtils.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Tags each request with the type followed by the current millisecond time, so "webpage" at
     * time 123456 gives "webpage123456"; a null type yields the time alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Builds one map per icon under the key "image", which SimpleAdapter binds into R.id.imageView
     * of share_grid_item, one cell per entry of images.
     */
    private ListAdapter getAdapter() {
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < images.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("image", images[i]);
            data.add(item);

        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, data,
                R.layout.share_grid_item, new String[] { "image" },
                new int[] { R.id.imageView });
        return simpleAdapter;
    }

    /**
     * The clicked position picks the share target. Positions 2 and 3 look through every activity
     * that accepts ACTION_SEND with text/plain, keep those whose package or class name contains a
     * fixed substring, and hand them to a system chooser. The popup is dismissed after every
     * position except when createChooser returns null and the method returns early.
     */
    private final class ItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            List<ResolveInfo> resInfo = DetailActivity.this
                    .getPackageManager().queryIntentActivities(it, 0);

            switch (position) {
            case 0:

                // Both WeChat entries share the same setWxType value; only the flag passed to
                // wxShare differs.
                setWxType("0");
                wxShare(0);

                break;

            case 1:
                setWxType("0");
                wxShare(1);
                break;


            case 2:

                // With no ACTION_SEND handlers at all this case ends silently; handlers present
                // but none matching the substring give the missing-client toast instead.
                if (!resInfo.isEmpty()) {
                    List<Intent> targetedShareIntents = new ArrayList<Intent>();
                    for (ResolveInfo info : resInfo) {
                        Intent targeted = new Intent(Intent.ACTION_SEND);
                        targeted.setType("text/*");

                        ActivityInfo activityInfo = info.activityInfo;
                        if (activityInfo.packageName
                                .contains("com.tencent.mobileqq.activity.qfileJumpActivity")
                                || activityInfo.name
                                        .contains("com.tencent.mobileqq.activity.qfileJumpActivity")) {
                            // The shared text is the fixed invitation string with record's URL
                            // appended directly after it.
                            targeted.putExtra(Intent.EXTRA_TEXT,
                                    contentDetails + record.getUrl());
                            targeted.setPackage(activityInfo.packageName);
                            targetedShareIntents.add(targeted);
                        }

                    }
                    if (targetedShareIntents.isEmpty()) {
                        Toast.makeText(DetailActivity.this,
                                "抱歉，您暂无QQ客户端，请下载!", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // remove(0) takes the first match out of the list so it is not offered twice:
                    // it becomes the chooser's base intent and the rest go in as
                    // EXTRA_INITIAL_INTENTS. Three matches give one base intent plus two extra
                    // entries.
                    Intent chooserIntent = Intent.createChooser(
                            targetedShareIntents.remove(0), "Select app to share");
                    if (chooserIntent == null) {
                        return;
                    }
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targetedShareIntents.toArray(new Parcelable[] {}));
                    try {
                        startActivity(chooserIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(DetailActivity.this,
                                "抱歉，您暂无QQ客户端，请下载!", Toast.LENGTH_LONG).show();
                    }
                }

                break;

            case 3:

                if (!resInfo.isEmpty()) {
                    List<Intent> targetedShareIntents = new ArrayList<Intent>();
                    for (ResolveInfo info : resInfo) {
                        Intent targeted = new Intent(Intent.ACTION_SEND);
                        targeted.setType("image/*");

                        ActivityInfo activityInfo = info.activityInfo;
                        Log.e("favo", activityInfo.packageName);
                        Log.e("favo1", activityInfo.name);
                        // Same filtering as position 2 with a different substring; each targeted
                        // intent again carries the invitation text plus record's URL.
                        if (activityInfo.packageName.contains("com.sina.weibo")
                                || activityInfo.name
                                        .contains("com.sina.weibo")) {
                            targeted.putExtra(Intent.EXTRA_TEXT,
                                    contentDetails + record.getUrl());
                            targeted.setPackage(activityInfo.packageName);
                            targetedShareIntents.add(targeted);
                        }

                    }
                    if (targetedShareIntents.isEmpty()) {
                        Toast.makeText(DetailActivity.this,
                                "抱歉，您暂无新浪微博，请下载!", Toast.LENGTH_LONG).show();
                        break;
                    }
                    Intent chooserIntent = Intent.createChooser(
                            targetedShareIntents.remove(0), "Select app to share");
                    if (chooserIntent == null) {
                        return;
                    }
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targetedShareIntents.toArray(new Parcelable[] {}));
                    try {
                        startActivity(chooserIntent);

                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(DetailActivity.this,
                                "抱歉，您暂无新浪微博，请下载!", Toast.LENGTH_LONG).show();
                    }
                }

                break;
            default:
                break;

            }
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

    }

    /**
     * Posts the server's like reply plus 10 to handler, so "0" becomes 10 (liked), "1" 11, "2" 12
     * and "3" 13. A null, empty or "null" reply is treated as "1" and shows as the failure toast
     * of case 11.
     */
    private void clickSupport() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> condition = new HashMap<String, String>();
                condition.put("url", URL);
                String paramClickSupport = "<opType>addPhotoWallSupport</opType>"
                        + "<userId>" + userId + "</userId>" + "<photoWallId>"
                        + photoWallId + "</photoWallId>";
                condition.put("param", paramClickSupport);
                String result = baseInterface.getStringResult(condition);
                Message msg = Message.obtain();
                if (result == null || "".equals(result)
                        || ("null").equals(result)) {
                    result = "1";
                }
                if (result == null) {
                    result = "0";
                }
                msg.what = Integer.parseInt(result) + 10;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Same pattern for unliking with an offset of 20, so "0" gives 20 and an empty reply 21; only
     * case 20 refreshes the liker list and the counts.
     */
    private void exitClickSupport() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> condition = new HashMap<String, String>();
                condition.put("url", URL);
                String paramDelClickSupport = "<opType>delSupport</opType>"
                        + "<userId>" + userId + "</userId>" + "<photoWallId>"
                        + photoWallId + "</photoWallId>";
                condition.put("param", paramDelClickSupport);
                String result = baseInterface.getStringResult(condition);
                Message msg = Message.obtain();
                if (result == null || "".equals(result)
                        || ("null").equals(result)) {
                    result = "1";
                }
                if (result == null) {
                    result = "0";
                }
                msg.what = Integer.parseInt(result) + 20;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /*****
     * 设置图片的尺寸
     */
    private void setImgSize(final int w_param, final int h_param) {
        commentAll.post(new Runnable() {// 布局后才有宽度
            public void run() {
                sizeImg(w_param, h_param);
            }
        });
    }

    /**
     * Scales the photo to the width of commentAll while keeping the server-reported aspect ratio.
     * With a width of 540 and a 1080 by 1440 photo, temp is 0.5 and the height becomes 720; FIT_XY
     * then stretches the bitmap to fill exactly that box.
     */
    private void sizeImg(int w_param, int h_param) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        commentAll.measure(w, h);
        int width = commentAll.getWidth();
        System.out.println(width);

        double d_w = (double) width;
        double d_w_param = (double) w_param;
        double temp = d_w / d_w_param;

        param = img.getLayoutParams();
        param.width = width;
        param.height = (int) (h_param * temp);
        img.setLayoutParams(param);
        img.setScaleType(ImageView.ScaleType.FIT_XY);

    }

    /**
     * Replaces imageModelList with the post's photos and posts what 1; on a reflection error
     * nothing is posted and the header photo stays empty.
     */
    private void getPhotoList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> condition = new HashMap<String, String>();
                condition.put("url", URL);

                String param = "<opType>getPhotoByPhotoWallId</opType>"
                 + "<photoWallId>" + photoWallId + "</photoWallId>"; condition.put("param", param);
                ImageModel imageModelParam = new ImageModel();
                try {
                    imageModelList = baseInterface.getObjectList(condition,
                            imageModelParam);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks for at most 10 likers, one more than the grid's nine cells, which lets handler case 3
     * decide from a list longer than nine that the more button is needed.
     */
    private void getZanPeopleList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> condition = new HashMap<String, String>();
                condition.put("url", URL);
                String param = "<opType>getPhotoWallSupportUser</opType>"
                        + "<photoWallId>" + photoWallId + "</photoWallId>"
                        + "<size>" + 10 + "</size>";
                condition.put("param", param);
                NewFriendModel supportUser = new NewFriendModel();
                try {
                    supportPeopleList = baseInterface.getObjectList(condition,
                            supportUser);
                    Message msg = Message.obtain();
                    msg.what = 3;
                    handler.sendMessage(msg);

                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches the post details together with this user's like state and stores them in
     * imageModelInfo, then posts what 2. It runs again after each like, unlike, comment, deletion
     * and refresh so the header counts and like icon follow the server.
     */
    private void getPhotoUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> condition = new HashMap<String, String>();
                condition.put("url", URL);
                String param = "<opType>getPhotoWallInfo</opType>" + "<userId>"
                        + userId + "</userId>" + "<photoWallId>" + photoWallId
                        + "</photoWallId>";
                condition.put("param", param);
                ImageModel imageModelParam = new ImageModel();
                try {
                    imageModelInfo = (ImageModel) baseInterface.getObjectInfo(condition,imageModelParam);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    handler.sendMessage(msg);

                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Handles delComment's result on the main thread: 0 reloads the header and restarts the
     * comment list from page 1 with a new adapter, 1 is failure, 2 means deletion is not allowed,
     * 3 means the comment is already gone.
     */
    private Handler delCommenthandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                showToast("删除成功!");

                getPhotoUserInfo();
                adapter = new DetailAdapter(DetailActivity.this);
                commentListView.setAdapter(adapter);
                page = 1;
                AddItemToContainer(page, 2); // 查询评论列表
                break;

            case 1:
                showToast("删除失败!");
                break;

            case 2:
                showToast("不能删除!");
                break;

            case 3:
                showToast("评论已删除或不存在!");
                break;

            default:
                break;
            }
        }
    };

    /**
     * Any exception, including a non-numeric reply rejected by Integer.valueOf, ends as what 1,
     * and an empty reply is also 1; the message is always sent.
     */
    public void delComment(final String commentId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> condition = new HashMap<String, String>();
                condition.put("url", URL);
                String param = "<opType>delPhotoWallComment</opType>"
                        + "<userId>" + userId + "</userId>" + "<commentId>"
                        + commentId + "</commentId>";
                condition.put("param", param);
                Message msg = Message.obtain();
                try {
                    String result = baseInterface.getStringResult(condition);
                    if (StringUtil.checkStrNull(result)) {
                        msg.what = Integer.valueOf(result);
                    } else {
                        msg.what = 1;
                    }
                } catch (Exception e) {
                    msg.what = 1;
                    e.printStackTrace();
                }

                delCommenthandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Brackets in the text are escaped by StringUtil.getStringByEscapeBrackets before the text
     * goes inside the content tag. photoWallOrComment chooses between a comment on the post (0)
     * and a reply to commentId (1). The reply plus 30 goes to handler: 30 success, 31 failure, 32
     * post gone.
     */
    private void sendComment() { // 提交评论
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> condition = new HashMap<String, String>();
                condition.put("url", URL);
                String commentStr = edit_input.getText().toString();
                commentStr = StringUtil.getStringByEscapeBrackets(commentStr);
                switch (photoWallOrComment) {
                case 0: // 回复楼主
                    String param = "<opType>addPhotoWallComment</opType>" + "<userId>" + userId + "</userId>"
                            + "<photoWallId>" + photoWallId + "</photoWallId>" + "<content>" + commentStr
                            + "</content>";
                    condition.put("param", param);
                    break;
                case 1: // 回复评论
                    String param1 = "<opType>addCommentReply</opType>" + "<userId>"
                            + userId + "</userId>" + "<commentId>" + commentId
                            + "</commentId>" + "<content>" + commentStr + "</content>";
                    condition.put("param", param1);
                    break;
                default:
                    break;
                }
                Log.i("DATA", condition.get("param").toString());
                String result = baseInterface.getStringResult(condition);
                Message msg = Message.obtain();
                if (result == null || "".equals(result)
                        || ("null").equals(result)) {
                    result = "1";
                }
                if (result == null) {
                    result = "0";
                }
                msg.what = Integer.parseInt(result) + 30;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Posts the server reply plus 40: 40 reported, 41 failure (also for a null, empty or "null"
     * reply), 42 already reported.
     */
    private void report() { // 提交举报信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> condition = new HashMap<String, String>();
                condition.put("url", URL);
                String param = "<opType>addPhotoWallReport</opType>" + "<userId>"
                        + userId + "</userId>" + "<photoWallId>" + photoWallId
                        + "</photoWallId>" + "<photoWallId>" + photoWallId
                        + "</photoWallId>" + "<userId>" + userId + "</userId>";
                condition.put("param", param);
                Log.i("DATA", condition.get("param").toString());
                String result = baseInterface.getStringResult(condition);
                Message msg = Message.obtain();
                if (result == null || "".equals(result) || ("null").equals(result)) {
                    result = "1";
                }
                if (result == null) {
                    result = "0";
                }
                msg.what = Integer.parseInt(result) + 40;
                handler.sendMessage(msg);
            }
        }).start();
    }

    // 获取用户资料，自己的头像不处理
    public void getFriendUserDetail(final String friendId) {
        // The user's own id is skipped without any message, so tapping one's own avatar does
        // nothing.
        if (!friendId.equals(userId)) {
            showToast("正在获取用户资料,请稍等...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> condition = new HashMap<String, String>();
                    condition.put("url", URL);
                    String param = "<opType>getFriendInfoById</opType>" + "<friendId>" + friendId
                            + "</friendId>" + "<userId>" + userId + "</userId>";
                    condition.put("param", param);
                    Message msg = Message.obtain();
                    FriendUser user = new FriendUser();
                    // A null user or a reflection error gives 101, rt "2" gives 102, anything else
                    // gives 100 with the FriendUser in msg.obj; the finally block makes sure
                    // handler gets exactly one message.
                    try {
                        user = (FriendUser) baseInterface.getObjectInfo(condition, user);
                        if (user == null) {
                            msg.what = 101;
                        } else {
                            msg.obj = user;
                            if ("2".equals(user.getRt())) {
                                msg.what = 102;
                            } else {
                                msg.what = 100;
                            }
                        }
                    } catch (InstantiationException e) {
                        msg.what = 101;
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        msg.what = 101;
                        e.printStackTrace();
                    } finally {
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * Main-thread dispatcher for the worker threads. It cancels dg first for every message, then
     * switches on what: 1 to 3 come from the loaders, 10 to 13 from liking, 20 to 23 from
     * unliking, 30 to 32 from commenting, 40 to 42 from reporting and 100 to 102 from the friend
     * lookup. A reply with no matching case falls to default and only closes dg.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != dg) {
                dg.cancel();
            }
            switch (msg.what) {
            case 1:
                if (imageModelList.size() > 0) {
                    imageModel = (ImageModel) imageModelList.get(0);
                    ImageLoaderApp.getIns().display(imageModel.getPhotoUrl(), img, 0, 0);
                    // Width and height arrive as strings; when either is missing the image is
                    // sized as 300 by 300, which makes it a square as wide as the container.
                    if (null != imageModel.getWidth()
                            && null != imageModel.getHeight()) {
                        setImgSize(Integer.parseInt(imageModel.getWidth()),
                                   Integer.parseInt(imageModel.getHeight()));
                    } else {
                        setImgSize(300, 300);
                    }

                    // The pager gets every photo URL with "big_" replaced by "yt_", so a URL
                    // ending in "big_a.jpg" is passed on ending in "yt_a.jpg".
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DetailActivity.this, ImagePagerActivity.class);
                            String[] urls =new String[imageModelList.size()];
                            for(int i=0;i<urls.length;i++) {
                                ImageModel photo = (ImageModel) imageModelList.get(i);
                                urls[i] = photo.getPhotoUrl().replace("big_","yt_");
                            }
                            intent.putExtra("image_urls", urls);
                            startActivity(intent);
                        }
                    });

                }
                break;
            case 2:
                if (null != imageModelInfo) {
                    c_date.setText(imageModelInfo.getRegTime()); // 显示时间
                    c_zan.setText(imageModelInfo.getSupportCount()); // 显示点赞数量
                    c_pl.setText(imageModelInfo.getCommentCount()); // 显示评论数量
                    score.setText(imageModelInfo.getScore()); // 显示总得分
                    baifenbi.setText(imageModelInfo.getPercent()); // 百分比值
                    baifenbi_msg.setText(imageModelInfo.getPhotoTypeName()); // 百分比文字信息
                    rank_msg.setText(imageModelInfo.getPhotoType());
                    rank.setText(imageModelInfo.getLeaderboardDesc());
                    c_region.setText(imageModelInfo.getRegionName());
                    photo_type.setText(imageModelInfo.getTypeName());
                    photo_type.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    // The avatar opens the owner's profile through getFriendUserDetail, which
                    // ignores the tap when the owner is the current user.
                    ImageLoaderApp.getIns().display(imageModelInfo.getUserHead(), userHead, 0, 0);
                    userHead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getFriendUserDetail(imageModelInfo.getUserId());
                        }
                    });
                    userName.setText(imageModelInfo.getUserName());
                    content.setText(imageModelInfo.getTextContent());
                    // isSupport "0" means this user has not liked the post: bigsupport2 is shown
                    // and a tap calls clickSupport; any other value shows bigsupport1 and a tap
                    // unlikes. setBounds is needed because setCompoundDrawables draws a drawable
                    // only within its bounds.
                    if ("0".equals(imageModelInfo.getIsSupport())) {
                        Drawable drawable = getResources().getDrawable(R.drawable.bigsupport2);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        c_zan.setCompoundDrawables(drawable, null, null,null);
                    } else {
                        Drawable drawable = getResources().getDrawable(R.drawable.bigsupport1);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        c_zan.setCompoundDrawables(drawable, null, null,null);
                    }
                } else {
                    showToast("获取用户信息失败,请检查网络连接后重新进入");
                }
                break;
            case 3:
                // Ten likers fetched shows the like row, nine avatars and the more button; one to
                // nine hides the more button; none hides the whole like row.
                if (supportPeopleList.size() == 0) {
                    zanLayout.setVisibility(View.GONE);
                } else {
                    zanLayout.setVisibility(View.VISIBLE);
                    if (supportPeopleList.size() > 9) {
                        more.setVisibility(View.VISIBLE);
                    } else {
                        more.setVisibility(View.GONE);
                    }
                }
                spAdapter.notifyDataSetChanged();
                break;
            case 10:
                // Only the icon changes here; the count text is updated when the getPhotoUserInfo
                // refetch posts what 2.
                Drawable drawable = getResources().getDrawable(R.drawable.bigsupport1);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                c_zan.setCompoundDrawables(drawable, null, null, null);
                showToast("点赞成功!");
                getZanPeopleList(); // 更新点赞人员列表
                getPhotoUserInfo();
                break;
            case 11:
                showToast("点赞失败!");
                break;
            case 12:
                showToast("抱歉，照片墙不存在或已删除!");
                // The post no longer exists on the server, so the screen closes without the
                // refresh broadcast.
                finish();
                break;
            case 13:
                showToast("正在点赞中...");
                break;
            case 20:
                Drawable drawable2 = getResources().getDrawable(R.drawable.bigsupport2);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                c_zan.setCompoundDrawables(drawable2, null, null, null);
                showToast("取消点赞成功!");
                // 取消点赞成功后更新点赞列表和点赞数量
                getZanPeopleList();
                getPhotoUserInfo();
                break;
            case 21:
                showToast("取消点赞失败!");
                break;
            case 22:
                showToast("正在取消点赞中...");
                break;
            case 23:
                showToast("抱歉，照片墙不存在或已删除!");
                finish();
                break;
            case 30:
                showToast("评论成功!");
                // After a successful comment the input is cleared and hidden, photoWallOrComment
                // is left as it was, and the list restarts from page 1 with a fresh adapter.
                re_inputLayout.setVisibility(View.GONE); // 评论成功之后隐藏输入框
                edit_input.setText("");
                // 更新评论列表
                getPhotoUserInfo();
                adapter = new DetailAdapter(DetailActivity.this);
                commentListView.setAdapter(adapter);
                page = 1;
                AddItemToContainer(page, 2); // 查询评论列表
                break;
            case 31:
                showToast("评论失败!");
                break;
            case 32:
                showToast("抱歉，照片墙不存在或已删除!");
                finish();
                break;

            case 40:
                showToast("举报成功!");
                break;
            case 41:
                showToast("举报失败!");
                break;
            case 42:
                showToast("您已举报过");
                break;
            case 100:
                // The FriendUser posted by getFriendUserDetail is passed on as the "friendUser"
                // extra.
                Intent intent = new Intent(DetailActivity.this, FriendDetailActivity.class);
                intent.putExtra("friendUser", (FriendUser)msg.obj);
                startActivity(intent);
                break;
            case 101:
                showToast("网络异常,读取用户信息失败");
                break;
            case 102:
                showToast("用户信息已过期!");
                break;
            default:
                break;
            }
        }

    };

    // 显示点赞人员数据
    class SupportPeopleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Capped at nine cells even when ten users are held, so the tenth is never drawn here
            // and only triggers the more button.
            int size = supportPeopleList.size();
            if (size >= 9) {
                return 9;
            }
            return size;
        }

        public Object getItem(int position) {
            return supportPeopleList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int i, View v, ViewGroup parent) {
            // Builds a new ImageView on every call without reusing v; each avatar is an 80 by 80
            // center-cropped cell that opens the liker's profile through getFriendUserDetail.
            NewFriendModel model = (NewFriendModel) supportPeopleList.get(i);

            final ImageView imageView = new ImageView(DetailActivity.this);

            ImageLoaderApp.getIns().display(model.getUserHead(), imageView, 0, 0);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new AbsListView.LayoutParams(80, 80));
            final NewFriendModel info = model;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFriendUserDetail(info.getUserId());
                }
            });
            return imageView;
        }
    }

    // ***************************
    // 监听事件
    // ***************************
    // 评论监听
    class commentClick implements View.OnClickListener {
        public commentClick() {

        }

        @Override
        public void onClick(View v) {
            // Toggles the input box; opening it sets photoWallOrComment to 0 so the next send
            // comments on the post instead of replying to the last commentId.
            if (re_inputLayout.getVisibility() == View.GONE) {
                photoWallOrComment = 0;
                edit_input.setHint("回复:楼主...(500字以内)");
                re_inputLayout.setVisibility(View.VISIBLE);
            } else {
                re_inputLayout.setVisibility(View.GONE);
            }
        }
    }

    class BackClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same broadcast as the Back key path in onKeyDown, sent before finish so it carries
            // the latest imageModelInfo.
            Intent intent = new Intent("refreshPhotoWallBySorC");
            intent.putExtra("position", getIntent().getIntExtra("position", -1));
            intent.putExtra("imageModel", imageModelInfo);
            sendBroadcast(intent);
            finish();
        }
    }

    // 点赞监听
    class supportClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (imageModelInfo != null) { // 网络异常时，判断处理逻辑
                dg = showDialogDeal(DetailActivity.this); // 打开对话框
                // isSupport "0" likes and any other value unlikes; the dialog from showDialogDeal
                // stays until handler receives the 10 or 20 range result.
                if ("0".equals(imageModelInfo.getIsSupport())) {
                    clickSupport();
                } else {
                    exitClickSupport();
                }

            }
        }
    }

    private void AddItemToContainer(int pageindex, int type) {
        // A new ContentTask starts only when the current one is not running, so a load requested
        // during another load is dropped; the task reads the page field when it runs.
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            task = new ContentTask(this, type);
            task.execute();
        }
    }

    protected void onStarts() {
        // Reloads the current comment page through the same running-task guard.
        AddItemToContainer(page, 2);
    }

    /**
     * Pull-to-refresh reloads the header, swaps in an empty DetailAdapter, resets page to 1 and
     * loads that page; stopRefresh is called right away rather than when the task finishes.
     */
    public void onRefresh() {
        // 刷新评论列表
        getPhotoUserInfo();
        adapter = new DetailAdapter(this);
        commentListView.setAdapter(adapter);
        page = 1;
        AddItemToContainer(page, 2); // 查询评论列表
        commentListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // page is increased before the load, so the task asks for the next page; if that page
        // comes back empty onPostExecute steps page back. Page 3 empty returns page to 2, and the
        // next pull asks for 3 again.
        AddItemToContainer(++page, 2);
    }

    /**
     * Loads one comment page in the background and merges it into adapter on the main thread. Type
     * 2, the one this class starts, appends at the end and keeps pull-loading enabled; type 1
     * stops the refresh and adds at the top. doInBackground returns null on any exception.
     */
    private class ContentTask extends AsyncTask<String, Integer, List<Object>> {
        private Context mContext;
        private int mType = 1;

        public ContentTask(Context context, int typeid) {
            mContext = context;
            mType = typeid;
        }

        protected void onPreExecute() {
        }

        @Override
        protected List<Object> doInBackground(String... params) {
            try {
                CommentModel param = new CommentModel();
                Map<String, String> condition = new HashMap<String, String>();
                condition.put("url", URL);
                // page and size are read when doInBackground runs, not when the task is created,
                // so a page change made between execute and the run is used.
                String paramComment = "<opType>getPhotoWallComment</opType>" + "<photoWallId>" + photoWallId
                        + "</photoWallId>" + "<userId>" + userId + "</userId>" + "<page>" + page + "</page>" + "<size>"
                        + size + "</size>";
                condition.put("param", paramComment);

                paramListComment = baseInterface.getObjectList(condition, param);
                return paramListComment;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final List<Object> result) {
            if (mType == 1) {
                commentListView.stopRefresh();
                if (result.size() > 0) {
                    adapter.addItemTop(result);

                }
            } else if (mType == 2) {
                if (result.size() > 0) {
                    // state_load becomes 1 after a non-empty page and 0 after an empty one;
                    // pull-loading stays enabled in both cases.
                    commentListView.state_load = 1;
                    commentListView.setPullLoadEnable(true);
                    commentListView.stopLoadMore();

                } else {
                    // Undoing the increment from onLoadMore keeps page on the last page that held
                    // comments.
                    page = page - 1;
                    commentListView.state_load = 0;
                    commentListView.setPullLoadEnable(true);
                    commentListView.stopLoadMore();
                }
                adapter.addItemLast(result);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
