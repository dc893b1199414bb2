/*
 * Shows the full text of one agreement, picked by the "type" and "title" fragment arguments.
 * onCreateView sizes the layout from CommonStatus, sets the title and calls loadData. loadData
 * fetches the protocol on the shared single-thread executor and, on status 1, hands its HTML to
 * loadHtmlText. loadHtmlText reads the text view's width on the UI thread, then parses the HTML on
 * a new thread, downloading each embedded image and scaling it to that width. The parsed text
 * returns to the UI thread through mHandler, which sets it on the view passed in the message.
 */
package com.example.universalsdk.User.Register.View;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Register.Controller.RegisterController;
import com.example.universalsdk.User.Register.Mapper.ProtocolMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

public class AgreementFullView extends Fragment
{
    private int type;
    private TextView contentTextView;
    private String title;
    /**
     * Bound to the looper of the thread that builds the fragment; it unpacks what loadHtmlText
     * sends, with the target TextView in obj and the parsed text under "data".
     */
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            CharSequence str = (CharSequence) msg.getData().get("data");
            final TextView textView = (TextView) msg.obj;
            textView.setText(str);
        }
    };

    public AgreementFullView()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 0 and title stays null, so the title view is left empty.
        if (getArguments() != null)
        {
            type = getArguments().getInt("type");
            title = getArguments().getString("title");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(MResource.getIdByName(this.getContext(),"layout","fragment_agreement_full_view"), container, false);
        // The universal width and height are doubles, truncated to whole pixels, so the view fills
        // the shared SDK area and not its container.
        inflate.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalWidth).intValue();
        inflate.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalHeight).intValue();
        TextView top = inflate.findViewById(MResource.getIdByName(this.getContext(),"id","agreement_detail_title"));
        top.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(19));
        top.setText(title);
        contentTextView = inflate.findViewById(MResource.getIdByName(this.getContext(),"id","agreementFull_content"));
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(13));
        Button back = inflate.findViewById(MResource.getIdByName(this.getContext(),"id","agreementFull_backButton"));
        back.setOnClickListener(new View.OnClickListener()
        {
            // Goes back through the host activity, so the fragment must be hosted by a
            // UniversalActivity or the cast fails.
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v)
            {
                ((UniversalActivity) Objects.requireNonNull(getActivity())).agreementViewBack();
            }
        });
        // Starts the fetch only after contentTextView is assigned, because the background task
        // reads that field.
        loadData();
        return inflate;
    }

    public void loadHtmlText(final TextView textView, final String html)
    {
        // Posting moves the work onto the UI thread even when called from loadData's executor
        // thread, so the view can be measured safely there.
        textView.post(new Runnable()
        {
            @Override
            public void run()
            {

                // Captured here so the worker thread scales images against this value without
                // touching the view.
                final int screenWidth = textView.getMeasuredWidth();

                //把textview交给Message,供Handler设置文本
                final Message msg = Message.obtain();
                msg.obj = textView;

                //子线程开启network部分,这部分是html解析远程服务器图片的关键
                final Bundle bundle = new Bundle();

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Html.fromHtml calls the image getter once per img tag, on this worker
                        // thread, so every download blocks parsing until it finishes.
                        CharSequence str = Html.fromHtml(html, new Html.ImageGetter()
                        {
                            @Override
                            public Drawable getDrawable(String source)
                            {

                                InputStream is = null;
                                try
                                {
                                    is = (InputStream) new URL(source).getContent();
                                    Drawable d = Drawable.createFromStream(is, "src");
                                    //图片内容无法解码时不显示该图
                                    if (d == null)
                                    {
                                        return null;
                                    }

                                    int textSize = 13;                                  //计算公式暂时是以this的大小为参考

                                    // Bounds are the intrinsic size times 13, so a 20×10 image
                                    // becomes 260×130 before the width check.
                                    int boundWidth = d.getIntrinsicWidth() * textSize;
                                    int boundHeight = d.getIntrinsicHeight() * textSize;
                                    d.setBounds(0, 0, boundWidth, boundHeight);

                                    //根据图片的宽高比例来调整显示的大小(未考虑横版图适应竖版时的缩小)
                                    boolean widerThanScreen = ((boundWidth > screenWidth) & (boundHeight != 0));
                                    // Shrinks to the screen width and keeps the ratio: with a
                                    // width of 200, 260×130 has ratio 2.0 and becomes 200×100. A
                                    // zero height skips this to avoid dividing by zero.
                                    if (widerThanScreen)
                                    {
                                        float aspectRatio = ((float) boundWidth) / boundHeight;
                                        d.setBounds(0, 0, screenWidth, (int) (screenWidth / aspectRatio));
                                    }
                                    return d;
                                }
                                catch (MalformedURLException e)
                                {
                                    return null;
                                }
                                catch (IOException e)
                                {
                                    return null;
                                }
                                finally
                                {
                                    // Runs on every exit, including the undecodable-image return,
                                    // so the stream is closed whatever happens.
                                    if (is != null)
                                    {
                                        try
                                        {
                                            is.close();
                                        }
                                        catch (IOException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }, null);
                        if (mHandler != null)
                        {
                            // The key "data" must match the one read in handleMessage, and the
                            // message is sent exactly once.
                            bundle.putCharSequence("data", str);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        });
    }

    private void loadData()
    {
        // The shared executor keeps getProtocolData off the UI thread and runs it in order with
        // other SDK tasks.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                RegisterController registerController = new RegisterController();
                ProtocolMapper protocolMapper = registerController.getProtocolData(type);
                // Only status 1 loads content; any other status leaves the text view blank.
                if (protocolMapper.getStatus() == 1)
                {
                    loadHtmlText(contentTextView,protocolMapper.getData());
                }

            }
        });
    }
}
