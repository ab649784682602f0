/*
 * Builds a dialog from one fixed layout with an optional title, HTML body, remote logo and
 * never-show checkbox, plus one to three buttons; the number of buttons is the length of the
 * button-text array. The constructors only store the settings, set the content view and find the
 * button container. onCreate, which runs when the dialog is first shown, reads the settings and
 * fills the views, so the logo URL and checkbox listener must be set before that. Click listeners
 * are read only when a button is pressed, so they can be set at any time. Integer styling settings
 * use -1, and resource ids use 0, to mean keep the layout's own value.
 */
package com.mobile.maze.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mimeren.eshore.util.RemoteImageLoader;
import com.mobile.maze.R;
import com.mobile.maze.util.SystemInfoUtil;

/**
 * 自定义的dialog
 * 
 * 
 */
public class CustomDialog extends Dialog implements android.content.DialogInterface {

    /** 标题字体颜色 */
    private int mTitleTextColor = -1;

    /** 标题字体大小 */
    private int mTitleTextSize = -1;

    /** 正文字体大小 */
    private int mContentTextSize = -1;

    /** 正文字体颜色 */
    private int mContentTextColor = -1;

    /** 展示内容单元选择对话框时，内容显示区域的高度（取dp值） */
    private static final int CONTENT_HEIGHT = 150;

    private final Context mContext;

    private final String mStrTitle;

    private final String mStrDesc;

    /**
     * Taken from btnStrings.length; only counts 1, 2 and 3 add buttons in onCreate, and any other
     * count leaves the button container empty.
     */
    private final int mBtnCount;

    private final String[] mBtnStrings;

    /**
     * Optional background drawable ids, one per button in text order; used only when the array has
     * at least mBtnCount entries, and a 0 entry keeps that button's layout background.
     */
    private final int[] mBtnBackgroundResIds;

    /**
     * Optional color-state-list resource ids, with the same order, length rule and 0-means-default
     * rule as the background ids.
     */
    private final int[] mBtnTextColorResIds;

    /**
     * Buttons stay null until onCreate inflates the button row; mBtnNeutral is set only when there
     * are three buttons, and mBtnNegative only when there are two or three.
     */
    private Button mBtnPositive;

    private Button mBtnNegative;

    private Button mBtnNeutral;

    // 是否显示左右两按钮时，正按钮在右
    private boolean mIsPositiveRight = true;

    // 如果为true，则让显示区域为 CONTENT_HEIGHT 值
    private final boolean mBConstantHeight;

    // 正确定按钮点击事件监听器
    private DialogInterface.OnClickListener positiveButtonClickListener;

    // 中立按钮点击事件监听器
    private DialogInterface.OnClickListener neutralButtonClickListener;

    // 否定按钮点击事件监听器
    private DialogInterface.OnClickListener negativeButtonClickListener;

    /**
     * If set before onCreate, the never-show checkbox is made visible and reports its changes
     * here; otherwise the checkbox is left as the layout defines it.
     */
    private CompoundButton.OnCheckedChangeListener mNeverShowChangedListener;

    // 顶部标题
    private TextView mTitleTextView;

    // 正文标题
    private TextView mDescTextView;

    // 为按钮们存放容器
    private final LinearLayout mBtnsLayout;

    // 正文内容的layout
    private ScrollView mContentLayout;

    /**
     * Short form with no per-button resources and -1 for every text size and color, so all styling
     * comes from the layouts.
     */
    public CustomDialog(Context context, boolean bConstantHeight, String strTitle,
            String strDesc, String[] btnStrings, boolean isPositiveRight) {
        this(context, bConstantHeight, strTitle, strDesc, btnStrings, null, null, -1, -1, -1, -1,
                isPositiveRight);
    }

