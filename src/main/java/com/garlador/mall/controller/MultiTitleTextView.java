package com.garlador.mall.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlador.mall.R;

/**
 * Vertical layout showing a title and a subtitle. Both texts must be set as XML attributes, or
 * construction throws.
 */
public class MultiTitleTextView extends LinearLayout{

    TextView titleView;
    TextView subtitleView;

    // Used to record the last values of the properties
    String mTitleText;
    String mSubTitleText;
    boolean mSubTitleVisible = false;
    Context mContext;

    TypedArray typedArray;


    public MultiTitleTextView(Context context, AttributeSet attrs){
        super(context,attrs);
        setOrientation(LinearLayout.VERTICAL);
        // Attaching to this view is what lets init() find the two TextViews, so this must run
        // before init().
        LayoutInflater.from(context).inflate(R.layout.multi_text_view, this, true);

        mContext = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MultiTitleTextView,
                0, 0);

        try {
            // Retrieve the values from the TypedArray and store into
            // fields of this class: index 1 is the title, index 0 the subtitle.
            mTitleText = a.getString(1);
            mSubTitleText = a.getString(0);
        } finally {
            // Recycling in finally returns the TypedArray even if reading fails. The strings have
            // already been copied into fields.
            a.recycle();
        }
        if (mTitleText == null) {
            throw new RuntimeException("No title provided");
        }
        if (mSubTitleText == null) {
            throw new RuntimeException("No subtitle provided");
        }
        // Initialize the views
        init(mTitleText, mSubTitleText);

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiTitleTextView);
        // Index 2 is subtitle visibility, default false, so the subtitle is GONE unless enabled.
        // This needs init() first, because setSubTitleVisible dereferences subtitleView.
        setSubTitleVisible(typedArray.getBoolean(2,false));
        typedArray.recycle();

    }

    private void init(String titleText, String subTitleText){
        titleView = (TextView) findViewById(R.id.textview_title);
        subtitleView = (TextView) findViewById(R.id.textview_subtitle);

        titleView.setText(titleText);
        subtitleView.setText(subTitleText);
    }

    /**
     * Set sub title visibility
     *
     * @param visibility Visible if true. Gone if false.
     */
    public void setSubTitleVisible(boolean visibility){
        mSubTitleVisible = visibility;
        subtitleView.setVisibility(visibility ? VISIBLE : GONE);
    }

    public boolean isSubTitleVisibleVisible(){
        return mSubTitleVisible;
    }
    /**
     * Set the title of the view
     * @param s Title of the view
     */
    public void setTitle(CharSequence s) {
        // Stores the value internally
        mTitleText = s.toString();
        // Store in the TextView
        if (titleView != null) {
            titleView.setText(s);
        }
    }

    /**
     * Return the title last stored by this view.
     *
     * @return The stored title text.
     */
    public String getTitle() {
        // mTitleText is never null here. The constructor rejects a null title and setTitle stores
        // s.toString().
        return mTitleText.toString();
    }
    /**
     * Set the subtitle of the view
     * @param s Subtitle of the view
     */
    public void setSubTitle(CharSequence s) {
        // Stores the value internally
        mSubTitleText = s.toString();
        // Store in the TextView
        if (subtitleView != null) {
            subtitleView.setText(s);
        }
    }

}