    /**
     * Text sizes are in sp and colors are color ints, not resource ids; isPositiveRight only
     * chooses between the two two-button layout variants.
     */
    public CustomDialog(Context context, boolean bConstantHeight, String strTitle,
            String strDesc, String[] btnStrings, int[] btnBackgroundResIds,
            int[] btnTextColorResIds, int titleTextSize, int titleTextColor, int contentTextSize,
            int contentTextColor, boolean isPositiveRight) {

        super(context, R.style.my_dialog_style);

        this.mBConstantHeight = bConstantHeight;
        this.mContext = context;
        this.mStrTitle = strTitle;
        this.mStrDesc = strDesc;
        // The length is read at once, so btnStrings must be non-null. Its order is positive first,
        // then negative for two buttons, or neutral and then negative for three.
        this.mBtnCount = btnStrings.length;
        this.mBtnStrings = btnStrings;
        this.mBtnBackgroundResIds = btnBackgroundResIds;
        this.mBtnTextColorResIds = btnTextColorResIds;
        this.mTitleTextSize = titleTextSize;
        this.mTitleTextColor = titleTextColor;
        this.mContentTextSize = contentTextSize;
        this.mContentTextColor = contentTextColor;
        this.mIsPositiveRight = isPositiveRight;

        // The layout is set here so that the button container can be looked up in the constructor;
        // the buttons themselves are added later in onCreate.
        setContentView(R.layout.layout_customdialog);
        setCancelable(true);
        mBtnsLayout = (LinearLayout) findViewById(R.id.dialog_btn_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 显示标题
        mTitleTextView = (TextView) findViewById(R.id.dialog_title);
        // A null or empty title hides the title view, so the view takes no space.
        if (!TextUtils.isEmpty(mStrTitle)) {
            mTitleTextView.setText(mStrTitle);
            // -1 means keep the layout color. Since -1 is also opaque white (0xFFFFFFFF), passing
            // white leaves the layout color unchanged.
            if (mTitleTextColor != -1)
                mTitleTextView.setTextColor(mTitleTextColor);

            if (mTitleTextSize != -1)
                mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);

        } else {
            mTitleTextView.setVisibility(View.GONE);
        }

        // 显示正文
        mDescTextView = (TextView) findViewById(R.id.dialog_desc);
        if (!TextUtils.isEmpty(mStrDesc)) {
            mDescTextView.setVisibility(View.VISIBLE);
            if (mContentTextColor != -1)
                mDescTextView.setTextColor(mContentTextColor);

            if (mContentTextSize != -1)
                mDescTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContentTextSize);

            // The body is parsed as HTML and given LinkMovementMethod so that any links in it
            // respond to taps.
            mDescTextView.setText(Html.fromHtml(mStrDesc));
            mDescTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            mDescTextView.setVisibility(View.GONE);
        }

        // 显示logo
        if (!TextUtils.isEmpty(mIconUrl)) {
            // The logo is shown only for a non-empty URL; otherwise the view keeps the visibility
            // its layout gives it.
            RemoteImageView iconView = (RemoteImageView) findViewById(R.id.dialog_logo);
            iconView.setImageUrl(mIconUrl, RemoteImageLoader.Image_Type.DIALOG_ITEM);
            iconView.setVisibility(View.VISIBLE);
        }

        // 是否显示不再提示按钮
        if (mNeverShowChangedListener != null) {
            CheckBox neverShowCheckBox = (CheckBox) findViewById(R.id.dialog_never_show_box);
            neverShowCheckBox.setOnCheckedChangeListener(mNeverShowChangedListener);
            neverShowCheckBox.setVisibility(View.VISIBLE);
        }

        mContentLayout = (ScrollView) findViewById(R.id.dialog_content);
        LinearLayout.LayoutParams layoutParams = null;

        // A fixed height multiplies CONTENT_HEIGHT by SystemInfoUtil.getDensity. If that returns
        // 2.0, the body is 150 × 2 = 300 px tall and scrolls when the text is longer. Without a
        // fixed height the body wraps its content.
        if (mBConstantHeight) {
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, (int) (CONTENT_HEIGHT * SystemInfoUtil
                            .getDensity(mContext)));
        } else {
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        
        mContentLayout.setLayoutParams(layoutParams);

        final Resources res = getContext().getResources();
        // 动态添加按钮
        switch (mBtnCount) {
            case 1:
                // Inflating with a null root drops the root element's layout attributes; addView
                // then gives the row default LinearLayout params.
                RelativeLayout oneBtnLayout = (RelativeLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_one_button, null);
                mBtnsLayout.addView(oneBtnLayout);
                mBtnPositive = (Button) oneBtnLayout.findViewById(R.id.dialog_positive_btn);
                mBtnPositive.setText(mBtnStrings[0]);

                // The length check guards the index reads below. An array shorter than the button
                // count is ignored entirely, not applied in part.
                if (mBtnBackgroundResIds != null && mBtnBackgroundResIds.length >= mBtnCount) {
                    if (mBtnBackgroundResIds[0] != 0) {
                        mBtnPositive.setBackgroundResource(mBtnBackgroundResIds[0]);
                    }
                }

                if (mBtnTextColorResIds != null && mBtnTextColorResIds.length >= mBtnCount) {
                    if (mBtnTextColorResIds[0] != 0) {
                        mBtnPositive.setTextColor(res.getColorStateList(mBtnTextColorResIds[0]));
                    }
                }

                // 单按钮时以中立按钮的编号回调
                mBtnPositive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only the positive listener is called here, with BUTTON_NEUTRAL as the
                        // which value; the listener given to setNeutralButton is never used with a
                        // single button.
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(CustomDialog.this,
                                    DialogInterface.BUTTON_NEUTRAL);
                        }
                    }
                });
                break;
            case 2:

                // 添加两个按钮
                RelativeLayout btnLayout;
                // Both layout variants must contain views with the ids dialog_positive_btn and
                // dialog_negative_btn, or the lookups below return null and the calls that follow
                // fail.
                if (mIsPositiveRight) {
                    btnLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                            R.layout.layout_two_button_positive, null);
                } else {
                    btnLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                            R.layout.layout_two_button_negative, null);
                }

                mBtnsLayout.addView(btnLayout);
                mBtnPositive = (Button) btnLayout.findViewById(R.id.dialog_positive_btn);
                mBtnNegative = (Button) btnLayout.findViewById(R.id.dialog_negative_btn);

                // 设置文字
                mBtnPositive.setText(mBtnStrings[0]);
                // With two buttons, text index 1 belongs to the negative button; with three
                // buttons, index 1 goes to the neutral button and index 2 to the negative one.
                mBtnNegative.setText(mBtnStrings[1]);

                if (mBtnBackgroundResIds != null && mBtnBackgroundResIds.length >= mBtnCount) {
                    if (mBtnBackgroundResIds[0] != 0) {
                        mBtnPositive.setBackgroundResource(mBtnBackgroundResIds[0]);
                    }

                    if (mBtnBackgroundResIds[1] != 0) {
                        mBtnNegative.setBackgroundResource(mBtnBackgroundResIds[1]);
                    }
                }

                if (mBtnTextColorResIds != null && mBtnTextColorResIds.length >= mBtnCount) {
                    if (mBtnTextColorResIds[0] != 0) {
                        mBtnPositive.setTextColor(res.getColorStateList(mBtnTextColorResIds[0]));
                    }

                    if (mBtnTextColorResIds[1] != 0) {
                        mBtnNegative.setTextColor(res.getColorStateList(mBtnTextColorResIds[1]));
                    }
                }

                // 设置事件
                mBtnPositive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(CustomDialog.this,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
                mBtnNegative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(CustomDialog.this,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });

                break;
            case 3:
                // The three-button row must define positive, neutral and negative button ids;
                // array indexes 0, 1 and 2 map to those buttons in that order.
                RelativeLayout threeBtnLayout = (RelativeLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_three_button, null);
                mBtnsLayout.addView(threeBtnLayout);
                mBtnPositive = (Button) threeBtnLayout.findViewById(R.id.dialog_positive_btn);
                mBtnNeutral = (Button) threeBtnLayout.findViewById(R.id.dialog_neutral_btn);
                mBtnNegative = (Button) threeBtnLayout.findViewById(R.id.dialog_negative_btn);

                // 设置文字
                mBtnPositive.setText(mBtnStrings[0]);
                mBtnNeutral.setText(mBtnStrings[1]);
                mBtnNegative.setText(mBtnStrings[2]);

                if (mBtnBackgroundResIds != null && mBtnBackgroundResIds.length >= mBtnCount) {
                    if (mBtnBackgroundResIds[0] != 0) {
                        mBtnPositive.setBackgroundResource(mBtnBackgroundResIds[0]);
                    }

                    if (mBtnBackgroundResIds[1] != 0) {
                        mBtnNeutral.setBackgroundResource(mBtnBackgroundResIds[1]);
                    }

                    if (mBtnBackgroundResIds[2] != 0) {
                        mBtnNegative.setBackgroundResource(mBtnBackgroundResIds[2]);
                    }
                }

                if (mBtnTextColorResIds != null && mBtnTextColorResIds.length >= mBtnCount) {
                    if (mBtnTextColorResIds[0] != 0) {
                        mBtnPositive.setTextColor(res.getColorStateList(mBtnTextColorResIds[0]));
                    }

                    if (mBtnTextColorResIds[1] != 0) {
                        mBtnNeutral.setTextColor(res.getColorStateList(mBtnTextColorResIds[1]));
                    }

                    if (mBtnTextColorResIds[2] != 0) {
                        mBtnNegative.setTextColor(res.getColorStateList(mBtnTextColorResIds[2]));
                    }
                }

                // 设置事件
                mBtnPositive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(CustomDialog.this,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });

                mBtnNeutral.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The neutral listener is only reachable in the three-button case.
                        if (neutralButtonClickListener != null) {
                            neutralButtonClickListener.onClick(CustomDialog.this,
                                    DialogInterface.BUTTON_NEUTRAL);
                        }
                    }
                });
                mBtnNegative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(CustomDialog.this,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
                break;
        }
    }

    /**
     * No click handler here dismisses the dialog, so the listener must call dismiss if the dialog
     * should close.
     */
    public void setPositiveButton(DialogInterface.OnClickListener l) {
        positiveButtonClickListener = l;
    }

    public void setNeutralButton(DialogInterface.OnClickListener l) {
        neutralButtonClickListener = l;
    }

    public void setNegativeButton(DialogInterface.OnClickListener l) {
        negativeButtonClickListener = l;
    }

    /**
     * Read once in onCreate, so this takes effect only if it is called before the dialog is first
     * shown.
     */
    public void setNeverShowCheckBox(CompoundButton.OnCheckedChangeListener l) {
        mNeverShowChangedListener = l;
    }

    // logo图标地址
    private String mIconUrl;

    /**
     * Also read once in onCreate; a null or empty URL leaves the logo hidden or shown as the
     * layout defines it.
     */
    public void setIconUrl(String url) {
        mIconUrl = url;
    }
}
